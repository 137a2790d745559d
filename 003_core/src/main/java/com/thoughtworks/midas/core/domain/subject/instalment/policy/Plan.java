/*
 * Holds one instalment as built by the instalment policies: its 1-based number, its due date, and
 * the principal and interest portions due then. No setters exist, so values are fixed at
 * construction.
 */
package com.thoughtworks.midas.core.domain.subject.instalment.policy;

import java.util.Date;

import org.joda.money.Money;

public class Plan {
    private int instalmentNumber;
    private Date settlementDate;
    private Money principal;
    private Money interest;

    /**
     * The given Date and Money references are stored exactly as passed.
     */
    public Plan(int instalmentNumber, Date settlementDate, Money principal, Money interest) {
        this.instalmentNumber = instalmentNumber;
        this.settlementDate = settlementDate;
        this.principal = principal;
        this.interest = interest;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public Date getSettlementDate() {
        return settlementDate;
    }

    public Money getPrincipal() {
        return principal;
    }

    public Money getInterest() {
        return interest;
    }
}
