/*
 * Holds the Money amount of a deposit request. The create method reads it from the "amount" entry
 * of a JSON body map through MoneyHelper.parseMoneyJson.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.core.util.MoneyHelper;

import java.util.Map;

import org.joda.money.Money;

class ApplyDepositRecordRequest {
    private Money depositAmount;

    public ApplyDepositRecordRequest(Money depositAmount) {
        this.depositAmount = depositAmount;
    }

    public static ApplyDepositRecordRequest create(Map request) {
        // A missing "amount" key passes null to parseMoneyJson, which decides how an absent amount
        // is handled.
        Money depositAmount = MoneyHelper.parseMoneyJson(request.get("amount"));
        return new ApplyDepositRecordRequest(depositAmount);
    }

    public Money getDepositAmount() {
        return depositAmount;
    }
}
