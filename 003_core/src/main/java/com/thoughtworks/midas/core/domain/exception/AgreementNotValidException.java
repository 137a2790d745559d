/*
 * Signals an invalid agreement; a plain MidasException subtype adding no members.
 */
package com.thoughtworks.midas.core.domain.exception;

import com.thoughtworks.midas.MidasException;

public class AgreementNotValidException extends MidasException {
}
