/*
 * Pairs one account payable with its matching receivable and can carry out the money movement
 * between their two accounts.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;

import java.util.List;

public class Transaction {
    private long id;
    private AccountPayable accountPayable;
    private AccountReceivable accountReceivable;

    @SuppressWarnings("UnusedDeclaration")
    Transaction() {

    }

    public Transaction(AccountPayable accountPayable, AccountReceivable accountReceivable) {
        this.accountPayable = accountPayable;
        this.accountReceivable = accountReceivable;
    }

    public Transaction copy() {
        // Each side is copied through its own copy method, and the new transaction gets the
        // default id of 0.
        return new Transaction(accountPayable.copy(), accountReceivable.copy());
    }

    public AccountPayable getAccountPayable() {
        return accountPayable;
    }

    public AccountReceivable getAccountReceivable() {
        return accountReceivable;
    }

    //todo: 我觉得可以到了account 那一层做下，他的性质就是内部货币流转，一个account 的 payable 与 receiveable 殊途同归
    public void transfer() {
        // The payable is locked first, then the account pair, and only then does the transfer run.
        // The returned history list must hold the payer's entry first and the receiver's second,
        // since done is called on the payable and the receivable in that order.
        accountPayable.lock();
        accountPayable.getAccount().lockBeforeTransferTo(accountReceivable.getAccount());
        List<TransactionHistory> histories = accountPayable.getAccount().execute(cashier -> cashier.transferTo(accountReceivable.getAccount(), accountPayable.getAmount()));
        accountPayable.done(histories.get(0));
        accountReceivable.done(histories.get(1));
    }

    public boolean isReceivableOfAccount(Account account) {
        return accountReceivable.getAccount().getId()==account.getId();
    }

    public boolean isPayableOfAccount(Account account) {
        return accountPayable.getAccount().getId()==account.getId();
    }

    public boolean isPreviousTransaction(Transaction transaction) {
        // True when the account receiving in this transaction is, by id, the account paying in the
        // given one, so money received here is paid on there.
        return accountReceivable.getAccount().getId()==transaction.getAccountPayable().getAccount().getId();
    }
}
