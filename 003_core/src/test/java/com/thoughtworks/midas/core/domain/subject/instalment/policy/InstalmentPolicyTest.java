/*
 * Checks the plans from both instalment policies for 10000 over 3 months at 0.12. The monthly rate
 * is 0.12 / 12 = 0.01, and the first month's interest at 0.10 is also checked for rounding.
 */
package com.thoughtworks.midas.core.domain.subject.instalment.policy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.money.Money;
import org.junit.jupiter.api.Test;

import static com.thoughtworks.midas.core.util.DateHelper.monthsLater;
import static com.thoughtworks.midas.core.util.MoneyHelper.rmb;
import static org.junit.jupiter.api.Assertions.assertEquals;

public class InstalmentPolicyTest {
    private final Date effectDate = new Date();

    @Test
    public void should_pay_interest_monthly_and_the_principal_at_the_end() {
        // Interest only: each month pays 10000 × 0.01 = 100 in interest. The whole principal falls
        // in the last plan, settled three months after effectDate.
        List<Plan> plans = new MatchingInterestInstalmentPolicy(3, new BigDecimal("0.12")).generatePlans(effectDate, rmb(10000));

        assertEquals(List.of(rmb(0), rmb(0), rmb(10000)), principals(plans));
        assertEquals(List.of(rmb(100), rmb(100), rmb(100)), plans.stream().map(Plan::getInterest).collect(Collectors.toList()));
        assertEquals(monthsLater(effectDate, 3), plans.get(2).getSettlementDate());
        // 10000 × 0.10 / 12 = 83.333…, which rounds to 83.33.
        assertEquals(rmb(83.33), new MatchingInterestInstalmentPolicy(3, new BigDecimal("0.10")).generatePlans(effectDate, rmb(10000)).get(0).getInterest());
    }

    @Test
    public void should_pay_equal_instalments_whose_principals_add_up_to_the_amount() {
        // Interest is charged on the principal still owed: 10000 × 0.01 = 100, then 6699.78 × 0.01
        // = 66.9978 ≈ 67, then 3366.56 × 0.01 = 33.6656 ≈ 33.67. The plans total 3400.22, 3400.22
        // and 3400.23, so the last one absorbs the rounding and the principals add up to exactly
        // 10000.
        List<Plan> plans = new MatchingPrincipalAndInterestInstalmentPolicy(3, new BigDecimal("0.12")).generatePlans(effectDate, rmb(10000));

        assertEquals(List.of(rmb(3300.22), rmb(3333.22), rmb(3366.56)), principals(plans));
        assertEquals(List.of(rmb(100), rmb(67), rmb(33.67)), plans.stream().map(Plan::getInterest).collect(Collectors.toList()));
        assertEquals(rmb(10000), principals(plans).stream().reduce(rmb(0), Money::plus));
        assertEquals(rmb(83.33), new MatchingPrincipalAndInterestInstalmentPolicy(3, new BigDecimal("0.10")).generatePlans(effectDate, rmb(10000)).get(0).getInterest());
    }

    private static List<Money> principals(List<Plan> plans) {
        return plans.stream().map(Plan::getPrincipal).collect(Collectors.toList());
    }
}
