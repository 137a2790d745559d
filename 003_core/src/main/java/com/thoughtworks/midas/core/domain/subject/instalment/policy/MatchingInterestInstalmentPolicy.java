/*
 * Builds an interest-only schedule: every instalment charges interest on the full principal, and
 * the whole principal falls due in the final instalment. Due dates come from an inner scheduler
 * that places instalment k exactly k months after the effect date.
 */
package com.thoughtworks.midas.core.domain.subject.instalment.policy;

import com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder;
import com.thoughtworks.midas.core.util.DateHelper;
import com.thoughtworks.midas.core.util.MoneyHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.money.Money;

public class MatchingInterestInstalmentPolicy implements InstalmentPolicy {
    private int numberOfInstalments;
    private BigDecimal interest;

    @SuppressWarnings("UnusedDeclaration")
    MatchingInterestInstalmentPolicy() {

    }

    public MatchingInterestInstalmentPolicy(int numberOfInstalments, BigDecimal interest) {
        this.numberOfInstalments = numberOfInstalments;
        this.interest = interest;
    }

    @Override
    public int getNumberOfInstalments() {
        return numberOfInstalments;
    }

    public BigDecimal getInterest() {
        return interest;
    }

    @Override
    public List<Plan> generatePlans(Date effectDate, Money principal) {
        List<Plan> plans = new ArrayList<>();
        // Instalments are numbered 1 through n inclusive; with n of zero or less the list is
        // empty.
        for (int instalmentNumber = 1; instalmentNumber <= getNumberOfInstalments(); ++instalmentNumber) {
            plans.add(new Plan(instalmentNumber, getScheduler().scheduleInstalment(effectDate, instalmentNumber), getMonthPrincipal(principal, instalmentNumber), getMonthInterest(principal)));
        }
        return plans;
    }

    @Override
    public SettlementPlanBuilder.Scheduler getScheduler() {
        // A new scheduler is created per call, which is harmless because it holds no state.
        return new InstalmentScheduler();
    }

    @Override
    public BigDecimal getAnnualRate() {
        return interest;
    }

    private Money getMonthPrincipal(Money investmentAmount, int instalmentNumber) {
        // Earlier instalments repay zero principal and the last repays all of it.
        return instalmentNumber == getNumberOfInstalments() ? investmentAmount : MoneyHelper.rmb(0.0);
    }

    private Money getMonthInterest(Money principal) {
        // The annual rate is divided by 12 at six decimals with HALF_EVEN, then the product is
        // rounded HALF_EVEN to the amount's scale. For example, 10000 at 0.12 gives a monthly rate
        // of 0.010000 and interest of 100.00 for a two-decimal currency. That interest repeats in
        // every instalment, since the principal is never reduced before the end.
        return principal.multipliedBy(getInterest().divide(new BigDecimal(12), 6, RoundingMode.HALF_EVEN), RoundingMode.HALF_EVEN);
    }

    private class InstalmentScheduler implements SettlementPlanBuilder.Scheduler {
        @Override
        public Date scheduleInstalment(Date effectDate, int instalmentNumber) {
            return DateHelper.monthsLater(effectDate, instalmentNumber);
        }
    }

}
