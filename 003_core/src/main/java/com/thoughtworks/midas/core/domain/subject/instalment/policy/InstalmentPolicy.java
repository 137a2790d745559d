/*
 * Defines an instalment scheme: from an effect date and an amount it yields one Plan per
 * instalment. It also exposes the instalment count, the due-date scheduler and the annual rate.
 */
package com.thoughtworks.midas.core.domain.subject.instalment.policy;

import com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.joda.money.Money;

public interface InstalmentPolicy {
    int getNumberOfInstalments();

    List<Plan> generatePlans(Date effectDate, Money subjectAmount);

    SettlementPlanBuilder.Scheduler getScheduler();

    BigDecimal getAnnualRate();
}
