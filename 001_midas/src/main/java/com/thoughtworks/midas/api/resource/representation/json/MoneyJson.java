/*
 * Splits a Joda Money value into a currency code and an amount for JSON.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import java.math.BigDecimal;

import org.joda.money.Money;

public class MoneyJson {
    private final Money money;

    public MoneyJson(Money money) {
        this.money = money;
    }

    /**
     * The currency's ISO code, such as "CNY".
     */
    public String getCurrency() {
        return money.getCurrencyUnit().getCurrencyCode();
    }

    /**
     * Joda Money keeps the amount at the currency's scale, such as 100.00 for two decimal places.
     */
    public BigDecimal getAmount() {
        return money.getAmount();
    }
}
