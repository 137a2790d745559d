/*
 * Defines an agreement that signs a contract for a subject from an effect date, using separate
 * builders for the repayment and grant settlement plans. It returns the resulting additional
 * contract and exposes its subject and party.
 */
package com.thoughtworks.midas.core.domain.subject.agreement;

import com.thoughtworks.midas.core.domain.contract.AdditionalContract;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.util.Date;

public interface SubjectAgreement {

    AdditionalContract sign(Contract contract, Subject subject, Date effectDate, SettlementPlanBuilder repaymentPlanBuilder, SettlementPlanBuilder grantPlanBuilder);

    Subject getSubject();

    User getParty();

}
