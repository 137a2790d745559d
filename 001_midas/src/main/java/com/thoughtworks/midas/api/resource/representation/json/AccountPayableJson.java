/*
 * Presents one account payable as JSON: its id, a URI built from the user, dates as epoch
 * milliseconds, status, amount and line items. Each getter reads the wrapped AccountPayable on
 * demand.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.user.User;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriInfo;

public class AccountPayableJson {
    private User user;
    private final AccountPayable accountPayable;
    private final UriInfo uriInfo;

    /**
     * The user passed here only feeds the URI built by getUri.
     */
    public AccountPayableJson(User user, AccountPayable accountPayable, UriInfo uriInfo) {
        this.user = user;
        this.accountPayable = accountPayable;
        this.uriInfo = uriInfo;
    }

    public Long getId() {
        return accountPayable.getId();
    }

    public URI getUri() {
        return UriHelper.accountPayableUri(user, accountPayable, uriInfo);
    }

    /**
     * Date.getTime gives epoch milliseconds; the creation date must be set, since a null date here
     * throws.
     */
    public Long getCreatedAt() {
        return accountPayable.getCreatedAt().getTime();
    }

    /**
     * The counteract date stays null until one is recorded, so null passes through as null instead
     * of a timestamp.
     */
    public Long getCounteractAt() {
        Date updatedAt = accountPayable.getCounteractAt();
        return updatedAt == null ? null : updatedAt.getTime();
    }

    /**
     * Like the creation date, the settlement date must be set.
     */
    public Long getSettlementDate() {
        return accountPayable.getSettlementDate().getTime();
    }

    public AccountPayable.Status getStatus() {
        return accountPayable.getStatus();
    }

    public MoneyJson getAmount() {
        return new MoneyJson(accountPayable.getAmount());
    }

    /**
     * Each item becomes an ItemJson in the same order; an empty item list gives an empty array.
     */
    public List<ItemJson> getItems() {
        return accountPayable.getItems().stream().map(i -> new ItemJson(i)).collect(Collectors.toList());
    }
}
