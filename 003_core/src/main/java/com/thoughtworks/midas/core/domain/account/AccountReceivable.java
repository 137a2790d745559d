/*
 * A settlement that this account receives from fromAccount, which is stored as the counter party.
 * The base class's done and counteract save it through updateAccountReceivable, and it has no lock
 * of its own.
 */
package com.thoughtworks.midas.core.domain.account;

import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;

import java.util.Date;
import java.util.List;

import org.joda.money.Money;

public class AccountReceivable extends AccountSettlement {
    AccountReceivable() {
    }

    public AccountReceivable(Date settlementDate, Account account, Money amount, InstalmentMapper instalmentMapper, List<Item> items, Account fromAccount) {
        super(settlementDate, account, amount, instalmentMapper, items, fromAccount);
    }

    @Override
    protected void update() {
        instalmentMapper.updateAccountReceivable(this);
    }
}
