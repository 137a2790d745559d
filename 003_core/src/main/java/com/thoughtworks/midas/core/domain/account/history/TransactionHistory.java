/*
 * Records one money movement on an account: the account, a Money amount, a Type tag and,
 * optionally, the counterparty account. The two public constructors differ only in whether a
 * counterparty is given, and the private fields are exposed only through getters.
 */
package com.thoughtworks.midas.core.domain.account.history;

import com.thoughtworks.midas.core.domain.account.Account;

import java.util.Date;

import org.joda.money.Money;

public class TransactionHistory {

    /**
     * Package-private and set by no constructor here, so id stays 0 and createdAt stays null
     * unless filled in from outside the constructors.
     */
    long id;
    Date createdAt;

    public enum Type {
        TRANSFER_IN, TRANSFER_OUT,
        TRANSFER_TO, TRANSFER_FROM,
        UNFROZEN, FROZEN
    }

    private Account account;
    private Account counterParty;
    private Money amount;
    private Type type;

    TransactionHistory() {}

    /**
     * Leaves counterParty null, so getCounterParty returns null for histories built this way.
     */
    public TransactionHistory(Account account, Money amount, Type type) {
        this.account = account;
        this.amount = amount;
        this.type = type;
    }

    public TransactionHistory(Account account, Money amount, Account counterParty, Type type) {
        this.account = account;
        this.amount = amount;
        this.counterParty = counterParty;
        this.type = type;
    }

    public Money getAmount() {
        return amount;
    }

    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Type getType() {
        return type;
    }

    public Account getAccount() {
        return account;
    }

    public Account getCounterParty() {
        return counterParty;
    }
}
