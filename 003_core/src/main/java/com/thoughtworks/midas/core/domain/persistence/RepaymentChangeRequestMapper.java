/*
 * MyBatis mapper for repayment change requests. Saves, updates, locks and lookup by contract use
 * the RepaymentChangeRequest type, while findAll, findById and findByStatus return
 * PrepaymentChangeRequest. Status queries take a RepaymentChangeRequest.Status and pair a ranged
 * list with a count under that status.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.PrepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.contract.RepaymentChangeRequest;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RepaymentChangeRequestMapper {
    void save(@Param("changeRequest") RepaymentChangeRequest repaymentChangeRequest);

    List<RepaymentChangeRequest> findByContract(@Param("contract") Contract contract);

    void update(@Param("changeRequest") RepaymentChangeRequest repaymentChangeRequest);

    void lock(@Param("changeRequest") RepaymentChangeRequest repaymentChangeRequest);

    List<PrepaymentChangeRequest> findAll();

    PrepaymentChangeRequest findById(long id);

    List<PrepaymentChangeRequest> findByStatus(@Param("status") RepaymentChangeRequest.Status status, @Param("range") QueryRange queryRange);

    long countByStatus(@Param("status") RepaymentChangeRequest.Status status);
}
