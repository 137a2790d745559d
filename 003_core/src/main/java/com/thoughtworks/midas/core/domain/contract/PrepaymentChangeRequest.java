/*
 * A prepayment request on a contract starts pending and can move once to approved or to rejected.
 * Both moves lock the stored request through the mapper, reload its status, refuse anything not
 * pending and then save the change with update. Approval moves the contract onto the plan that
 * prepay produces and counteracts the plan it replaces.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.contract.exception.InvalidRepaymentRequestStatus;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.domain.persistence.RepaymentChangeRequestMapper;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import java.util.Date;

import javax.inject.Inject;

public class PrepaymentChangeRequest implements RepaymentChangeRequest {
    private long id;
    private Contract contract;
    private Status status;
    private Date createdAt;
    private Date rejectedAt;
    private Date approvedAt;
    private SettlementPlan counteractRepaymentPlan;
    private SettlementPlan afterPrepayment;

    /**
     * Used to lock, reload and save. The public constructor sets it directly; the no-argument
     * constructor leaves it to injection.
     */
    @Inject
    private RepaymentChangeRequestMapper repaymentChangeRequestMapper;

    PrepaymentChangeRequest() {

    }

    public PrepaymentChangeRequest(Contract contract, AccountMapper accountMapper, ContractMapper contractMapper
            , InstalmentMapper instalmentMapper, RepaymentChangeRequestMapper repaymentChangeRequestMapper
            , UserRepository userRepository) {
        this.contract = contract;
        this.repaymentChangeRequestMapper = repaymentChangeRequestMapper;
        this.status = Status.PENDING;
    }

    @Override
    public void approve() {
        // The status is reloaded after the lock, so the pending check sees the stored value and
        // not a possibly stale in-memory one. An approve or reject on a request that is already
        // decided throws InvalidRepaymentRequestStatus.
        repaymentChangeRequestMapper.lock(this);
        refresh();
        ensureStatusPending();
        this.approvedAt = new Date();
        status = Status.APPROVED;

        // Captured before changeRepaymentPlan swaps in the prepaid plan, so counteract runs on the
        // old plan's unsettled instalments and not on the new plan's.
        this.counteractRepaymentPlan = contract.getRepaymentPlan();

        this.contract.changeRepaymentPlan(contract.prepay());
        this.counteractRepaymentPlan.counteract();

        repaymentChangeRequestMapper.update(this);
    }

    private void ensureStatusPending() {
        if (!Status.PENDING.equals(status))
            throw new InvalidRepaymentRequestStatus();
    }

    @Override
    public Date getApprovedAt() {
        return approvedAt;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void reject() {
        repaymentChangeRequestMapper.lock(this);
        refresh();
        ensureStatusPending();
        this.status = Status.REJECTED;
        this.rejectedAt = new Date();
        repaymentChangeRequestMapper.update(this);
    }

    private void refresh() {
        // Only the status is copied from the stored request; all other fields keep their in-memory
        // values.
        PrepaymentChangeRequest prepaymentChangeRequest = repaymentChangeRequestMapper.findById(this.id);
        this.status = prepaymentChangeRequest.getStatus();
    }

    @Override
    public Date getRejectedAt() {
        return rejectedAt;
    }

    @Override
    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Contract getContract() {
        return contract;
    }
}
