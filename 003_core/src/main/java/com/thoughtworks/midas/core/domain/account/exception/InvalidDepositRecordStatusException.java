/*
 * Declares a MidasInvalidStatusException subtype with no members of its own, so handlers can catch
 * it by type.
 */
package com.thoughtworks.midas.core.domain.account.exception;

import com.thoughtworks.midas.core.domain.exception.MidasInvalidStatusException;

public class InvalidDepositRecordStatusException extends MidasInvalidStatusException {}
