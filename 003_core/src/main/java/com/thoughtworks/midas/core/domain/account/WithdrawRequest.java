/*
 * Decides a withdrawal whose amount Account.withdraw already froze. success and fail both lock the
 * record and check that its stored status is still PENDING. success then takes the frozen amount
 * out of the balance, while fail only releases it.
 */
package com.thoughtworks.midas.core.domain.account;

import com.thoughtworks.midas.core.domain.account.exception.InvalidWithdrawRecordStatusException;
import com.thoughtworks.midas.core.domain.persistence.WithdrawRecordMapper;

import java.util.Date;

import javax.inject.Inject;

import org.joda.money.Money;

public class WithdrawRequest {
    @Inject
    private WithdrawRecordMapper withdrawRecordMapper;

    private long id;
    private Date createdAt;
    private Account account;
    private Money amount;
    private Status status;

    public enum Status {
        PENDING, SUCCESSFUL, FAILED
    }

    WithdrawRequest() {
    }

    WithdrawRequest(Account account, Money amount, WithdrawRecordMapper withdrawRecordMapper) {
        this.account = account;
        this.amount = amount;
        this.withdrawRecordMapper = withdrawRecordMapper;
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
     * The frozen amount leaves the account.
     */
    public void success() {
        decide(Status.SUCCESSFUL);
        // The unfreeze must come first, because transferOut checks balance minus frozen. Example:
        // balance 100, frozen 60, withdrawing 60. Unfreezing leaves frozen at 0, and transferOut
        // then leaves a balance of 40. Without the unfreeze, 40 available is less than 60 and the
        // call throws. Both steps run in one execute, under one lock.
        account.execute(cashier -> {
            cashier.unfreeze(amount);
            return cashier.transferOut(amount);
        });
    }

    public void fail() {
        decide(Status.FAILED);
        // Failing only returns the frozen amount to available money; the balance stays as it was.
        account.execute(cashier -> cashier.unfreeze(amount));
    }

    private void decide(Status decision) {
        withdrawRecordMapper.lock(this);
        if (withdrawRecordMapper.findWithdrawRecordById(account, id).status != Status.PENDING) {
            throw new InvalidWithdrawRecordStatusException();
        }
        status = decision;
        withdrawRecordMapper.update(this);
    }
}
