/*
 * Signs a loan from a LoanRequest and later reshapes its repayment schedule. The constructor saves
 * the contract and opens two SettlementPlanBuilders, one for repayment and a one-instalment
 * builder for the grant. It lets every investment request and agreement sign against both
 * builders, adds TAIL items to even out interest, then builds and stores both plans. Prepay,
 * overdue and payoff follow one pattern: seed a new builder with instalments that stay as they
 * are, let each additional contract add its part, add the borrower's own items, then build.
 * Overdue and payoff then swap in the new plan through changeRepaymentPlan. Limits and rates come
 * from the loan request's JSON config.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.Item;
import com.thoughtworks.midas.core.domain.contract.exception.InvalidLoanContractStatusException;
import com.thoughtworks.midas.core.domain.contract.exception.InvalidRepaymentPlanStatusException;
import com.thoughtworks.midas.core.domain.contract.exception.PrepaymentChangeRequestException;
import com.thoughtworks.midas.core.domain.exception.MidasEntityNotFoundException;
import com.thoughtworks.midas.core.domain.exception.MidasParseRequestException;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.domain.persistence.RepaymentChangeRequestMapper;
import com.thoughtworks.midas.core.domain.persistence.script.Factory;
import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.subject.LoanRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.InstalmentPolicy;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.Plan;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.util.DateHelper;
import com.thoughtworks.midas.core.util.JsonHelper;
import com.thoughtworks.midas.core.util.MoneyHelper;
import com.thoughtworks.midas.core.util.ParserHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.joda.money.Money;

public class LoanContract implements Contract {
    /**
     * The package-private constructor assigns none of these, so on that path the fields depend on
     * injection; the public constructor assigns them directly.
     */
    @Inject
    private ContractMapper contractMapper;
    @Inject
    private RepaymentChangeRequestMapper repaymentChangeRequestMapper;
    @Inject
    private AccountMapper accountMapper;
    @Inject
    private UserRepository userRepository;
    @Inject
    private FactoryRepository factoryRepository;
    @Inject
    private InstalmentMapper instalmentMapper;
    /**
     * id is never assigned in this class; getId only returns whatever value it holds, 0 by
     * default.
     */
    private long id;
    private Date effectDate;
    private LoanRequest loanRequest;
    private List<AdditionalContract> additionalContracts;
    /**
     * repaymentPlan is replaced only through saveCurrentRepaymentPlan; grantPlan is set once in
     * the constructor and is never replaced.
     */
    private SettlementPlan repaymentPlan;
    private SettlementPlan grantPlan;

    /**
     * Leaves every field null, including the plans and additionalContracts, so the other methods
     * are usable only once something else fills them.
     */
    LoanContract() {
    }

    public LoanContract(LoanRequest loanRequest, ContractMapper contractMapper, RepaymentChangeRequestMapper repaymentChangeRequestMapper, AccountMapper accountMapper, InstalmentMapper instalmentMapper, UserRepository userRepository, FactoryRepository factoryRepository) {
        this.loanRequest = loanRequest;
        this.contractMapper = contractMapper;
        this.repaymentChangeRequestMapper = repaymentChangeRequestMapper;
        this.accountMapper = accountMapper;
        this.instalmentMapper = instalmentMapper;
        this.userRepository = userRepository;
        this.factoryRepository = factoryRepository;
        // effectDate must be set before the builders exist, because signing, tail handling and the
        // plan generators all schedule from it.
        this.effectDate = DateHelper.now();
        // The contract is saved before any builder or additional contract is handed this
        // reference.
        contractMapper.save(this);
        SettlementPlanBuilder repaymentPlanBuilder = new SettlementPlanBuilder(this, loanRequest.getOwner().getAccount(), loanRequest.getInstalmentPolicy().getNumberOfInstalments(), loanRequest.getInstalmentPolicy().getScheduler(), instalmentMapper, contractMapper, accountMapper, userRepository);
        // The grant builder has exactly one instalment, and GrantScheduler puts it on effectDate
        // whatever the instalment number.
        SettlementPlanBuilder grantPlanBuilder = new SettlementPlanBuilder(this, loanRequest.getOwner().getAccount(), 1, new GrantScheduler(), instalmentMapper, contractMapper, accountMapper, userRepository);
        // Investment contracts are signed first, then agreements; both groups write into the same
        // two builders, so the built plans combine all their contributions.
        this.additionalContracts = new ArrayList<AdditionalContract>() {{
            addAll(signInvestmentContracts(repaymentPlanBuilder, grantPlanBuilder));
            addAll(signAllAdditionalContracts(repaymentPlanBuilder, grantPlanBuilder));
        }};
        // Tail items run after signing, so they are added to the same repayment builder after the
        // investors' and agreements' entries.
        handleTail(loanRequest, repaymentPlanBuilder);
        // Additional contracts are persisted only after the full list exists, one call per
        // contract.
        additionalContracts.forEach(ac -> contractMapper.saveAdditionalContract(this, ac));
        saveGrantPlan(grantPlanBuilder.build());
        // Both plans are built only now, after every signer and the tail step have added items, so
        // builder calls placed after this point would not reach the stored plans.
        saveCurrentRepaymentPlan(repaymentPlanBuilder.build());
    }

    /**
     * For each instalment, the borrower's scheduled interest is compared with the sum of the
     * investors' scheduled interest from the same policy and effect date. Any gap becomes a TAIL
     * item on the repayment builder.
     */
    private void handleTail(LoanRequest loanRequest, SettlementPlanBuilder settlementPlanBuilder) {
        InstalmentPolicy instalmentPolicy = loanRequest.getInstalmentPolicy();
        List<Plan> repaymentPlan = instalmentPolicy.generatePlans(effectDate, loanRequest.getAmount());
        List<List<Plan>> collectPlans = loanRequest.getInvestmentRequests().stream()
                .map(InvestmentRequest::getInvestmentAmount)
                .map(ia -> instalmentPolicy.generatePlans(effectDate, ia))
                .collect(Collectors.toList());

        // The loop is 1-based while the plan lists are 0-based, so every generated list needs at
        // least getNumberOfInstalments() entries.
        for (int instalmentNumber = 1; instalmentNumber <= loanRequest.getInstalmentPolicy().getNumberOfInstalments(); instalmentNumber++) {
            final int finalInstalmentNumber = instalmentNumber;
            Money amountLeftAfterPaid = calculateTailDifference(repaymentPlan.get(instalmentNumber - 1),
                    collectPlans.stream().map(cp -> cp.get(finalInstalmentNumber - 1)).collect(Collectors.toList()));
            // Example: borrower interest 100.00 and investor interest 60.00 and 39.99 give 0.01.
            // That is positive, so the tail user's account is passed first and the owner's second.
            // A negative gap swaps the two accounts and uses the absolute value. A zero gap adds
            // nothing.
            if (amountLeftAfterPaid.isPositive()) {
                settlementPlanBuilder.instalment(instalmentNumber)
                        .receiveAmountFromAccount(userRepository.findByUsername("tail").getAccount(),
                                loanRequest.getOwner().getAccount(),
                                Arrays.asList(new Item(amountLeftAfterPaid, "TAIL")));
            } else if (amountLeftAfterPaid.isNegative()) {
                settlementPlanBuilder.instalment(instalmentNumber)
                        .receiveAmountFromAccount(loanRequest.getOwner().getAccount(),
                                userRepository.findByUsername("tail").getAccount(),
                                Arrays.asList(new Item(amountLeftAfterPaid.abs(), "TAIL")));
            }
        }
    }

    /**
     * Returns the borrower plan's interest minus the total investor interest. The sum starts at
     * rmb 0.0, so with no investors the whole borrower interest comes back.
     */
    private Money calculateTailDifference(Plan repaymentPlan, List<Plan> collectionPlans) {
        return repaymentPlan.getInterest()
                .minus(collectionPlans.stream()
                        .map(Plan::getInterest)
                        .reduce(MoneyHelper.rmb(0.0), Money::plus));
    }

    /**
     * Each InvestmentRequest signs itself against both builders; the result keeps the order of the
     * requests.
     */
    private List<AdditionalContract> signInvestmentContracts(SettlementPlanBuilder settlementPlanBuilder, SettlementPlanBuilder grantPlanBuilder) {
        return loanRequest.getInvestmentRequests().stream()
                .map(ir -> ir.sign(this, effectDate, settlementPlanBuilder, grantPlanBuilder))
                .collect(Collectors.toList());
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Subject getSubject() {
        return loanRequest;
    }

    @Override
    public Date getEffectDate() {
        return effectDate;
    }

    @Override
    public void grant() {
        // The lock comes first, then investment contracts are unfrozen, then the grant plan's next
        // instalment is settled.
        contractMapper.lockContract(this);
        getInvestmentContracts().forEach(InvestmentContract::unfreeze);
        grantPlan.settleNextInstalment();
    }

    @Override
    public List<AdditionalContract> getAdditionalContracts() {
        return additionalContracts;
    }

    @Override
    public AdditionalContract findAdditionalContractById(long id) {
        // The first contract with a matching id wins; if none matches,
        // MidasEntityNotFoundException is thrown.
        return additionalContracts.stream().filter(ac -> ac.getId() == id).findFirst().orElseThrow(MidasEntityNotFoundException::new);
    }

    /**
     * Filters by runtime type; getAgreementContracts below returns the complementary set.
     */
    public List<InvestmentContract> getInvestmentContracts() {
        return additionalContracts.stream()
                .filter(ac -> ac instanceof InvestmentContract)
                .map(ac -> (InvestmentContract) ac)
                .collect(Collectors.toList());
    }

    @Override
    public RepaymentChangeRequest requestPrepayment() {
        // The lock is taken before both checks, so the status and pending-request checks and the
        // save run under it.
        contractMapper.lockContract(this);
        ensureRepaymentStatusPending();
        ensureNoPrepaymentRequest();
        // The prepayment request is made by a factory looked up by type key, with an empty
        // parameter map and the current repaymentPlan. A MidasParseRequestException from it is
        // rethrown as PrepaymentChangeRequestException.
        Factory changeRequestFactory = factoryRepository.findByType("LOAN_REQUEST_REQUEST_PREPAYMENT_FACTORY");
        RepaymentChangeRequest changeRequest;
        try {
            changeRequest = (RepaymentChangeRequest) changeRequestFactory.create(
                    new HashMap(), this, accountMapper, contractMapper, instalmentMapper, repaymentChangeRequestMapper, userRepository, repaymentPlan);
        } catch (MidasParseRequestException e) {
            throw new PrepaymentChangeRequestException();
        }
        repaymentChangeRequestMapper.save(changeRequest);
        return changeRequest;
    }

    private void ensureNoPrepaymentRequest() {
        // Only requests with status PENDING block a new one; requests in any other status are
        // ignored.
        List<RepaymentChangeRequest> pendingChangeRequest = repaymentChangeRequestMapper.findByContract(this)
                .stream()
                .filter(r -> r.getStatus() == RepaymentChangeRequest.Status.PENDING)
                .collect(Collectors.toList());
        if (!pendingChangeRequest.isEmpty()) {
            throw new InvalidLoanContractStatusException();
        }
    }

    public void prepayContract(SettlementPlanBuilder.InstalmentBuilder instalmentBuilder) {
        // The owner is charged the prepayment penalty plus the current instalment's interest as
        // one amount, given with the two item names PREPAY_COMPENSATION_FEE and INTEREST.
        instalmentBuilder.shouldAccountPayAmountForItems(getOwner().getAccount(), getPrepayPenalty().plus(getCurrentInstalmentInterest()), Arrays.asList("PREPAY_COMPENSATION_FEE", "INTEREST"));
    }

    private Money getPrepayPenalty() {
        // Penalty = remaining principal × daily rate × prepaymentPenaltyDays from the config.
        // Example: 10000.00 × 0.0005 × 3 = 15.00, rounded HALF_EVEN.
        BigDecimal prepaymentPenaltyDays = ParserHelper.parseBigDecimal(JsonHelper.parseJson(loanRequest.getConfig()).get("prepaymentPenaltyDays"));
        return getRemainPrincipal().multipliedBy(loanRequest.getDailyRate().multiply(prepaymentPenaltyDays), RoundingMode.HALF_EVEN);
    }

    private Money getCurrentInstalmentInterest() {
        // Interest = remaining principal × daily rate × days elapsed in the current instalment.
        // Example: 10000.00 × 0.0005 × 12 = 60.00.
        int effectedDays = getRepaymentPlan().getCurrentInstalment().getEffectedDays();
        return getRemainPrincipal().multipliedBy(loanRequest.getDailyRate().multiply(new BigDecimal(effectedDays)), RoundingMode.HALF_EVEN);
    }

    private Money getRemainPrincipal() {
        // Sums the principal of every unsettled instalment; if none are left the result is rmb 0.
        return getRepaymentPlan().getUnsettledInstalments().stream().map(Instalment::getPrincipal).reduce(MoneyHelper.rmb(0.0), Money::plus);
    }

    @Override
    public SettlementPlan prepay() {
        // Example: with 3 settled instalments the builder has 4 instalments. Instalments 1–3 are
        // copied as they are, and each additional contract and the owner's charges go into
        // instalment 4. The built plan is returned, not installed.
        SettlementPlanBuilder prepaymentPlanBuilder = getPrepaymentSettlementPlanBuilder();
        getAdditionalContracts().forEach(ac -> ac.prepayment(getUnsettledInstalments(), prepaymentPlanBuilder.instalment(getSettledInstalments().size() + 1)));
        prepayContract(prepaymentPlanBuilder.instalment(getSettledInstalments().size() + 1));
        return prepaymentPlanBuilder.build();
    }

    private SettlementPlanBuilder getPrepaymentSettlementPlanBuilder() {
        List<Instalment> settledInstalments = getSettledInstalments();
        SettlementPlanBuilder prepaymentPlanBuilder = new SettlementPlanBuilder(this, getOwner().getAccount(), settledInstalments.size() + 1, getSubject().getInstalmentPolicy().getScheduler(), instalmentMapper, contractMapper, accountMapper, userRepository);
        // Copying each settled instalment into its own number keeps history intact, so only the
        // new final instalment differs from the current plan.
        getSettledInstalments().forEach(ins -> prepaymentPlanBuilder.instalment(ins.getInstalmentNumber()).instalment(ins));
        return prepaymentPlanBuilder;
    }

    @Override
    public void overdue() {
        // overdue and payoff split on the same limit. With payOffDaysLimit 30, 29 overdue days
        // rebuild the overdue instalments here, while 30 days make this return and payoff take
        // over.
        int payOffDaysLimit = (Integer) JsonHelper.parseJson(loanRequest.getConfig()).get("payOffDaysLimit");
        if (repaymentPlan.getCurrentOverdueDays() >= payOffDaysLimit) {
            return;
        }
        // Additional contracts add their overdue entries before the borrower's items, then the
        // built plan replaces the current one through changeRepaymentPlan.
        SettlementPlanBuilder overduePlanBuilder = getOverduePlanBuilder();
        getAdditionalContracts().forEach(ac -> ac.overdue(repaymentPlan, overduePlanBuilder));
        handleOverdueContract(overduePlanBuilder);
        SettlementPlan newSettlementPlan = overduePlanBuilder.build();
        changeRepaymentPlan(newSettlementPlan);
    }

    @Override
    public void payoff() {
        int payOffDaysLimit = (Integer) JsonHelper.parseJson(loanRequest.getConfig()).get("payOffDaysLimit");
        // Payoff needs the limit reached, at least one unsettled instalment and a current
        // instalment; otherwise nothing changes.
        if (repaymentPlan.getCurrentOverdueDays() < payOffDaysLimit || repaymentPlan.getUnsettledInstalments().isEmpty() || repaymentPlan.getCurrentInstalment() == null) {
            return;
        }
        SettlementPlanBuilder payOffRepaymentPlan = preparePayoffRepaymentPlanBuilder();
        List<Instalment> settleOrPartialInstalments = repaymentPlan.getSettledInstalments();
        // The list holds settled plus partial instalments, so its size + 1 is the number of the
        // single instalment that collects everything remaining.
        settleOrPartialInstalments.addAll(repaymentPlan.getPartialInstalments());
        getAdditionalContracts().forEach(ac -> ac.payoff(repaymentPlan, payOffRepaymentPlan.instalment(settleOrPartialInstalments.size() + 1)));
        handlePayoffContract(payOffRepaymentPlan.instalment(settleOrPartialInstalments.size() + 1));
        SettlementPlan newSettlementPlan = payOffRepaymentPlan.build();
        changeRepaymentPlan(newSettlementPlan);
    }

    private void handlePayoffContract(SettlementPlanBuilder.InstalmentBuilder instalment) {
        // Items charged at payoff: remaining principal, plus advance interest = remaining
        // principal × elapsed days × daily rate. Example: 5000.00 × 10 × 0.0005 = 25.00.
        Map config = JsonHelper.parseJson(loanRequest.getConfig());
        BigDecimal penaltyRate = ParserHelper.parseBigDecimal(config.get("overduePenaltyRate"));
        SettlementPlanBuilder.InstalmentBuilder.ItemsBuilder items = SettlementPlanBuilder.InstalmentBuilder.ItemsBuilder.items();
        Instalment currentInstalment = repaymentPlan.getCurrentInstalment();
        BigDecimal effectedDays = ParserHelper.parseBigDecimal(currentInstalment.getEffectedDays());
        items.addItem("PRINCIPAL", repaymentPlan.getRemainingPrincipal());
        Money interestAmount = repaymentPlan.getRemainingPrincipal().multipliedBy(effectedDays, RoundingMode.HALF_EVEN).multipliedBy(loanRequest.getDailyRate(), RoundingMode.HALF_EVEN);
        items.addItem("ADVANCE_INTEREST", interestAmount);
        Instalment previousInstalment = repaymentPlan.getPreviousInstalment(currentInstalment);
        // Penalty and the previous instalment's scheduled interest are added only when the
        // previous instalment was not advanced. Example: penalty rate 0.001 × 5000.00 × 10 days =
        // 50.00.
        if (!previousInstalment.isAdvanced()) {
            Money penaltyAmount = repaymentPlan.getRemainingPrincipal().multipliedBy(penaltyRate, RoundingMode.HALF_EVEN).multipliedBy(effectedDays, RoundingMode.HALF_EVEN);
            items.addItem("PENALTY", penaltyAmount);
            items.addItem("INTEREST", getInterestOfInstalment(previousInstalment));
        }
        User overdueAdvanceParty = userRepository.findByUsername((String) config.get("overdueAdvanceParty"));
        // A recovery from the owner to the advance party is recorded for the items, and the
        // advance party is set to pay their total.
        instalment.recoveryFromAccountToAccount(loanRequest.getOwner().getAccount(), overdueAdvanceParty.getAccount(), items.build());
        instalment.shouldAccountPayAmount(overdueAdvanceParty.getAccount(), items.getTotalAmount());
    }

    private SettlementPlanBuilder preparePayoffRepaymentPlanBuilder() {
        List<Instalment> settleOrPartialInstalments = getSettleOrPartialInstalments();
        // The builder's instalment count is settled + partial + 1; those instalments are copied
        // unchanged.
        SettlementPlanBuilder payoffRepaymentPlanBuilder = new SettlementPlanBuilder(this, getOwner().getAccount(), settleOrPartialInstalments.size() + 1, getSubject().getInstalmentPolicy().getScheduler(), instalmentMapper, contractMapper, accountMapper, userRepository);
        settleOrPartialInstalments.forEach(ins -> payoffRepaymentPlanBuilder.instalment(ins.getInstalmentNumber()).instalment(ins));
        return payoffRepaymentPlanBuilder;
    }

    private List<Instalment> getSettleOrPartialInstalments() {
        List<Instalment> settleOrPartialInstalments = new ArrayList<>();
        settleOrPartialInstalments.addAll(getSettledInstalments());
        settleOrPartialInstalments.addAll(repaymentPlan.getPartialInstalments());
        return settleOrPartialInstalments;
    }

    /**
     * Each overdue instalment of the current repaymentPlan gets its own items in the shared
     * builder.
     */
    public void handleOverdueContract(SettlementPlanBuilder overduePlanBuilder) {
        List<Instalment> overdueInstalments = repaymentPlan.getOverdueInstalments();
        for (Instalment overdueInstalment : overdueInstalments) {
            handleOverdueContract(overdueInstalment, overduePlanBuilder, repaymentPlan);
        }
    }

    /**
     * Builds principal, scheduled interest and penalty for one overdue instalment. The penalty
     * uses the primary principal remaining after the previous instalment times the rate times
     * overdue days, e.g. 8000.00 × 0.0005 × 5 = 20.00.
     */
    private void handleOverdueContract(Instalment overdueInstalment, SettlementPlanBuilder settlementPlanBuilder, SettlementPlan settlementPlan) {
        Map config = JsonHelper.parseJson(getSubject().getConfig());
        int advanceDays = (Integer) config.get("overdueAdvanceDays");
        String advanceParty = (String) config.get("overdueAdvanceParty");
        SettlementPlanBuilder.InstalmentBuilder.ItemsBuilder items = SettlementPlanBuilder.InstalmentBuilder.ItemsBuilder.items();
        Money totalRemainContractPrincipal = settlementPlan.getPrimaryPrincipalRemainingAfterInstalment(overdueInstalment.getInstalmentNumber() - 1);
        items.addItem("PRINCIPAL", overdueInstalment.getPrincipal());
        Money interest = getInterestOfInstalment(overdueInstalment);
        items.addItem("INTEREST", interest);
        Money contractOverduePenalty = totalRemainContractPrincipal.multipliedBy(ParserHelper.parseBigDecimal(config.get("overduePenaltyRate")), RoundingMode.HALF_EVEN).multipliedBy(new BigDecimal(overdueInstalment.getOverdueDays()), RoundingMode.HALF_EVEN);
        items.addItem("PENALTY", contractOverduePenalty);
        // Example: with overdueAdvanceDays 3 and 5 overdue days, the advance party pays now and
        // recovery from the owner is recorded; at 2 days the owner alone should pay the total.
        if (overdueInstalment.getOverdueDays() >= advanceDays) {
            Account advanceAccount = userRepository.findByUsername(advanceParty).getAccount();
            settlementPlanBuilder.instalment(overdueInstalment.getInstalmentNumber()).recoveryFromAccountToAccount(getOwner().getAccount(), advanceAccount, items.build());
            settlementPlanBuilder.instalment(overdueInstalment.getInstalmentNumber()).shouldAccountPayAmount(advanceAccount, items.getTotalAmount());
        } else {
            settlementPlanBuilder.instalment(overdueInstalment.getInstalmentNumber()).shouldAccountPayAmount(getOwner().getAccount(), items.getTotalAmount());
        }
    }

    /**
     * The whole schedule is regenerated from effectDate and the loan amount on each call, then
     * indexed by instalment number − 1.
     */
    private Money getInterestOfInstalment(Instalment instalment) {
        List<Plan> generatePlans = loanRequest.getInstalmentPolicy().generatePlans(getEffectDate(), loanRequest.getAmount());
        return generatePlans.get(instalment.getInstalmentNumber() - 1).getInterest();
    }

    private SettlementPlanBuilder getOverduePlanBuilder() {
        // Unlike prepay and payoff, this builder keeps the full instalment count. Settled, partial
        // and not-yet-overdue instalments are copied, so only overdue numbers get new content.
        SettlementPlanBuilder overduePlanBuilder = new SettlementPlanBuilder(this, getOwner().getAccount(), getSubject().getInstalmentPolicy().getNumberOfInstalments(), getSubject().getInstalmentPolicy().getScheduler(), instalmentMapper, contractMapper, accountMapper, userRepository);
        getSettledInstalments().forEach(ins -> overduePlanBuilder.instalment(ins.getInstalmentNumber()).instalment(ins));
        repaymentPlan.getPartialInstalments().forEach(ins -> overduePlanBuilder.instalment(ins.getInstalmentNumber()).instalment(ins));
        repaymentPlan.getUnOverdueInstalments().forEach(ins -> overduePlanBuilder.instalment(ins.getInstalmentNumber()).instalment(ins));
        return overduePlanBuilder;
    }

    private List<AdditionalContract> getAgreementContracts() {
        return additionalContracts.stream().filter(ac -> !(ac instanceof InvestmentContract)).collect(Collectors.toList());
    }

    private List<Instalment> getSettledInstalments() {
        return repaymentPlan.getSettledInstalments();
    }

    private List<Instalment> getUnsettledInstalments() {
        return repaymentPlan.getUnsettledInstalments();
    }

    public void ensureRepaymentStatusPending() {
        // A fully settled plan has no unsettled instalments and is rejected with
        // InvalidRepaymentPlanStatusException.
        if (repaymentPlan.getUnsettledInstalments().isEmpty()) {
            throw new InvalidRepaymentPlanStatusException();
        }
    }

    @Override
    public void changeRepaymentPlan(SettlementPlan plan) {
        // The old plan is written to history and counteracted before the field is replaced;
        // replacing it first would lose the only reference to the old plan.
        saveRepaymentPlanHistory();
        repaymentPlan.counteract();
        saveCurrentRepaymentPlan(plan);
    }

    private void saveCurrentRepaymentPlan(SettlementPlan plan) {
        this.repaymentPlan = plan;
        // Replaces the in-memory plan and stores it as the contract's current repayment plan.
        contractMapper.updateCurrentRepaymentPlan(this, repaymentPlan);
    }

    private void saveGrantPlan(SettlementPlan plan) {
        this.grantPlan = plan;
        contractMapper.saveContractGrantPlan(grantPlan);
    }

    private void saveRepaymentPlanHistory() {
        contractMapper.saveContractRepaymentPlan(repaymentPlan);
    }

    @Override
    public User getOwner() {
        // The owner is taken from the subject, which is the loan request.
        return getSubject().getOwner();
    }

    private List<AdditionalContract> signAllAdditionalContracts(SettlementPlanBuilder repaymentPlanBuilder, SettlementPlanBuilder grantPlanBuilder) {
        // Each agreement also receives the loan request itself, unlike investment requests.
        return loanRequest.getAgreements().stream()
                .map(agreement -> agreement.sign(this, loanRequest, effectDate,
                        repaymentPlanBuilder, grantPlanBuilder))
                .collect(Collectors.toList());
    }

    @Override
    public List<SettlementPlan> getRepaymentPlanHistories() {
        return contractMapper.getRepaymentPlanHistories(this);
    }

    @Override
    public SettlementPlan getRepaymentPlan() {
        return repaymentPlan;
    }

    @Override
    public PrepaymentChangeRequest getPrepaymentChangeRequestById(long id) {
        // Looks the request up through the mapper by id alone.
        return repaymentChangeRequestMapper.findById(id);
    }

    // Grant is a single instalment due on the contract's effect date.
    private class GrantScheduler implements SettlementPlanBuilder.Scheduler {
        /**
         * instalmentNumber is not used, so every number maps to the effect date passed in.
         */
        @Override
        public Date scheduleInstalment(Date effectDate, int instalmentNumber) {
            return effectDate;
        }
    }
}
