/*
 * Presents one account receivable as JSON: id, a URI built from the user and receivable, amount,
 * dates as epoch milliseconds, status and line items. Each getter reads the wrapped
 * AccountReceivable on demand.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.user.User;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriInfo;

// [聚合Json] 应收帐款Json。
public class AccountReceivableJson {
    private final User user;
    private final AccountReceivable accountReceivable;
    private final UriInfo uriInfo;

    /**
     * The user is used only to build the URI.
     */
    public AccountReceivableJson(User user, AccountReceivable accountReceivable, UriInfo uriInfo) {
        this.user = user;
        this.accountReceivable = accountReceivable;
        this.uriInfo = uriInfo;
    }

    public Long getId() {
        return accountReceivable.getId();
    }

    public URI getUri() {
        return UriHelper.accountReceivableUri(user, accountReceivable, uriInfo);
    }

    public MoneyJson getAmount() {
        return new MoneyJson(accountReceivable.getAmount());
    }

    /**
     * Epoch milliseconds from Date.getTime; a missing creation date would throw here.
     */
    public Long getCreatedAt() {
        return accountReceivable.getCreatedAt().getTime();
    }

    /**
     * A receivable with no counteract date yet reports null rather than a number.
     */
    public Long getCounteractAt() {
        Date counteractAt = accountReceivable.getCounteractAt();
        return counteractAt == null ? null : counteractAt.getTime();
    }

    /**
     * The settlement date must be set, since it is converted without a null check.
     */
    public Long getSettlementDate() {
        return accountReceivable.getSettlementDate().getTime();
    }

    public AccountReceivable.Status getStatus() {
        return accountReceivable.getStatus();
    }

    /**
     * Items keep their order, each wrapped in an ItemJson.
     */
    public List<ItemJson> getItems() {
        return accountReceivable.getItems().stream().map(i -> new ItemJson(i)).collect(Collectors.toList());
    }
}
