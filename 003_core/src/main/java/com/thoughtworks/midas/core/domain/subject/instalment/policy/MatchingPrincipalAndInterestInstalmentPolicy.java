/*
 * Builds a level-payment schedule: every instalment's total is computed from the original
 * principal and split into interest on the remaining principal, with the rest going to principal.
 * Plans are built recursively, each call receiving the principal left after the previous
 * instalment. The last instalment takes whatever remains, so rounding residue cannot leave
 * principal unpaid.
 */
package com.thoughtworks.midas.core.domain.subject.instalment.policy;

import com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder;
import com.thoughtworks.midas.core.util.DateHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.money.Money;

public class MatchingPrincipalAndInterestInstalmentPolicy implements InstalmentPolicy {
    private int numberOfInstalments;
    private BigDecimal interest;

    @SuppressWarnings("UnusedDeclaration")
    MatchingPrincipalAndInterestInstalmentPolicy() { }

    public MatchingPrincipalAndInterestInstalmentPolicy(int numberOfInstalments, BigDecimal interest) {
        this.numberOfInstalments = numberOfInstalments;
        this.interest = interest;
    }

    @Override
    public int getNumberOfInstalments() {
        return numberOfInstalments;
    }

    @Override
    public List<Plan> generatePlans(Date effectDate, Money principal) {
        // The schedule starts at instalment 1 with the full principal outstanding.
        return generateRemainingPlans(effectDate, principal, principal, 1);
    }

    @Override
    public SettlementPlanBuilder.Scheduler getScheduler() {
        return new InstalmentScheduler();
    }

    @Override
    public BigDecimal getAnnualRate() {
        return interest;
    }

    /**
     * Recursion depth equals the instalment count, and recursion stops only when instalmentNumber
     * equals numberOfInstalments, so at least one instalment is required.
     */
    private List<Plan> generateRemainingPlans(Date effectDate, Money principal, Money remainingPrincipal, int instalmentNumber) {
        List<Plan> plans = new ArrayList<>();
        Plan plan = generatePlan(effectDate, principal, remainingPrincipal, instalmentNumber);
        plans.add(plan);
        if (!isLastInstalment(instalmentNumber)) {
            plans.addAll(generateRemainingPlans(effectDate, principal, remainingPrincipal.minus(plan.getPrincipal()), instalmentNumber + 1));
        }
        return plans;
    }

    private Plan generatePlan(Date effectDate, Money principal, Money remainingPrincipal, int instalmentNumber) {
        if (isLastInstalment(instalmentNumber)) {
            // The final instalment repays the exact remainder, absorbing rounding differences left
            // by earlier months.
            return new Plan(instalmentNumber, getDueDate(effectDate, instalmentNumber), remainingPrincipal, getMonthlyInterest(remainingPrincipal));
        }

        return new Plan(instalmentNumber, getDueDate(effectDate, instalmentNumber), getMonthlyPrincipal(principal, remainingPrincipal), getMonthlyInterest(remainingPrincipal));
    }

    /**
     * The level payment uses the original principal, while interest uses the remaining principal,
     * so the principal part grows as the interest part falls.
     */
    private Money getMonthlyPrincipal(Money principal, Money remainingPrincipal) {
        return getMonthlyPrincipalAndInterest(principal).minus(getMonthlyInterest(remainingPrincipal));
    }

    /**
     * Computes P·r·(1+r)^n / ((1+r)^n − 1), where the divide keeps the dividend's scale of 6n
     * digits because no scale is given. A zero rate makes the divisor zero and the division throw.
     * For example, 10000 at 0.12 over 2 months gives r = 0.010000 and a payment of 5075.12. Month
     * 1 pays interest 100.00 and principal 4975.12; month 2 repays the remaining 5024.88 with
     * interest 50.25.
     */
    private Money getMonthlyPrincipalAndInterest(Money principal) {
        return principal.multipliedBy(getMonthlyInterestRate()
                .multiply(getMonthlyInterestRate().add(BigDecimal.ONE).pow(numberOfInstalments)
                        .divide(getMonthlyInterestRate().add(BigDecimal.ONE).pow(numberOfInstalments).subtract(BigDecimal.ONE), RoundingMode.HALF_EVEN)), RoundingMode.HALF_EVEN);
    }

    private Money getMonthlyInterest(Money remainingPrincipal) {
        return remainingPrincipal.multipliedBy(getMonthlyInterestRate(), RoundingMode.HALF_EVEN);
    }

    private Date getDueDate(Date effectDate, int instalmentNumber) {
        return getScheduler().scheduleInstalment(effectDate, instalmentNumber);
    }

    /**
     * The monthly rate is recomputed on every call, rounded HALF_EVEN to six decimals.
     */
    private BigDecimal getMonthlyInterestRate() {
        return interest.divide(new BigDecimal(12), 6, RoundingMode.HALF_EVEN);
    }

    private boolean isLastInstalment(int instalmentNumber) {
        return instalmentNumber == numberOfInstalments;
    }

    private class InstalmentScheduler implements SettlementPlanBuilder.Scheduler {
        @Override
        public Date scheduleInstalment(Date effectDate, int instalmentNumber) {
            return DateHelper.monthsLater(effectDate, instalmentNumber);
        }
    }

}
