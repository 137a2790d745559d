/*
 * A deposit record is decided once. success and fail both lock the record row, reread its stored
 * status, refuse anything other than PENDING and save the new status. success then credits the
 * amount through Account.execute.
 */
package com.thoughtworks.midas.core.domain.account;

import com.thoughtworks.midas.core.domain.account.exception.InvalidDepositRecordStatusException;
import com.thoughtworks.midas.core.domain.persistence.DepositRecordMapper;

import java.util.Date;

import javax.inject.Inject;

import org.joda.money.Money;

public class DepositRequest {
    @Inject
    private DepositRecordMapper depositRecordMapper;

    private long id;
    private Date createdAt;
    private Account account;
    private Money amount;
    private Status status;

    public enum Status {
        PENDING, SUCCESSFUL, FAILED
    }

    DepositRequest() {
    }

    DepositRequest(Account account, Money amount, DepositRecordMapper depositRecordMapper) {
        this.account = account;
        this.amount = amount;
        this.depositRecordMapper = depositRecordMapper;
        this.status = Status.PENDING;
    }

    public long getId() {
        return id;
    }

    public Money getAmount() {
        return amount;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * The status is saved before the credit runs, and transferIn adds the amount without any
     * check.
     */
    public void success() {
        decide(Status.SUCCESSFUL);
        account.execute(cashier -> cashier.transferIn(amount));
    }

    public void fail() {
        decide(Status.FAILED);
    }

    private void decide(Status decision) {
        // Locking and then rereading the stored row stops two concurrent decisions from both
        // seeing PENDING; the in-memory status is not consulted.
        depositRecordMapper.lockDepositRecord(this);
        if (depositRecordMapper.findDepositRecordById(account, id).status != Status.PENDING) {
            throw new InvalidDepositRecordStatusException();
        }
        status = decision;
        depositRecordMapper.updateDepositRecord(this);
    }
}
