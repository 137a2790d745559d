/*
 * Exposes an account's balance and frozen amount as money objects for JSON output, reading both
 * values from the wrapped Account each time a getter is called.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.account.Account;

public class AccountJson {
    private final Account account;

    public AccountJson(Account account) {
        this.account = account;
    }

    public MoneyJson getBalance() {
        return new MoneyJson(account.getBalance());
    }

    public MoneyJson getFrozen() {
        return new MoneyJson(account.getFrozen());
    }
}
