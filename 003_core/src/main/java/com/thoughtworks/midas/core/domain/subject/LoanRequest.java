/*
 * The loan Subject: it takes investments until its amount is fully covered, then is signed into a
 * LoanContract. Each state-changing method first locks the row through SubjectMapper and then
 * calls refresh, so status checks and amount checks use stored values, not stale ones. Status
 * moves NEW to FUNDING (shelf), then to FUNDED once current investment equals the amount, then to
 * SIGNED (sign); FUNDING can instead go to FAIL. Every status change and every change to the
 * invested amount is written to the mapper straight away.
 */
package com.thoughtworks.midas.core.domain.subject;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.LoanContract;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.domain.persistence.InvestmentRequestMapper;
import com.thoughtworks.midas.core.domain.persistence.RepaymentChangeRequestMapper;
import com.thoughtworks.midas.core.domain.persistence.SubjectMapper;
import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.subject.agreement.SubjectAgreement;
import com.thoughtworks.midas.core.domain.subject.exception.InvalidSubjectStatusException;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.InstalmentPolicy;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.util.MoneyHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.Money;

public class LoanRequest implements Subject {
    /**
     * Day count behind getDailyRate; the annual rate is divided by 360, not by the calendar length
     * of the year.
     */
    public static final int DAYS_PER_YEAR = 360;
    @Inject private SubjectMapper subjectMapper;
    @Inject private InvestmentRequestMapper investmentRequestMapper;
    @Inject private ContractMapper contractMapper;
    @Inject private AccountMapper accountMapper;
    @Inject private RepaymentChangeRequestMapper repaymentChangeRequestMapper;
    @Inject private UserRepository userRepository;
    @Inject private InstalmentMapper instalmentMapper;
    @Inject private FactoryRepository factoryRepository;

    long id;
    Date createdAt;

    private User owner;
    private Money amount;
    /**
     * Running total of accepted investments; starts at zero RMB and is replaced from storage on
     * every refresh.
     */
    private Money currentInvestmentAmount = MoneyHelper.rmb(0.0);
    private InvestmentPolicy investmentPolicy;
    private InstalmentPolicy instalmentPolicy;
    private List<SubjectAgreement> agreements;
    /**
     * Holds only requests created through investBy on this instance. refresh does not reload it,
     * and both funded and fail iterate this list alone.
     */
    private List<InvestmentRequest> investmentRequests = new ArrayList<>();
    private Status status;
    private String title;
    private LoaneeInformation loaneeInformation;
    private String overduePolicy;
    private String config;

    LoanRequest() {
    }

    public LoanRequest(User owner, Money amount, String overduePolicy, InvestmentPolicy investmentPolicy, InstalmentPolicy instalmentPolicy, List<SubjectAgreement> agreements, String title, LoaneeInformation loaneeInformation, String config) {
        this.owner = owner;
        this.amount = amount;
        this.overduePolicy = overduePolicy;
        this.investmentPolicy = investmentPolicy;
        this.instalmentPolicy = instalmentPolicy;
        this.agreements = agreements;
        this.config = config;
        this.status = Status.NEW;
        this.title = title;
        this.loaneeInformation = loaneeInformation;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public Money getAmount() {
        return amount;
    }

    @Override
    public InvestmentPolicy getInvestmentPolicy() {
        return investmentPolicy;
    }

    @Override
    public InstalmentPolicy getInstalmentPolicy() {
        return instalmentPolicy;
    }

    @Override
    public List<SubjectAgreement> getAgreements() {
        return agreements;
    }

    @Override
    public InvestmentRequest investBy(User investor, Money investAmount) {
        subjectMapper.lock(this);
        refresh();

        ensureIsFunding();
        investmentPolicy.ensureInvestmentRequestValid(this, investAmount);

        TransactionHistory frozenHistory = investor.getAccount().execute(new InvestmentFrozen(investAmount));

        InvestmentRequest investmentRequest = new InvestmentRequest(this, investor, investAmount, frozenHistory, investmentRequestMapper, contractMapper, userRepository);
        investmentRequestMapper.save(investmentRequest);
        investmentRequestMapper.saveStatus(investmentRequest);

        investmentRequests.add(investmentRequest);
        updateCurrentInvestmentAmount(investmentRequest);

        return investmentRequest;
    }

    @Override
    public Contract sign() {
        subjectMapper.lock(this);
        refresh();
        ensureIsFunded();
        updateSubjectStatus(Subject.Status.SIGNED);

        Contract loanContract = new LoanContract(this, contractMapper, repaymentChangeRequestMapper, accountMapper, instalmentMapper, userRepository, factoryRepository);
        loanContract.grant();

        return loanContract;
    }

    @Override
    public Subject shelf() {
        subjectMapper.lock(this);
        refresh();
        ensureIsNew();
        updateSubjectStatus(Status.FUNDING);
        return this;
    }

    @Override
    public void fail() {
        subjectMapper.lock(this);
        refresh();
        ensureIsFunding();
        updateSubjectStatus(Status.FAIL);
        investmentRequests.stream().forEach(InvestmentRequest::fail);
    }

    @Override
    public String getOverduePolicy() {
        return overduePolicy;
    }

    @Override
    public String getConfig() {
        return config;
    }

    private void updateCurrentInvestmentAmount(InvestmentRequest investmentRequest) {
        currentInvestmentAmount = currentInvestmentAmount.plus(investmentRequest.getInvestmentAmount());
        subjectMapper.updateCurrentInvestmentAmount(this);

        // Exact equality only; the policy's checks are meant to keep the total from passing the
        // amount, so hitting it exactly is what triggers FUNDED.
        if (currentInvestmentAmount.equals(amount)) {
            funded();
        }
    }

    private void funded() {
        updateSubjectStatus(Status.FUNDED);
        investmentRequests.stream().forEach(InvestmentRequest::funded);
    }

    @Override
    public List<InvestmentRequest> getInvestmentRequests() {
        return investmentRequests;
    }

    @Override
    public Money getCurrentInvestmentAmount() {
        return currentInvestmentAmount;
    }

    private void refresh() {
        // Copies just createdAt, status and the invested total from the stored row; every other
        // field keeps its in-memory value.
        LoanRequest loanRequest = (LoanRequest) subjectMapper.findSubject(owner, this.id);
        this.createdAt = loanRequest.createdAt;
        this.status = loanRequest.status;
        this.currentInvestmentAmount = loanRequest.currentInvestmentAmount;
    }

    @Override
    public Money getRemainingAmount() {
        // Amount still open to investment. For example, 10000 minus 9500 invested leaves 500.
        return this.getAmount().minus(this.getCurrentInvestmentAmount());
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<StatusHistory> getStatusHistories() {
        return subjectMapper.findStatusHistories(this);
    }

    private void ensureIsNew() {
        if (Status.NEW != status) {
            throw new InvalidSubjectStatusException();
        }
    }

    private void ensureIsFunding() {
        if (Status.FUNDING != status) {
            throw new InvalidSubjectStatusException();
        }
    }

    private void ensureIsFunded() {
        if (Status.FUNDED != status) {
            throw new InvalidSubjectStatusException();
        }
    }

    private void updateSubjectStatus(Status status) {
        this.status = status;
        subjectMapper.updateStatus(this);
    }

    public String getTitle() {
        return title;
    }

    public LoaneeInformation getLoaneeInformation() {
        return loaneeInformation;
    }

    @Override
    public BigDecimal getDailyRate() {
        // Annual rate divided by 360, kept to six decimals with HALF_EVEN rounding. An annual rate
        // of 0.12 gives 0.000333.
        return getInstalmentPolicy().getAnnualRate().divide(BigDecimal.valueOf(DAYS_PER_YEAR), 6, RoundingMode.HALF_EVEN);
    }

    /**
     * Operation run through the investor's Account.execute; it freezes the given amount with the
     * cashier and returns the resulting history.
     */
    private class InvestmentFrozen implements Account.Operation<TransactionHistory> {
        private Money investmentAmount;

        public InvestmentFrozen(Money investmentAmount) {
            this.investmentAmount = investmentAmount;
        }

        @Override
        public TransactionHistory execute(Account.Cashier cashier) {
            return cashier.freeze(investmentAmount);
        }
    }
}
