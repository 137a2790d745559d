/*
 * A settlement that this account pays to receiveAccount, which is stored as the counter party.
 * Unlike the receivable, it can take a row lock on itself through the instalment mapper.
 */
package com.thoughtworks.midas.core.domain.account;

import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;

import java.util.Date;
import java.util.List;

import org.joda.money.Money;

public class AccountPayable extends AccountSettlement {
    AccountPayable() {
    }

    public AccountPayable(Date settlementDate, Account account, Money amount, InstalmentMapper instalmentMapper, List<Item> items, Account receiveAccount) {
        super(settlementDate, account, amount, instalmentMapper, items, receiveAccount);
    }

    public void lock() {
        instalmentMapper.lockAccountPayable(this);
    }

    /**
     * The base class calls this from done and counteract after changing the status.
     */
    @Override
    protected void update() {
        instalmentMapper.updateAccountPayable(this);
    }
}
