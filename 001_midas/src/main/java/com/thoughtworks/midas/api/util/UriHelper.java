/*
 * Builds the REST links that the JSON views embed, with one static method per resource. Each
 * method appends a path template to the API base URI, turns the result back into template text,
 * and fills its placeholders in order with the ids of the given user, subject, contract or
 * request. The methods keep no state. userUri works on the builder its caller hands in, while the
 * rest take a builder from UriInfo.
 */
package com.thoughtworks.midas.api.util;

import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.account.DepositRequest;
import com.thoughtworks.midas.core.domain.account.WithdrawRequest;
import com.thoughtworks.midas.core.domain.contract.AdditionalContract;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.Instalment;
import com.thoughtworks.midas.core.domain.contract.RepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

public class UriHelper {
    public static URI userUri(User user, UriBuilder baseUriBuilder) {
        return UriBuilder.fromUri(baseUriBuilder.path("/users/{userId}").toTemplate()).build(user.getId());
    }

    public static URI subjectUri(User user, Subject subject, UriInfo uriInfo) {
        // Placeholders are matched by position, not by name: user 7 and subject 42 give
        // base/users/7/subjects/42.
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{userId}/subjects/{subjectId}").toTemplate()).build(user.getId(), subject.getId());
    }

    public static URI subjectInvestmentRequestsUri(User user, Subject subject, UriInfo uriInfo) {
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{userId}/subjects/{subjectId}/investment-requests").toTemplate())
                .build(user.getId(), subject.getId());
    }

    public static URI depositUri(User user, DepositRequest depositRequest, UriInfo uriInfo) {
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{userId}/account/deposits/{depositId}").toTemplate()).build(user.getId(), depositRequest.getId());
    }

    public static URI investmentRequestUri(User user, Subject subject, InvestmentRequest investmentRequest, UriInfo uriInfo) {
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{userId}/subjects/{subjectId}/investment-requests/{investmentRequestId}").toTemplate())
                .build(user.getId(), subject.getId(), investmentRequest.getId());
    }

    public static URI contractUri(User user, Contract contract, UriInfo uriInfo) {
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{userId}/contracts/{contractId}").toTemplate()).build(user.getId(), contract.getId());
    }

    public static URI additionalContractUri(AdditionalContract additionalContract, UriInfo uriInfo) {
        // The user and contract ids come from the additional contract's own contract and that
        // contract's owner, so only this one object is needed. Owner 3, contract 8 and additional
        // contract 15 give base/users/3/contracts/8/additional-contracts/15.
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{userId}/contracts/{contractId}/additional-contracts/{additionalContractId}").toTemplate())
                .build(additionalContract.getContract().getOwner().getId(), additionalContract.getContract().getId(), additionalContract.getId());
    }

    public static URI withdrawUri(User user, WithdrawRequest withdrawRequest, UriInfo uriInfo) {
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{userId}/account/withdraws/{withdrawId}").toTemplate()).build(user.getId(), withdrawRequest.getId());
    }

    public static URI accountPayableUri(User user, AccountPayable payable, UriInfo uriInfo) {
        // The placeholder is named id rather than userId, which has no effect because build fills
        // placeholders by position.
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{id}/account/payables/{payableId}").toTemplate()).build(user.getId(), payable.getId());
    }

    public static URI accountReceivableUri(User user, AccountReceivable accountReceivable, UriInfo uriInfo) {
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{id}/account/receivables/{receivableId}").toTemplate()).build(user.getId(), accountReceivable.getId());
    }

    public static URI prepaymentRequestUri(User user, Contract contract, RepaymentChangeRequest request, UriInfo uriInfo) {
        // Accepts any RepaymentChangeRequest, so the PrepaymentChangeRequest from the JSON view
        // fits, and places it under prepayments.
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{uid}/contracts/{cid}/prepayments/{pid}").toTemplate())
                .build(user.getId(), contract.getId(), request.getId());
    }

    public static URI instalmentUri(User user, Contract contract, Instalment instalment, UriInfo uriInfo) {
        // Short placeholder names such as uid and cid work for the same positional reason, but
        // swapping the build arguments would swap the ids in the link.
        return UriBuilder.fromUri(uriInfo.getBaseUriBuilder().path("/users/{uid}/contracts/{cid}/instalments/{iid}").toTemplate())
                .build(user.getId(), contract.getId(), instalment.getId());
    }
}
