/*
 * One investor's stake in a subject, from funds frozen at creation through FUNDED, FAIL or SIGNED.
 * Every status change is written through InvestmentRequestMapper at once. Failing unfreezes the
 * investor's money and records the resulting history. Signing adds collection, optional profit-fee
 * and grant entries to the given SettlementPlanBuilders and returns an InvestmentContract.
 * Profit-fee settings come from the subject's JSON config string, which is parsed again each time
 * they are read.
 */
package com.thoughtworks.midas.core.domain.subject;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.Item;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;
import com.thoughtworks.midas.core.domain.contract.InvestmentContract;
import com.thoughtworks.midas.core.domain.contract.LoanContract;
import com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.InvestmentRequestMapper;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.Plan;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.util.JsonHelper;
import com.thoughtworks.midas.core.util.ParserHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.money.Money;

public class InvestmentRequest {
    @Inject private InvestmentRequestMapper investmentRequestMapper;
    @Inject private ContractMapper contractMapper;
    @Inject UserRepository userRepository;

    long id;
    Date createdAt;

    private Subject subject;
    private User investor;
    private Money investmentAmount;
    private TransactionHistory frozenHistory;
    private TransactionHistory failHistory;

    private Status status;

    InvestmentRequest() {
    }

    /**
     * Mappers and the user repository are passed in because an object built this way is not
     * injected. A new request starts in FUNDING, and the caller supplies the history of the funds
     * already frozen.
     */
    public InvestmentRequest(Subject subject, User investor, Money investmentAmount, TransactionHistory frozenHistory, InvestmentRequestMapper investmentRequestMapper, ContractMapper contractMapper, UserRepository userRepository) {
        this.subject = subject;
        this.investor = investor;
        this.investmentAmount = investmentAmount;
        this.frozenHistory = frozenHistory;
        this.investmentRequestMapper = investmentRequestMapper;
        this.contractMapper = contractMapper;
        this.userRepository = userRepository;
        this.status = Status.FUNDING;
    }

    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Subject getSubject() {
        return subject;
    }

    public Money getInvestmentAmount() {
        return investmentAmount;
    }

    public TransactionHistory getFrozenHistory() {
        return frozenHistory;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Queries the mapper on each call; the result is not cached.
     */
    public List<StatusHistory> getStatusHistories() {
        return investmentRequestMapper.findStatusHistories(this);
    }

    public void funded() {
        updateStatus(Status.FUNDED);
    }

    /**
     * Persists FAIL before unfreezing. The unfreeze history must be set before saveFailHistory
     * runs, since that call saves this object with its failHistory.
     */
    public void fail() {
        updateStatus(Status.FAIL);
        failHistory = investor.getAccount().execute(cashier -> cashier.unfreeze(investmentAmount));
        investmentRequestMapper.saveFailHistory(this);
    }

    /**
     * Writes the new status through the mapper immediately, so the in-memory and stored status
     * move together.
     */
    private void updateStatus(Status status) {
        this.status = status;
        investmentRequestMapper.updateStatus(this);
    }

    public User getInvestor() {
        return investor;
    }

    public TransactionHistory getFailHistory() {
        return failHistory;
    }

    /**
     * Steps run in this order: mark SIGNED, then add principal and interest per instalment, then
     * any profit fee, then the grant. All entries go into the builders supplied by the caller.
     */
    public InvestmentContract sign(LoanContract loanContract, Date effectDate, SettlementPlanBuilder settlementPlanBuilder, SettlementPlanBuilder grantPlanBuilder) {
        updateStatus(Status.SIGNED);
        handleCollection(loanContract, effectDate, settlementPlanBuilder);
        handleProfitFee(effectDate, settlementPlanBuilder);
        handleGrant(loanContract, grantPlanBuilder);

        return new InvestmentContract(loanContract, this, effectDate, contractMapper, userRepository);
    }

    public void handleGrant(LoanContract loanContract, SettlementPlanBuilder grantPlanBuilder) {
        // One GRANT item for the full investment amount on instalment 1. It passes the loan
        // owner's account first and the investor's second, the reverse of handleCollection.
        grantPlanBuilder.instalment(1)
                .receiveAmountFromAccount(
                        loanContract.getOwner().getAccount(),
                        investor.getAccount(),
                        Arrays.asList(new Item(investmentAmount, "GRANT")));
    }

    public void handleProfitFee(Date effectDate, SettlementPlanBuilder settlementPlanBuilder) {
        // Nothing is added unless the config has both a fee rate and a beneficiary username.
        if (shouldPayProfitFee()) {
            // Plans come from the same policy, effect date and amount as in handleCollection, so
            // the fee entries line up with the same instalment numbers.
            List<Plan> plans = subject.getInstalmentPolicy().generatePlans(effectDate, investmentAmount);
            plans
                    .stream()
                    .forEach(p -> settlementPlanBuilder
                            .instalment(p.getInstalmentNumber())
                            .receiveAmountFromAccount(
                                    getBeneficiaryAccount(),
                                    investor.getAccount(),
                                    SettlementPlanBuilder.InstalmentBuilder.ItemsBuilder
                                            .items()
                                            .addItem("PROFIT_FEE", calculateProfitFee(p))
                                            .build()));
        }

    }

    private Money calculateProfitFee(Plan plan) {
        // The fee is each plan's interest times the configured rate, with HALF_EVEN rounding to
        // the money's scale. At two decimals, interest 12.35 at a rate of 0.1 gives 1.235, which
        // becomes 1.24.
        return plan.getInterest().multipliedBy(getInvestProfitFeeRate(), RoundingMode.HALF_EVEN);
    }

    private boolean shouldPayProfitFee() {
        Map config = JsonHelper.parseJson(subject.getConfig());
        return config.containsKey("investProfitFeeRate") && config.containsKey("investProfitFeeBeneficiaryParty");
    }

    private BigDecimal getInvestProfitFeeRate() {
        Map config = JsonHelper.parseJson(subject.getConfig());
        return ParserHelper.parseBigDecimal(config.get("investProfitFeeRate"));
    }

    private Account getBeneficiaryAccount() {
        Map config = JsonHelper.parseJson(subject.getConfig());
        // The beneficiary is named by username in the config and resolved to that user's account
        // at sign time.
        return userRepository.findByUsername((String) config.get("investProfitFeeBeneficiaryParty")).getAccount();
    }

    public void handleCollection(LoanContract loanContract, Date effectDate, SettlementPlanBuilder settlementPlanBuilder) {
        List<Plan> plans = subject.getInstalmentPolicy().generatePlans(effectDate, getInvestmentAmount());
        // For each plan, one entry with PRINCIPAL and INTEREST items is added under that plan's
        // instalment number, passing the investor's account first and the loan owner's second.
        plans
                .stream()
                .forEach(p -> settlementPlanBuilder
                        .instalment(p.getInstalmentNumber())
                        .receiveAmountFromAccount(
                                investor.getAccount(),
                                loanContract.getOwner().getAccount(),
                                SettlementPlanBuilder.InstalmentBuilder.ItemsBuilder
                                        .items()
                                        .addItem("PRINCIPAL", p.getPrincipal())
                                        .addItem("INTEREST", p.getInterest())
                                        .build()));

    }

    /**
     * Set as follows: FUNDING by the public constructor, FUNDED by funded(), FAIL by fail(),
     * SIGNED by sign().
     */
    public enum Status {
        FUNDING, FUNDED, FAIL, SIGNED
    }

    /**
     * Has no setters; values are filled in by findStatusHistories.
     */
    public static class StatusHistory {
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
