/*
 * Delegates repayment change request queries to RepaymentChangeRequestMapper: findAll returns an
 * unpaged list, findByStatus returns one QueryRange page and countByStatus gives the total behind
 * those pages. The lists are typed as PrepaymentChangeRequest, while the status filter uses
 * RepaymentChangeRequest.Status.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.contract.PrepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.contract.RepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.persistence.RepaymentChangeRequestMapper;

import java.util.List;

import javax.inject.Inject;

public class MybatisRepaymentChangeRequestRepository implements RepaymentChangeRequestRepository {
    @Inject
    private RepaymentChangeRequestMapper mapper;

    @Override
    public List<PrepaymentChangeRequest> findAll() {
        return mapper.findAll();
    }

    @Override
    public List<PrepaymentChangeRequest> findByStatus(RepaymentChangeRequest.Status status, QueryRange range) {
        return mapper.findByStatus(status,range);
    }

    @Override
    public long countByStatus(RepaymentChangeRequest.Status status) {
        return mapper.countByStatus(status);
    }
}
