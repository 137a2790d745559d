/*
 * Exposes an investment policy's minimum investment amount and its step amount as money objects
 * for JSON output.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.subject.InvestmentPolicy;

public class InvestmentPolicyJson {
    private final InvestmentPolicy investmentPolicy;

    public InvestmentPolicyJson(InvestmentPolicy investmentPolicy) {
        this.investmentPolicy = investmentPolicy;
    }

    public MoneyJson getMinimumInvestmentAmount() {
        return new MoneyJson(investmentPolicy.getMinimumInvestmentAmount());
    }

    public MoneyJson getStepInvestmentAmount() {
        return new MoneyJson(investmentPolicy.getStepInvestmentAmount());
    }
}
