/*
 * Serves one user's account as a sub-resource. It creates deposits and withdrawals, sets their
 * outcome, lists the transaction history and hands off to receivables. The user and account are
 * fixed when the object is built, so every method works on that single account. Creation and
 * listing first run the resource-owner check against the user. The two status updates run the
 * trusted-account-party check instead, which takes only the request context. Request bodies arrive
 * as raw Maps, and small request classes turn them into typed values.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;
import com.thoughtworks.midas.api.resource.representation.json.TransactionJson;
import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.DepositRequest;
import com.thoughtworks.midas.core.domain.account.WithdrawRequest;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class AccountResource {
    private final User user;
    /**
     * Read from the user once, at construction. Deposit and withdrawal creation use this copy,
     * while the status updates call user.getAccount() again.
     */
    private final Account account;
    private final UserRepository userRepository;
    private final UserAuthenticationService userAuthenticationService;

    public AccountResource(User user, UserRepository userRepository, UserAuthenticationService userAuthenticationService) {
        this.user = user;
        this.account = user.getAccount();
        this.userRepository = userRepository;
        this.userAuthenticationService = userAuthenticationService;
    }

    @POST
    @Path("deposits")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createTransaction(Map request, @Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        // The owner check comes first, ahead of parsing the body and creating the deposit.
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // Reads the "amount" entry of the JSON body as Money.
        ApplyDepositRecordRequest applyDepositRecordRequest = ApplyDepositRecordRequest.create(request);
        DepositRequest depositRequest = account.deposit(applyDepositRecordRequest.getDepositAmount());
        // Replies 201 Created, with a Location built from the user and the new deposit request.
        return Response
                .created(UriHelper.depositUri(user, depositRequest, uriInfo))
                .build();
    }

    @PUT
    @Path("deposits/{depositId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateDeposit(@PathParam("depositId") long depositId, Map request, @Context UriInfo uriInfo,
            @Context ContainerRequestContext requestContext) {
        // This check does not compare the caller with the account's user, unlike the creation
        // methods.
        userAuthenticationService.checkCurrentUserIsTrustedAccountParty(requestContext);
        DepositRequest depositRequest = user.getAccount().findDepositRecordById(depositId);
        // Only SUCCESSFUL and FAILED are accepted. Any other parsed status ends in
        // MidasBadRequestException, and the deposit is left unchanged.
        DepositRequest.Status requestStatus = UpdateDepositRecordRequest.create(request).getStatus();

        // Comparing enums with == means a null status matches neither branch and falls through to
        // the bad-request case.
        if (DepositRequest.Status.SUCCESSFUL == requestStatus) {
            depositRequest.success();
        } else if (DepositRequest.Status.FAILED == requestStatus) {
            depositRequest.fail();
        } else {
            throw new MidasBadRequestException();
        }

        return Response.ok().build();
    }

    @POST
    @Path("withdraws")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createWithdraw(Map request, @Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // Follows the same flow as deposits, and the body key is also "amount".
        WithdrawRequest withdraw = account.withdraw(ApplyWithdrawRecordRequest.create(request).getAmount());
        return Response.created(UriHelper.withdrawUri(user, withdraw, uriInfo)).build();
    }

    @PUT
    @Path("withdraws/{withdrawId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateWithdraw(@PathParam("withdrawId") long withdrawId, Map request, @Context UriInfo uriInfo,
            @Context ContainerRequestContext requestContext) {
        userAuthenticationService.checkCurrentUserIsTrustedAccountParty(requestContext);
        WithdrawRequest withdrawRequest = user.getAccount().findWithdrawRecordById(withdrawId);
        WithdrawRequest.Status requestStatus = new UpdateWithdrawRecordStatusRequest(request).getStatus();
        // SUCCESSFUL.equals(null) is false, so a null status also reaches the bad-request branch.
        if (WithdrawRequest.Status.SUCCESSFUL.equals(requestStatus)) {
            withdrawRequest.success();
        } else if (WithdrawRequest.Status.FAILED.equals(requestStatus)) {
            withdrawRequest.fail();
        } else {
            throw new MidasBadRequestException();
        }
        return Response.ok().build();
    }

    @Path("receivables")
    public ReceivablesResource receivablesResource() {
        return new ReceivablesResource(user, account, userRepository, userAuthenticationService);
    }

    @Path("transactions")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<TransactionJson> transactions(@Context ContainerRequestContext requestContext) {
        // Each transaction history entry becomes a TransactionJson, keeping the account's order.
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        return account.getTransactionHistories().stream()
                .map(TransactionJson::new)
                .collect(Collectors.toList());
    }
}
