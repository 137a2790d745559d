/*
 * Models one investor's share in a loan contract and works out what that investor is owed when the
 * loan is prepaid, paid off or goes overdue. Each settlement method works from the investor's
 * share of instalment principal, the contract subject's daily rate and its JSON config. It records
 * the result as named items on an instalment builder, with the investor's account receiving and
 * either the contract owner or a configured advance party paying. overdue hands each overdue
 * instalment to handleOverdue, which picks the payer by overdue days. unfreeze releases the frozen
 * investment amount through an account operation and keeps the resulting history.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.Item;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;
import com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder.InstalmentBuilder;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.util.JsonHelper;
import com.thoughtworks.midas.core.util.MoneyHelper;
import com.thoughtworks.midas.core.util.ParserHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.money.Money;

import static com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder.InstalmentBuilder.ItemsBuilder.items;

public class InvestmentContract implements AdditionalContract {
    @Inject
    ContractMapper contractMapper;
    @Inject
    private UserRepository userRepository;
    private long id;
    private Date effectDate;
    private InvestmentRequest investmentRequest;
    /**
     * Null until unfreeze runs; it then holds the history returned by the account operation.
     */
    private TransactionHistory unfrozenHistory;
    private Contract contract;

    /**
     * Leaves every field at its default, so the two injected fields depend on field injection
     * being performed before use.
     */
    InvestmentContract() {
    }

    public InvestmentContract(
            Contract contract, InvestmentRequest investmentRequest,
            Date effectDate, ContractMapper contractMapper, UserRepository userRepository) {
        this.contract = contract;
        this.investmentRequest = investmentRequest;
        this.effectDate = effectDate;
        this.contractMapper = contractMapper;
        this.userRepository = userRepository;
    }

    public InvestmentRequest getInvestmentRequest() {
        return investmentRequest;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Date getEffectDate() {
        return effectDate;
    }

    @Override
    public Contract getContract() {
        return contract;
    }

    @Override
    public void prepayment(List<Instalment> pendingInstalments, InstalmentBuilder instalment) {
        // Prepayment settles the whole remaining principal at once, plus interest for the current
        // period and a compensation fee, all paid by the contract owner to the investor.
        Money remainPrincipal = getRemainPrincipal(pendingInstalments);
        Money currentInstalmentInterest = getCurrentInstalmentInterest(remainPrincipal);
        Money prepayPenalty = getPrepayPenalty(remainPrincipal);
        instalment.receiveAmountFromAccount(getParty().getAccount(), getContract().getOwner().getAccount(), Arrays.asList(
                new Item(remainPrincipal, "PRINCIPAL"),
                new Item(currentInstalmentInterest, "INTEREST"),
                new Item(prepayPenalty, "PREPAY_COMPENSATION_FEE")));
    }

    /**
     * The fee equals the configured number of penalty days of daily interest. For example, a
     * remaining principal of 10000, 3 penalty days and a daily rate of 0.0005 give 10000 × 0.0015
     * = 15.00.
     */
    private Money getPrepayPenalty(Money remainPrincipal) {
        Map config = JsonHelper.parseJson(getContract().getSubject().getConfig());
        BigDecimal prepaymentPenaltyDays = ParserHelper.parseBigDecimal(config.get("prepaymentPenaltyDays"));
        return remainPrincipal.multipliedBy(prepaymentPenaltyDays.multiply(contract.getSubject().getDailyRate()), RoundingMode.HALF_EVEN);
    }

    /**
     * Interest accrues on the remaining principal for the days the current instalment has run. For
     * example, 10000 at 0.0005 per day for 30 days gives 150.00.
     */
    private Money getCurrentInstalmentInterest(Money remainPrincipal) {
        Instalment currentInstalment = contract.getRepaymentPlan().getCurrentInstalment();
        return remainPrincipal.multipliedBy(contract.getSubject().getDailyRate()
                .multiply(new BigDecimal(currentInstalment.getEffectedDays())), RoundingMode.HALF_EVEN);
    }

    /**
     * Sums only the principal that each instalment attributes to this contract, starting from
     * zero, so an empty list yields zero.
     */
    private Money getRemainPrincipal(List<Instalment> pendingInstalments) {
        return pendingInstalments.stream().map(ins -> ins.getPrincipalByAdditionalContract(this)).reduce(
                MoneyHelper.rmb(0.0), Money::plus);
    }

    @Override
    public User getParty() {
        return investmentRequest.getInvestor();
    }

    @Override
    public void overdue(SettlementPlan repaymentPlan, SettlementPlanBuilder overduePlanBuilder) {
        List<Instalment> overdueInstalments = repaymentPlan.getOverdueInstalments();
        for (Instalment overdueInstalment : overdueInstalments) {
            handleOverdue(overdueInstalment, overduePlanBuilder, repaymentPlan);
        }
    }

    @Override
    public void payoff(SettlementPlan settlementPlan, InstalmentBuilder instalment) {
        Map config = JsonHelper.parseJson(getContract().getSubject().getConfig());
        BigDecimal penaltyRate = ParserHelper.parseBigDecimal(config.get("overduePenaltyRate"));
        Money total = getRemainPrincipal(settlementPlan.getUnsettledInstalments());
        Instalment currentInstalment = contract.getRepaymentPlan().getCurrentInstalment();
        BigDecimal effectedDays = ParserHelper.parseBigDecimal(currentInstalment.getEffectedDays());
        BigDecimal dailyRate = contract.getSubject().getDailyRate();
        // The amount is rounded after each multiplication, not once at the end. For example, with
        // a total of 1234.56 and a daily rate of 0.0003, the first step gives 0.37 and 30 days
        // then give 11.10, whereas a single product would round to 11.11.
        Money interestAmount = total.multipliedBy(dailyRate, RoundingMode.HALF_EVEN).multipliedBy(effectedDays, RoundingMode.HALF_EVEN);
        Instalment previousInstalment = contract.getRepaymentPlan().getPreviousInstalment(currentInstalment);
        Money penaltyAmount = MoneyHelper.rmb(0.0);
        Money previousInterest = MoneyHelper.rmb(0.0);
        // Penalty and the previous period's interest are charged only when the previous instalment
        // was not already covered by an advance. Otherwise both stay at zero.
        if (!previousInstalment.isAdvanced()) {
            penaltyAmount = total.multipliedBy(penaltyRate.multiply(effectedDays), RoundingMode.HALF_EVEN);
            previousInterest = previousInstalment.getInvestInterestInInstalment(this);
        }
        String overdueAdvanceParty = config.get("overdueAdvanceParty").toString();
        // On payoff the configured advance party, not the contract owner, pays the investor.
        instalment.receiveAmountFromAccount(
                getParty().getAccount(),
                userRepository.findByUsername
                        (overdueAdvanceParty).getAccount(),
                items()
                        .addItem("PRINCIPAL", total)
                        .addItem("ADVANCED_INTEREST", interestAmount)
                        .addItem("PENALTY", penaltyAmount)
                        .addItem("INTEREST", previousInterest).build());
    }

    public void unfreeze() {
        unfrozenHistory = getParty().getAccount().execute(new GrantUnfrozen());
    }

    /**
     * Runs inside the investor's account through its cashier and unfreezes exactly the amount of
     * the investment request.
     */
    class GrantUnfrozen implements Account.Operation<TransactionHistory> {
        @Override
        public TransactionHistory execute(Account.Cashier cashier) {
            Money amount = getInvestmentRequest().getInvestmentAmount();
            return cashier.unfreeze(amount);
        }
    }

    /**
     * The penalty is charged on the investor's principal still outstanding before this instalment,
     * which is why the remaining principal is taken after instalment number minus one. For
     * example, 5000 outstanding at a rate of 0.0005 for 10 overdue days gives 5000 × 0.005 =
     * 25.00.
     */
    List<Item> generateItems(Instalment overdueInstalment, BigDecimal overduePenalty, SettlementPlan repaymentPlan) {
        Money investPrincipalInInstalment = overdueInstalment.getInvestPrincipalInInstalment(this);
        Money investInterestInInstalment = overdueInstalment.getInvestInterestInInstalment(this);
        Money remainingPrincipal = repaymentPlan.getRemainInvestPrincipalAfterInstalment(this, overdueInstalment.getInstalmentNumber() - 1);
        Money penaltyFee = remainingPrincipal.multipliedBy(overduePenalty.multiply(new BigDecimal(overdueInstalment.getOverdueDays())), RoundingMode.HALF_EVEN);
        return items().addItem("PRINCIPAL", investPrincipalInInstalment).addItem("INTEREST", investInterestInInstalment).addItem("PENALTY", penaltyFee).build();
    }

    public void handleOverdue(Instalment overdueInstalment, SettlementPlanBuilder settlementPlanBuilder, SettlementPlan repaymentPlan) {
        Map config = JsonHelper.parseJson(getContract().getSubject().getConfig());
        BigDecimal penaltyRate = ParserHelper.parseBigDecimal(config.get("overduePenaltyRate"));
        // The cast needs the parsed config value to be an Integer; any other boxed type makes it
        // throw a ClassCastException.
        int advanceDays = (int) config.get("overdueAdvanceDays");
        String advanceParty = (String) config.get("overdueAdvanceParty");
        // The advance party is looked up on every call, whichever branch is then taken. With
        // overdueAdvanceDays set to 30, an instalment that is exactly 30 days overdue already goes
        // to this account.
        Account risk = userRepository.findByUsername(advanceParty).getAccount();
        // Once overdue long enough, the advance party's account pays instead of the contract owner
        if (overdueInstalment.getOverdueDays() >= advanceDays) {
            settlementPlanBuilder
                    .instalment(overdueInstalment.getInstalmentNumber())
                    .receiveAmountFromAccount(getParty().getAccount(), risk, generateItems(overdueInstalment, penaltyRate, repaymentPlan));
        } else {
            settlementPlanBuilder
                    .instalment(overdueInstalment.getInstalmentNumber())
                    .receiveAmountFromAccount(getParty().getAccount(), getContract().getOwner().getAccount(), generateItems(overdueInstalment, penaltyRate, repaymentPlan));
        }
    }
}
