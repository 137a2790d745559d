/*
 * Signals a problem with an investment amount for a subject.
 */
package com.thoughtworks.midas.core.domain.subject.exception;

import com.thoughtworks.midas.MidasException;

public class InvestmentAmountException extends MidasException {
}
