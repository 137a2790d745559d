/*
 * A settlement entry starts PENDING. done moves it from PENDING to DONE and keeps the history that
 * settled it. counteract sets COUNTERACT from any status and stamps the time. Each change is saved
 * through the subclass's update. Principal and interest are sums over the items of a given type,
 * and copy gives a shallow clone.
 */
package com.thoughtworks.midas.core.domain.account;

import com.thoughtworks.midas.core.domain.account.exception.InvalidAccountPayableStatusException;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.util.MoneyHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.Money;

/**
 * What AccountPayable and AccountReceivable share: an amount, made of items, that one account
 * settles with its counter party on the settlement date.
 */
public abstract class AccountSettlement implements Cloneable {
    /**
     * Injected for entries read from storage and passed in by the constructor for new ones; the
     * subclasses use it to update and lock.
     */
    @Inject
    protected InstalmentMapper instalmentMapper;

    private long id;
    private Date createdAt;
    private Date settlementDate;
    private Date counteractAt;
    private Account account;
    private Account counterParty;
    private Money amount;
    /**
     * With no items, every sum by type is zero.
     */
    private List<Item> items = new ArrayList<>();
    private Status status = Status.PENDING;
    private TransactionHistory transactionHistory;

    public enum Status {
        PENDING, DONE, COUNTERACT
    }

    AccountSettlement() {
    }

    AccountSettlement(Date settlementDate, Account account, Money amount, InstalmentMapper instalmentMapper, List<Item> items, Account counterParty) {
        this.settlementDate = settlementDate;
        this.account = account;
        this.amount = amount;
        this.instalmentMapper = instalmentMapper;
        this.items = items;
        this.counterParty = counterParty;
    }

    protected abstract void update();

    /**
     * The same entry, to be saved anew by the instalment that copies it into another plan.
     */
    @SuppressWarnings("unchecked")
    public <T extends AccountSettlement> T copy() {
        try {
            return (T) clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; the checked exception is
            // wrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getSettlementDate() {
        return settlementDate;
    }

    public Date getCounteractAt() {
        return counteractAt;
    }

    public Account getAccount() {
        return account;
    }

    public Money getAmount() {
        return amount;
    }

    public List<Item> getItems() {
        return items;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isPending() {
        return status == Status.PENDING;
    }

    public Money getItemAmountByType(String type) {
        // Types are compared by exact string equality. Example: items PRINCIPAL 3300.22 and
        // INTEREST 100 give a principal of 3300.22 and interest of 100, and a type with no items
        // gives rmb 0.
        return items.stream().filter(i -> type.equals(i.getType())).map(Item::getAmount).reduce(MoneyHelper.rmb(0.0), Money::plus);
    }

    public Money getPrincipal() {
        return getItemAmountByType("PRINCIPAL");
    }

    public Money getInterest() {
        return getItemAmountByType("INTEREST");
    }

    /**
     * The status is checked on the in-memory value, not reloaded. A second call throws
     * InvalidAccountPayableStatusException, and this holds for receivables too, since the check is
     * shared.
     */
    public void done(TransactionHistory history) {
        if (!isPending()) {
            throw new InvalidAccountPayableStatusException();
        }
        status = Status.DONE;
        transactionHistory = history;
        update();
    }

    /**
     * There is no status check, so this also replaces DONE; counteractAt takes the current time.
     */
    public void counteract() {
        status = Status.COUNTERACT;
        counteractAt = new Date();
        update();
    }
}
