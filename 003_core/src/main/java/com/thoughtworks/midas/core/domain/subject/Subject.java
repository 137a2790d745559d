/*
 * Contract for an investable subject: amounts and rates, its investment and instalment policies,
 * its investment requests, and the lifecycle operations investBy, shelf, sign and fail, with a
 * status enum and a read-only status-history record.
 */
package com.thoughtworks.midas.core.domain.subject;

import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.subject.agreement.SubjectAgreement;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.InstalmentPolicy;
import com.thoughtworks.midas.core.domain.user.User;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.joda.money.Money;

public interface Subject {
    long getId();

    Money getAmount();

    Money getRemainingAmount();

    BigDecimal getDailyRate();

    Money getCurrentInvestmentAmount();

    List<SubjectAgreement> getAgreements();

    List<InvestmentRequest> getInvestmentRequests();

    InvestmentPolicy getInvestmentPolicy();

    InstalmentPolicy getInstalmentPolicy();

    Date getCreatedAt();

    User getOwner();

    InvestmentRequest investBy(User investor, Money amount);

    Contract sign();

    Subject shelf();

    void fail();

    String getOverduePolicy();

    String getConfig();

    Status getStatus();

    /**
     * In LoanRequest, the flow is NEW to FUNDING through shelf, FUNDING to FUNDED once fully
     * invested, and FUNDED to SIGNED through sign; fail moves FUNDING to FAIL.
     */
    enum Status {
        NEW, FUNDING, FUNDED, FAIL, SIGNED
    }

    /**
     * Has no setters here; instances come back from a status-history query.
     */
    class StatusHistory {
        private long id;
        private Date createdAt;
        private Status status;

        public long getId() {
            return id;
        }

        public Date getCreatedAt() {
            return createdAt;
        }

        public Status getStatus() {
            return status;
        }
    }
}
