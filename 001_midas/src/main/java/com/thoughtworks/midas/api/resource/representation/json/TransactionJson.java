/*
 * Serializes one transaction history entry as its type text, its amount and its creation time in
 * epoch milliseconds.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;

public class TransactionJson {
    private final TransactionHistory transactionHistory;

    public TransactionJson(TransactionHistory transactionHistory) {
        this.transactionHistory = transactionHistory;
    }

    public String getType() {
        // String.valueOf yields the text "null" for a null type instead of throwing.
        return String.valueOf(transactionHistory.getType());
    }

    public MoneyJson getAmount() {
        return new MoneyJson(transactionHistory.getAmount());
    }

    public long getCreatedAt() {
        return transactionHistory.getCreatedAt().getTime();
    }
}
