/*
 * Checks InvestmentPolicy, built with 100 and 50, which act as the minimum and the step in the
 * cases below. The subjects are anonymous LoanRequests of 1000, each reporting a fixed invested
 * amount through an overridden getCurrentInvestmentAmount.
 */
package com.thoughtworks.midas.core.domain.subject;

import com.thoughtworks.midas.core.domain.subject.exception.InvestmentAmountException;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.MatchingInterestInstalmentPolicy;

import java.math.BigDecimal;
import java.util.List;

import org.joda.money.Money;
import org.junit.jupiter.api.Test;

import static com.thoughtworks.midas.core.util.MoneyHelper.rmb;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class InvestmentPolicyTest {
    private final InvestmentPolicy policy = new InvestmentPolicy(rmb(100), rmb(50));

    @Test
    public void should_accept_minimum_plus_steps_within_the_remaining_amount() {
        // With 1000 remaining: 100 is the minimum, 250 is 100 plus three steps of 50, and 1000
        // takes everything left.
        Subject subject = subject(rmb(1000), rmb(0));
        policy.ensureInvestmentRequestValid(subject, rmb(100));
        policy.ensureInvestmentRequestValid(subject, rmb(250));
        policy.ensureInvestmentRequestValid(subject, rmb(1000));
    }

    @Test
    public void should_refuse_below_minimum_off_step_or_over_the_remaining_amount() {
        // With 500 remaining: 50 is below the minimum, 120 is off the 50 step, and 550 is more
        // than the 500 left.
        Subject subject = subject(rmb(1000), rmb(500));
        assertThrows(InvestmentAmountException.class, () -> policy.ensureInvestmentRequestValid(subject, rmb(50)));
        assertThrows(InvestmentAmountException.class, () -> policy.ensureInvestmentRequestValid(subject, rmb(120)));
        assertThrows(InvestmentAmountException.class, () -> policy.ensureInvestmentRequestValid(subject, rmb(550)));
    }

    @Test
    public void should_accept_only_the_exact_remainder_once_it_is_below_the_minimum() {
        // Only 70 is left, which is below the minimum of 100. Exactly 70 passes, 100 exceeds the
        // remainder, and 50 is neither the minimum nor the remainder.
        Subject subject = subject(rmb(1000), rmb(930));
        policy.ensureInvestmentRequestValid(subject, rmb(70));
        assertThrows(InvestmentAmountException.class, () -> policy.ensureInvestmentRequestValid(subject, rmb(100)));
        assertThrows(InvestmentAmountException.class, () -> policy.ensureInvestmentRequestValid(subject, rmb(50)));
    }

    /**
     * The invested amount comes from the override, not from stored investments.
     */
    private Subject subject(Money amount, Money invested) {
        return new LoanRequest(null, amount, null, policy,
                new MatchingInterestInstalmentPolicy(3, new BigDecimal("0.12")), List.of(), "loan", null, "{}") {
            @Override
            public Money getCurrentInvestmentAmount() {
                return invested;
            }
        };
    }
}
