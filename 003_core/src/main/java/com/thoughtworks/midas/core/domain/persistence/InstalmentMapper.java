/*
 * MyBatis mapper that updates and locks instalments and account payables, and updates account
 * receivables. It also finds an instalment by id and the settlement plan that instalment belongs
 * to. Payables and receivables are bound under the short keys ap and ar, which the mapped
 * statements must use.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.contract.Instalment;
import com.thoughtworks.midas.core.domain.contract.SettlementPlan;

import org.apache.ibatis.annotations.Param;

public interface InstalmentMapper {
    void updateAccountPayable(@Param("ap") AccountPayable accountPayable);

    void updateAccountReceivable(@Param("ar") AccountReceivable accountReceivable);

    void updateInstalment(@Param("instalment") Instalment instalment);

    void lockAccountPayable(@Param("ap") AccountPayable accountPayable);

    void lockInstalment(@Param("instalment") Instalment instalment);

    Instalment findInstalmentById(@Param("id") long instalmentId);

    SettlementPlan findSettlementPlan(@Param("instalment") Instalment instalment);
}
