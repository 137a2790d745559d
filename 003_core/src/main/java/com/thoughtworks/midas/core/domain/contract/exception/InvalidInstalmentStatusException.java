/*
 * Signals an instalment status error, under the shared invalid-status exception type.
 */
package com.thoughtworks.midas.core.domain.contract.exception;

import com.thoughtworks.midas.core.domain.exception.MidasInvalidStatusException;

public class InvalidInstalmentStatusException extends MidasInvalidStatusException {
}
