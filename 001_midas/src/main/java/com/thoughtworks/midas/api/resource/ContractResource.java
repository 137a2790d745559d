/*
 * Serves one contract of an owner. It returns the contract as JSON, settles the next instalment,
 * opens a prepayment request, and approves or rejects one. ContractsResource builds it with the
 * owner and a contract it has already looked up, and each method runs the owner check before
 * acting. getContract looks the contract up again by its path id instead of using the stored one.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;
import com.thoughtworks.midas.api.resource.representation.json.ContractJson;
import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.PrepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.contract.RepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.user.User;

import java.util.Map;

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

import static javax.ws.rs.core.Response.Status.CREATED;

public class ContractResource {
    private final User owner;
    private final UserAuthenticationService userAuthenticationService;
    private final Contract contract;

    public ContractResource(User owner, UserAuthenticationService userAuthenticationService, Contract contract) {
        this.owner = owner;
        this.userAuthenticationService = userAuthenticationService;
        this.contract = contract;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public ContractJson getContract(@PathParam("contractId") long contractId, @Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, owner);
        return new ContractJson(owner, owner.findContractById(contractId), uriInfo);
    }

    @POST
    @Path("settlement")
    public Response settle(@Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, owner);
        // Each call settles just the next instalment of the repayment plan. The reply is 201 with
        // no Location header.
        contract.getRepaymentPlan().settleNextInstalment();
        return Response.status(CREATED).build();
    }

    @POST
    @Path("prepayments")
    public Response requestPrepayment(@Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, owner);
        // The Location header points to the new request, under this owner and contract.
        RepaymentChangeRequest request = contract.requestPrepayment();
        return Response.created(UriHelper.prepaymentRequestUri(owner, contract, request, uriInfo)).build();
    }

    @PUT
    @Path("prepayments/{id}")
    public Response approveOrReject(@PathParam("id") long id, Map request, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, owner);
        // The status is parsed before the change request is looked up, so a bad status is rejected
        // before any lookup.
        RepaymentChangeRequest.Status status = extractStatus(request);
        PrepaymentChangeRequest changeRequest = contract.getPrepaymentChangeRequestById(id);
        // The two ifs are independent. Any valid status other than APPROVED or REJECTED passes
        // both of them and still returns 200 with nothing changed.
        if (RepaymentChangeRequest.Status.APPROVED.equals(status)) {
            changeRequest.approve();
        }
        if (RepaymentChangeRequest.Status.REJECTED.equals(status)) {
            changeRequest.reject();
        }
        return Response.ok().build();
    }

    private RepaymentChangeRequest.Status extractStatus(Map request) {
        try {
            // A missing "status" key makes toString throw NullPointerException, and an unknown
            // name makes valueOf throw IllegalArgumentException. The broad catch turns both into
            // MidasBadRequestException. Names must match the constants exactly, case included.
            return RepaymentChangeRequest.Status.valueOf(request.get("status").toString());
        } catch (Exception exception) {
            throw new MidasBadRequestException();
        }
    }
}
