/*
 * Declares a distinct MidasException subtype with no fields or methods, so callers can catch it by
 * type.
 */
package com.thoughtworks.midas.core.domain.account.exception;

import com.thoughtworks.midas.MidasException;

public class AccountFrozenAmountNotEnoughException extends MidasException {
}
