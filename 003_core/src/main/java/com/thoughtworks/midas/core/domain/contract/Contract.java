package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.util.Date;
import java.util.List;

/**
 * Declares a contract with a subject, an owner and attached additional contracts, and operations
 * over its repayment plan: granting, requesting and performing prepayment, replacing the plan,
 * reading the current plan and its histories, and handling overdue and payoff.
 */
public interface Contract {
    long getId();

    Subject getSubject();

    Date getEffectDate();

    void grant();

    List<AdditionalContract> getAdditionalContracts();

    AdditionalContract findAdditionalContractById(long id);

    RepaymentChangeRequest requestPrepayment();

    SettlementPlan prepay();

    void changeRepaymentPlan(SettlementPlan settlementPlan);

    User getOwner();

    List<SettlementPlan> getRepaymentPlanHistories();

    SettlementPlan getRepaymentPlan();

    PrepaymentChangeRequest getPrepaymentChangeRequestById(long requestId);

    void overdue();

    void payoff();
}
