/*
 * Serves an owner's contracts. It offers a paged list, a locator that hands one contract to
 * ContractResource, and a lookup of an additional contract under a contract. The listing checks
 * ownership first. The locator does no check itself and leaves that to ContractResource's methods.
 * The additional-contract lookup lets either the contract's owner or the additional contract's
 * party read it.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.representation.json.AdditionalContractJson;
import com.thoughtworks.midas.api.resource.representation.json.ContractJson;
import com.thoughtworks.midas.api.resource.representation.json.PageJson;
import com.thoughtworks.midas.core.domain.contract.AdditionalContract;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

public class ContractsResource {
    private final User owner;
    private final UserAuthenticationService userAuthenticationService;

    public ContractsResource(User owner, UserAuthenticationService userAuthenticationService) {
        this.owner = owner;
        this.userAuthenticationService = userAuthenticationService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public PageJson<ContractJson> getContracts(@QueryParam("page") long page,
                                               @QueryParam("pageLimit") long pageLimit,
                                               @Context UriInfo uriInfo,
                                               @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, owner);
        // page and pageLimit default to 0 when absent. QueryRange.create decides what the slice
        // becomes.
        QueryRange range = QueryRange.create(page, pageLimit);
        List<ContractJson> contracts = owner.getContracts(range).stream()
                .map(contract -> new ContractJson(owner, contract, uriInfo))
                .collect(Collectors.toList());

        // The total is the owner's full contract count, not the size of this page.
        return new PageJson<>(range.getPage(), range.getLimit(), owner.countContracts(), contracts);
    }

    @Path("{contractId}")
    public ContractResource contract(@PathParam("contractId") long contractId) {
        return new ContractResource(owner, userAuthenticationService, owner.findContractById(contractId));
    }

    @GET
    @Path("{contractId}/additional-contracts/{additionalContractId}")
    @Produces(MediaType.APPLICATION_JSON)
    public AdditionalContractJson findAdditionalContract(@PathParam("contractId") long contractId,
                                                         @PathParam("additionalContractId") long additionalContractId,
                                                         @Context UriInfo uriInfo,
                                                         @Context ContainerRequestContext requestContext) {
        // Both lookups run before the identity check, so they happen even for callers that are
        // later refused.
        Contract contract = owner.findContractById(contractId);
        AdditionalContract additionalContract = contract.findAdditionalContractById(additionalContractId);
        // A caller whose id equals the owner's id is let through with no further check. Anyone
        // else, including a request with no current user, must pass the owner check against the
        // additional contract's party. For example, with owner id 5 and caller id 9, the party
        // check decides.
        User currentUser = userAuthenticationService.getCurrentUser(requestContext);
        if (currentUser == null || currentUser.getId() != owner.getId()) {
            userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, additionalContract.getParty());
        }
        return new AdditionalContractJson(additionalContract, uriInfo);
    }
}
