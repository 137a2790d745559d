/*
 * A repayment plan change request that can be approved or rejected once, while it is still
 * pending.
 */
package com.thoughtworks.midas.core.domain.contract;

import java.util.Date;

public interface RepaymentChangeRequest {
    enum Status {
        PENDING,
        APPROVED,
        REJECTED
    }

    void approve();

    Date getApprovedAt();

    Status getStatus();

    void reject();

    Date getRejectedAt();

    long getId();
}
