/*
 * Holds the Money amount of an investment. The create method reads it from the "investmentAmount"
 * key of a body map through MoneyHelper.parseMoneyJson. This key differs from the "amount" key
 * used by deposits and withdrawals.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.core.util.MoneyHelper;

import java.util.Map;

import org.joda.money.Money;

class CreateInvestmentRequestRequest {
    private Money investmentAmount;

    public CreateInvestmentRequestRequest(Money investmentAmount) {
        this.investmentAmount = investmentAmount;
    }

    public static CreateInvestmentRequestRequest create(Map request) {
        Money investmentAmount = MoneyHelper.parseMoneyJson(request.get("investmentAmount"));
        return new CreateInvestmentRequestRequest(investmentAmount);
    }

    public Money getInvestmentAmount() {
        return investmentAmount;
    }
}
