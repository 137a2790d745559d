package com.thoughtworks.midas.core.domain.account;

import org.joda.money.Money;

public class Item {
    private Money amount;
    /**
     * AccountSettlement matches this against "PRINCIPAL" and "INTEREST".
     */
    private String type;

    Item() {
    }

    public Item(Money amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public Money getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
