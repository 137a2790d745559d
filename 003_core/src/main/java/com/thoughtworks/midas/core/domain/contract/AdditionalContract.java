package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.user.User;

import java.util.Date;
import java.util.List;

/**
 * Declares a contract attached to a main Contract and a party User, with hooks for prepayment,
 * overdue and payoff that receive settlement plans, pending instalments or builders to adjust.
 */
public interface AdditionalContract {
    long getId();

    Date getEffectDate();

    Contract getContract();

    void prepayment(List<Instalment> pendingInstalments, SettlementPlanBuilder.InstalmentBuilder instalment);

    User getParty();

    void overdue(SettlementPlan settlementPlan, SettlementPlanBuilder settlementPlanBuilder);

    void payoff(SettlementPlan settlementPlan, SettlementPlanBuilder.InstalmentBuilder last);
}
