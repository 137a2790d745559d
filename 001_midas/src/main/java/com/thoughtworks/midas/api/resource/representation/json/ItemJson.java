/*
 * Exposes a single account item's amount and type for JSON output.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.account.Item;

public class ItemJson {
    private final Item item;

    public ItemJson(Item item) {
        this.item = item;
    }

    public MoneyJson getAmount() {
        return new MoneyJson(item.getAmount());
    }

    public String getType() {
        return item.getType();
    }
}
