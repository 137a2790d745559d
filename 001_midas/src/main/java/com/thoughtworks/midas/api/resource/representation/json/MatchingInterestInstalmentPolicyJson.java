/*
 * Presents a matching-interest instalment policy: number of instalments, annual rate and a fixed
 * type label.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.subject.instalment.policy.MatchingInterestInstalmentPolicy;

import java.math.BigDecimal;

public class MatchingInterestInstalmentPolicyJson extends InstalmentPolicyJson {
    private final MatchingInterestInstalmentPolicy repaymentPolicy;

    public MatchingInterestInstalmentPolicyJson(MatchingInterestInstalmentPolicy repaymentPolicy) {
        this.repaymentPolicy = repaymentPolicy;
    }


    public int getNumberOfInstalments() {
        return repaymentPolicy.getNumberOfInstalments();
    }

    /**
     * Reported as annualRate, its value is the policy's interest.
     */
    public BigDecimal getAnnualRate() {
        return repaymentPolicy.getInterest();
    }

    /**
     * Constant that names this policy kind in the output.
     */
    public String getType() {
        return "MATCHING_INTEREST";
    }
}
