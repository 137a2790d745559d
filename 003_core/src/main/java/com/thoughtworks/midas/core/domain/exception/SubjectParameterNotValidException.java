/*
 * Signals invalid subject parameters; the serial warning is suppressed and no members are added.
 */
package com.thoughtworks.midas.core.domain.exception;

import com.thoughtworks.midas.MidasException;

@SuppressWarnings("serial")
public class SubjectParameterNotValidException extends MidasException {
}
