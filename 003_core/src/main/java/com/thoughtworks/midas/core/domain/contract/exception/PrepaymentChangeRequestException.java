/*
 * Error type for prepayment change requests, extending the base MidasException directly.
 */
package com.thoughtworks.midas.core.domain.contract.exception;

import com.thoughtworks.midas.MidasException;

public class PrepaymentChangeRequestException extends MidasException {
}
