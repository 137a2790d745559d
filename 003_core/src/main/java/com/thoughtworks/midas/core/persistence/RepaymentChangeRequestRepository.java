/*
 * Contract for reading repayment change requests: all of them, one status page at a time, or a
 * per-status count for sizing those pages.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.contract.PrepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.contract.RepaymentChangeRequest;

import java.util.List;

public interface RepaymentChangeRequestRepository {
    List<PrepaymentChangeRequest> findAll();

    List<PrepaymentChangeRequest> findByStatus(RepaymentChangeRequest.Status status, QueryRange range);

    long countByStatus(RepaymentChangeRequest.Status status);
}
