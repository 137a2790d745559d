/*
 * A contract's repayment schedule, held as a list of instalments. Its queries pick instalments by
 * status, by advance flag and by settlement date relative to now. Sums of principal start from RMB
 * zero and add up the principal of instalments or of payables. Only counteract and
 * settleNextInstalment change instalment state, and both do it by delegating to Instalment.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.exception.MidasEntityNotFoundException;
import com.thoughtworks.midas.core.util.DateHelper;
import com.thoughtworks.midas.core.util.MoneyHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.money.Money;

public class SettlementPlan {
    private long id;
    private Contract contract;
    private Date createdAt;
    private Date counteractAt;
    private List<Instalment> instalments = new ArrayList<>();
    private List<Instalment> histories = new ArrayList<>();

    public SettlementPlan(Contract contract) {
        this.contract = contract;
    }

    @SuppressWarnings("UnusedDeclaration")
    SettlementPlan() {

    }

    public List<Instalment> getInstalments() {
        return instalments;
    }

    public void addInstalment(Instalment instalment) {
        instalments.add(instalment);
    }

    public Money getRemainingPrincipal() {
        // Only pending instalments that are not marked advanced are counted; an empty plan yields
        // RMB 0.
        return getUnsettledInstalments().stream().reduce(MoneyHelper.rmb(0.0), (t, i) -> t.plus(i.getPrincipal()), (l, r) -> l);
    }

    public void counteract() {
        getUnsettledInstalments().forEach(Instalment::counteract);
    }

    public long getId() {
        return id;
    }

    public List<Instalment> getSettledInstalments() {
        return instalments.stream().filter(i -> i.getStatus() == Instalment.Status.SETTLED).collect(Collectors.toList());
    }

    public List<Instalment> getUnsettledInstalments() {
        // Pending instalments marked advanced are left out here; getPartialInstalments returns
        // them instead.
        return instalments.stream().filter(i -> i.getStatus() == Instalment.Status.PENDING && !i.isAdvanced()).collect(Collectors.toList());
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Instalment getCurrentInstalment() {
        // Returns null when no instalment reports itself as current.
        return instalments.stream().filter(Instalment::isCurrentInstalment).findFirst().orElse(null);
    }

    public List<Instalment> getOverdueInstalments() {
        // A settlement date equal to now already counts as overdue. Settled instalments never
        // count as overdue.
        return instalments.stream().filter(i -> DateHelper.isBeforeOrEqualNow(i.getSettlementDate()) && i.getStatus() == Instalment.Status.PENDING).collect(Collectors.toList());

    }

    public List<Instalment> getUnOverdueInstalments() {
        return instalments.stream().filter(i -> i.getStatus() == Instalment.Status.PENDING).filter(i -> !DateHelper.isBeforeNow(i.getSettlementDate())).collect(Collectors.toList());
    }

    //sums the principal of the owner's account payables from the given instalment index on
    public Money getPrimaryPrincipalRemainingAfterInstalment(int fromIndex) {
        // fromIndex is a zero-based list position, not an instalment number. With six instalments,
        // fromIndex 2 sums positions 2 to 5. A fromIndex equal to the size gives RMB 0, and a
        // larger one makes subList throw.
        List<Instalment> instalments = getInstalments();
        List<Instalment> remainInstalments = instalments.subList(fromIndex, instalments.size());
        return remainInstalments
                .stream()
                .map(i -> i.getAccountPayablesByAccount(contract.getOwner().getAccount()))
                .flatMap(Collection::stream)
                .reduce(MoneyHelper.rmb(0.0), (t, i) -> t.plus(i.getPrincipal()), (l, r) -> l);
    }

    /**
     * Same range rule as above, but sums the principal of receivables owed to the investment
     * contract party's account.
     */
    public Money getRemainInvestPrincipalAfterInstalment(InvestmentContract investmentContract, int fromIndex) {
        List<Instalment> instalments = getInstalments();
        List<Instalment> remainInstalments = instalments.subList(fromIndex, instalments.size());
        return remainInstalments
                .stream()
                .map(i -> i.getAccountReceivablesByAccount(investmentContract.getParty().getAccount()))
                .flatMap(Collection::stream)
                .reduce(MoneyHelper.rmb(0.0), (t, i) -> t.plus(i.getPrincipal()), (l, r) -> l);
    }

    public Instalment findInstalmentById(long id) {
        List<Instalment> targetInstalments = instalments.stream().filter(i -> i.getId() == id).collect(Collectors.toList());
        // Exactly one match is required; no match and a duplicate id both throw
        // MidasEntityNotFoundException.
        if (targetInstalments.size() == 1)
            return targetInstalments.get(0);
        throw new MidasEntityNotFoundException();
    }

    List<Instalment> getPartialInstalments() {
        return instalments.stream().filter(i -> i.getStatus() == Instalment.Status.PENDING && i.isAdvanced()).collect(Collectors.toList());
    }

    public int getCurrentOverdueDays() {
        // The largest overdue-day count among overdue instalments, or 0 when none are overdue.
        return getOverdueInstalments().stream().mapToInt(Instalment::getOverdueDays).max().orElse(0);
    }

    public List<Instalment> getInstalmentsBeforeNow() {
        return instalments.stream().filter(i -> DateHelper.isBeforeOrEqualNow(i.getSettlementDate())).collect(Collectors.toList());
    }

    public Instalment getPreviousInstalment(Instalment currentInstalment) {
        // The first instalment is treated as its own predecessor. For any other instalment, if
        // none is numbered one lower, get throws NoSuchElementException.
        if (currentInstalment.getInstalmentNumber() == 1) {
            return currentInstalment;
        } else {
            return instalments
                    .stream()
                    .filter(i -> i.getInstalmentNumber() == currentInstalment.getInstalmentNumber() - 1)
                    .findFirst().get();
        }
    }


    public void settleNextInstalment() {
        Instalment nextInstalment = getNextInstalment();
        if (nextInstalment != null) {
            nextInstalment.settle();
        }
    }

    private Instalment getNextInstalment() {
        // List order decides which instalment is next, so this depends on instalments being added
        // in schedule order. When every instalment is settled, nothing happens.
        return instalments.stream().filter(ins -> !ins.isSettled()).findFirst().orElse(null);
    }
}
