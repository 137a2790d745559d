/*
 * Models one numbered instalment of a settlement plan: regular transactions, each with an account
 * payable and an account receivable, plus a separate advanced list settled in a second step.
 * Amount and principal queries filter transactions by account and sum from rmb(0), so an empty
 * match yields zero. Status goes PENDING to COUNTERACT, or PENDING to PARTIAL_SETTLED or SETTLED,
 * then PARTIAL_SETTLED to SETTLED. Each change first locks the instalment through
 * InstalmentMapper, reloads its status by id, then writes it back, so the instalment must already
 * be persisted.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.contract.exception.InvalidInstalmentStatusException;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.util.DateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.Money;

import static com.thoughtworks.midas.core.util.MoneyHelper.rmb;
import static java.util.stream.Collectors.toList;

public class Instalment {

    /**
     * Used for locking, reloading status, saving and finding the owning settlement plan; a null
     * mapper makes counteract, settle and getSettlementPlan throw.
     */
    @Inject
    private InstalmentMapper instalmentMapper;
    /**
     * Key used by refresh to reload the stored status; no constructor sets it, so it comes from
     * persistence.
     */
    private long id;
    private int instalmentNumber;
    private Date createdAt;
    private Date effectedDate;
    private Date settlementDate;
    private Status status;
    private Account primaryAccount;
    private List<Transaction> transactions = new ArrayList<>();

    public enum Status {
        PENDING, COUNTERACT, PARTIAL_SETTLED, SETTLED
    }

    /**
     * New instalments always start PENDING; the caller's lists are stored as given, not copied.
     */
    public Instalment(int instalmentNumber, Date effectedDate, Date settlementDate, Account primaryAccount, List<Transaction> transactions, List<Transaction> advancedTransactions, InstalmentMapper instalmentMapper) {
        this.instalmentNumber = instalmentNumber;
        this.effectedDate = effectedDate;
        this.settlementDate = settlementDate;
        this.primaryAccount = primaryAccount;
        this.advancedTransactions = advancedTransactions;
        this.instalmentMapper = instalmentMapper;
        this.transactions = transactions;
        status = Status.PENDING;
    }

    /**
     * Package-private variant taking an explicit status, so instalments can be rebuilt in any
     * state, including SETTLED.
     */
    Instalment(int instalmentNumber, Date effectedDate, Date settlementDate, Account primaryAccount, List<Transaction> transactions, List<Transaction> advancedTransactions, InstalmentMapper instalmentMapper, Status status) {
        this.instalmentNumber = instalmentNumber;
        this.effectedDate = effectedDate;
        this.settlementDate = settlementDate;
        this.primaryAccount = primaryAccount;
        this.transactions = transactions;
        this.advancedTransactions = advancedTransactions;
        this.instalmentMapper = instalmentMapper;
        this.status = status;
    }

    Instalment() {
    }

    public List<AccountReceivable> getAccountReceivablesByAccount(Account account) {
        return transactions.stream()
                .filter(t -> t.isReceivableOfAccount(account))
                .map(Transaction::getAccountReceivable)
                .collect(toList());
    }

    public List<AccountPayable> getAccountPayablesByAccount(Account account) {
        return transactions.stream()
                .filter(t -> t.isPayableOfAccount(account))
                .map(Transaction::getAccountPayable)
                .collect(toList());
    }

    /**
     * Net amount for the primary account: its payables minus its receivables. For example payables
     * of 100 and receivables of 30 give 70, and the result is negative when receivables exceed
     * payables.
     */
    public Money getPayableAmount() {
        return getPrimaryAccountPayableAmount().minus(getPrimaryAccountReceivableAmount());
    }

    private Money getPrimaryAccountReceivableAmount() {
        return transactions.stream()
                    .filter(t -> t.isReceivableOfAccount(primaryAccount))
                    .map(t -> t.getAccountReceivable().getAmount())
                    .reduce(rmb(0), Money::plus);
    }

    private Money getPrimaryAccountPayableAmount() {
        return transactions.stream()
                    .filter(t -> t.isPayableOfAccount(primaryAccount))
                    .map(t -> t.getAccountPayable().getAmount())
                    .reduce(rmb(0), Money::plus);
    }

    /**
     * Locking before refresh means the status check reads the stored value under the lock, not a
     * stale in-memory one. Only the regular transactions are counteracted; advanced transactions
     * are left as they are.
     */
    public void counteract() {
        instalmentMapper.lockInstalment(this);
        refresh();
        ensureStatusPending();
        transactions.forEach(t -> {
            t.getAccountPayable().counteract();
            t.getAccountReceivable().counteract();
        });
        this.status = Status.COUNTERACT;
        instalmentMapper.updateInstalment(this);
    }

    private void ensureStatusPending() {
        if (status != Status.PENDING) {
            throw new InvalidInstalmentStatusException();
        }
    }

    /**
     * Copies only the status from the stored row; every other field keeps its in-memory value.
     */
    private void refresh() {
        Instalment instalmentById = instalmentMapper.findInstalmentById(id);
        this.status = instalmentById.getStatus();
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Two-step settlement: a PENDING instalment settles its regular transactions, and a
     * PARTIAL_SETTLED one settles its advanced transactions. Any other status, such as SETTLED or
     * COUNTERACT, throws InvalidInstalmentStatusException.
     */
    public void settle() {
        instalmentMapper.lockInstalment(this);
        refresh();
        if (status == Status.PARTIAL_SETTLED) {
            handlePartialSettle();
        } else if (status == Status.PENDING) {
            handleAllSettle();
        } else {
            throw new InvalidInstalmentStatusException();
        }
    }

    private void handleAllSettle() {
        // With no advanced transactions the instalment is finished in one step, for example
        // SETTLED directly. Otherwise it becomes PARTIAL_SETTLED and needs a second settle call.
        this.status = advancedTransactions.isEmpty() ? Status.SETTLED : Status.PARTIAL_SETTLED;
        transactions.forEach(this::settleTransaction);
        // Runs only after every transfer succeeds; if one throws, the new status is never saved.
        instalmentMapper.updateInstalment(this);
    }

    private void handlePartialSettle() {
        this.status = Status.SETTLED;
        advancedTransactions.forEach(this::settleTransaction);
        instalmentMapper.updateInstalment(this);
    }


    // Pending previous transactions are settled before this one is transferred.
    private void settleTransaction(Transaction transaction) {
        // Already settled payables are skipped, so a transaction reached both directly and as
        // another's predecessor is transferred only once, and the recursion stops.
        if (!transaction.getAccountPayable().isPending()) {
            return;
        }
        // Predecessors are settled depth-first, so every pending earlier transaction transfers
        // before this one.
        if (anyPreviousNotSettled(transaction)) {
            getPreviousTransactions(transaction).forEach(this::settleTransaction);
        }
        transaction.transfer();
    }

    private boolean anyPreviousNotSettled(Transaction transaction) {
        return getPreviousTransactions(transaction).stream()
                .anyMatch(t -> t.getAccountPayable().isPending());
    }

    /**
     * Searches only the regular transactions, even when called for an advanced one, so advanced
     * transactions never find advanced predecessors.
     */
    private List<Transaction> getPreviousTransactions(Transaction transaction) {
        return transactions.stream()
                .filter(t -> t.isPreviousTransaction(transaction))
                .collect(toList());
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public boolean isOverdue() {
        // Overdue once DateHelper reports the settlement date reached and the instalment is still
        // PENDING or only PARTIAL_SETTLED. COUNTERACT and SETTLED instalments are never overdue.
        return DateHelper.isBeforeOrEqualNow(settlementDate) && (status == Status.PENDING || status == Status.PARTIAL_SETTLED);
    }

    public List<AccountReceivable> getAccountReceivablesByAdditionalContract(AdditionalContract additionalContract) {
        return getAccountReceivablesByAccount(additionalContract.getParty().getAccount());
    }

    public List<AccountPayable> getAccountPayablesByAdditionalContract(AdditionalContract additionalContract) {
        return getAccountPayablesByAccount(additionalContract.getParty().getAccount());
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public Date getSettlementDate() {
        return settlementDate;
    }

    public boolean isSettled() {
        return  this.status == Status.SETTLED;
    }

    public boolean isPending() {
        return this.status == Status.PENDING;
    }

    /**
     * Sums the amounts of items typed PRINCIPAL across the primary account's payables. For example
     * items PRINCIPAL 100, INTEREST 5 and PRINCIPAL 50 give 150. The combiner returning its left
     * side is only used by parallel streams, and this stream is sequential.
     */
    public Money getPrincipal() {
        List<AccountPayable> primaryPayables = getPrimaryAccountPayables();
        return primaryPayables.stream()
                .map(AccountPayable::getItems)
                .flatMap(Collection::stream)
                .filter(i -> "PRINCIPAL".equals(i.getType()))
                .reduce(rmb(0), (t, r) -> t.plus(r.getAmount()), (l, r) -> l);
    }

    private List<AccountPayable> getPrimaryAccountPayables() {
        return transactions.stream()
                .filter(t -> t.isPayableOfAccount(primaryAccount))
                .map(Transaction::getAccountPayable)
                .collect(toList());
    }

    /**
     * Principal owed to the additional contract's party, taken from that party account's
     * receivables in the regular transactions only.
     */
    public Money getPrincipalByAdditionalContract(AdditionalContract additionalContract) {
        List<AccountReceivable> accountReceivables = getAccountReceivablesByAdditionalContract(additionalContract);
        return accountReceivables.stream()
                .map(AccountReceivable::getPrincipal)
                .reduce(rmb(0), Money::plus);
    }

    public int getOverdueDays() {
        return DateHelper.overdueDays(settlementDate);
    }

    public int getEffectedDays() {
        return DateHelper.daysBetween(this.effectedDate, DateHelper.now());
    }

    /**
     * True while now lies within the effected and settlement dates, both bounds inclusive per
     * DateHelper.
     */
    public boolean isCurrentInstalment() {
        return DateHelper.isBeforeOrEqualNow(effectedDate) && DateHelper.isAfterOrEqualNow(settlementDate);
    }

    public SettlementPlan getSettlementPlan() {
        // Queries the mapper on every call, so the result is not cached here.
        return instalmentMapper.findSettlementPlan(this);
    }

    public Money getInvestPrincipalInInstalment(InvestmentContract contract) {
        // Uses regular transactions only, so advanced receivables of the investor are not counted.
        List<AccountReceivable> accountReceivablesByAccount = getAccountReceivablesByAccount(contract.getParty().getAccount());
        return accountReceivablesByAccount
                .stream()
                .reduce(rmb(0), (t, i) -> t.plus(i.getPrincipal()), (l, r) -> l);
    }
    /**
     * The empty list is only the default for the no-arg constructor; the other constructors
     * replace it with the caller's list.
     */
    private List<Transaction> advancedTransactions = new ArrayList<>();
    public List<AccountReceivable> getAdvancedAccountReceivablesByAccount(Account account) {
        return advancedTransactions.stream()
                .filter(t -> t.isReceivableOfAccount(account))
                .map(Transaction::getAccountReceivable)
                .collect(toList());
    }

    public List<AccountPayable> getAdvancedAccountPayableByAccount(Account account) {
        return advancedTransactions.stream()
                .filter(t -> t.isPayableOfAccount(account))
                .map(Transaction::getAccountPayable)
                .collect(toList());
    }

    public List<Transaction> getAdvancedTransactions() {
        return advancedTransactions;
    }

    /**
     * Same filtering as getInvestPrincipalInInstalment but sums each receivable's interest instead
     * of its principal.
     */
    public Money getInvestInterestInInstalment(InvestmentContract contract) {
        List<AccountReceivable> accountReceivablesByAccount =
                getAccountReceivablesByAccount(contract.getParty().getAccount());
        return accountReceivablesByAccount
                .stream()
                .reduce(rmb(0), (t, i) -> t.plus(i.getInterest()), (l, r) -> l);
    }

    public long getId() {
        return id;
    }

    public Date getEffectedDate() {
        return effectedDate;
    }

    public Account getPrimaryAccount() {
        return primaryAccount;
    }

    boolean isAdvanced() {
        // True when no regular transaction carries a payable of the primary account, for example
        // an instalment whose transactions only credit investors.
        return getAccountPayablesByAccount(getPrimaryAccount()).size() == 0;
    }
}
