/*
 * Lists the account receivables of one user's account as JSON, after the owner check.
 * AccountResource builds it with that user and the account taken from the user.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.representation.json.AccountReceivableJson;
import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

public class ReceivablesResource {
    private final User user;
    private final Account account;
    private final UserRepository userRepository;
    private final UserAuthenticationService userAuthenticationService;

    public ReceivablesResource(User user, Account account, UserRepository userRepository, UserAuthenticationService userAuthenticationService) {
        this.user = user;
        this.account = account;
        this.userRepository = userRepository;
        this.userAuthenticationService = userAuthenticationService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<AccountReceivableJson> getReceivables(@Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        // The check compares the caller with the stored user before any receivable is read.
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // Each receivable becomes an AccountReceivableJson built with the user and the request URI
        // info, keeping the account's order.
        return account.getAccountReceivables().stream()
                .map(ar -> new AccountReceivableJson(user, ar, uriInfo))
                .collect(Collectors.toList());
    }
}
