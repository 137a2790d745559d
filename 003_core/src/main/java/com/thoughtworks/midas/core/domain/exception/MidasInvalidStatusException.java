/*
 * Common parent of the contract status exceptions, so callers can catch them together.
 */
package com.thoughtworks.midas.core.domain.exception;

import com.thoughtworks.midas.MidasException;

public class MidasInvalidStatusException extends MidasException {
}
