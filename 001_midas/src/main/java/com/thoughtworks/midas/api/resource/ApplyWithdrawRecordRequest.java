/*
 * Holds the Money amount of a withdrawal request. The create method reads it from the "amount"
 * entry of a body map through MoneyHelper.parseMoneyJson.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.core.util.MoneyHelper;

import java.util.Map;

import org.joda.money.Money;

class ApplyWithdrawRecordRequest {
    private Money amount;

    public ApplyWithdrawRecordRequest(Money amount) {
        this.amount = amount;
    }

    public static ApplyWithdrawRecordRequest create(Map request) {
        // A missing key hands null to parseMoneyJson.
        Money amount = MoneyHelper.parseMoneyJson(request.get("amount"));
        return new ApplyWithdrawRecordRequest(amount);
    }

    public Money getAmount() {
        return amount;
    }
}
