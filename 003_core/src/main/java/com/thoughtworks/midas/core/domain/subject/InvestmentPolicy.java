/*
 * Validates one investment amount against a subject's funding rules, using a minimum and a step
 * size. While at least the minimum is still unfunded, an amount is rejected if it is below the
 * minimum, if its excess over the minimum fails the step check, or if it would push the total past
 * the subject's amount. Once less than the minimum remains, only the exact remaining amount is
 * accepted. Every rejection throws InvestmentAmountException.
 */
package com.thoughtworks.midas.core.domain.subject;

import com.thoughtworks.midas.core.domain.subject.exception.InvestmentAmountException;
import com.thoughtworks.midas.core.util.MoneyHelper;

import org.joda.money.Money;

public class InvestmentPolicy {
    private Money minimumInvestmentAmount;
    private Money stepInvestmentAmount;

    InvestmentPolicy() {
    }

    public InvestmentPolicy(Money minimumInvestmentAmount, Money stepInvestmentAmount) {
        this.minimumInvestmentAmount = minimumInvestmentAmount;
        this.stepInvestmentAmount = stepInvestmentAmount;
    }

    public Money getMinimumInvestmentAmount() {
        return minimumInvestmentAmount;
    }

    public Money getStepInvestmentAmount() {
        return stepInvestmentAmount;
    }

    public void ensureInvestmentRequestValid(Subject subject, Money investmentAmount) {
        if (!isRemainingLastInvestment(subject.getRemainingAmount())) {
            if (isInvalidMinimumInvestmentAmount(investmentAmount) || isInvalidStepInvestmentAmount(investmentAmount) || isRemainingInvestmentAmountNotEnough(subject, investmentAmount)) {
                throw new InvestmentAmountException();
            }
        } else {
            // remaining amount is below the minimum: only the exact remainder is accepted
            if (isRemainingLastInvestmentNotMatched(investmentAmount, subject)) {
                throw new InvestmentAmountException();
            }
        }
    }

    private boolean isRemainingLastInvestmentNotMatched(Money investmentAmount, Subject subject) {
        return !subject.getRemainingAmount().equals(investmentAmount);
    }

    private boolean isInvalidStepInvestmentAmount(Money investmentAmount) {
        // The step check looks at the excess over the minimum, not the whole amount. With a
        // minimum of 1000 and an investment of 1250, the value passed in is 250, checked against
        // the step (for example 100).
        return !MoneyHelper.isExactDivision(investmentAmount.minus(getMinimumInvestmentAmount()), getStepInvestmentAmount());
    }

    private boolean isInvalidMinimumInvestmentAmount(Money investmentAmount) {
        return investmentAmount.isLessThan(getMinimumInvestmentAmount());
    }

    private boolean isRemainingInvestmentAmountNotEnough(Subject subject, Money investmentAmount) {
        Money amount = subject.getAmount();
        // Compares the would-be total with the full amount. With an amount of 10000, 9000 already
        // invested and 1500 offered, the total is 10500, which is greater, so the request is
        // rejected.
        return subject.getCurrentInvestmentAmount().plus(investmentAmount).isGreaterThan(amount);
    }

    private boolean isRemainingLastInvestment(Money remainingAmount) {
        // Strictly greater: with a minimum of 1000 and exactly 1000 remaining, the normal rules
        // still apply. With 500 remaining, only an investment of exactly 500 passes.
        return getMinimumInvestmentAmount().isGreaterThan(remainingAmount);
    }
}
