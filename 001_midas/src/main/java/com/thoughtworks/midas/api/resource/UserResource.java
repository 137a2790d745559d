/*
 * Sub-resource for one user found by UsersResource. It returns the user as JSON, pages through the
 * user's investment requests, and hands out sub-resources for subjects, contracts, additional
 * contracts and the account, each built with this user and the shared authentication service. Both
 * GET endpoints here run the ownership check before reading data; the locators pass the user on
 * without a check of their own.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.representation.json.InvestmentRequestJson;
import com.thoughtworks.midas.api.resource.representation.json.PageJson;
import com.thoughtworks.midas.api.resource.representation.json.UserJson;
import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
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
import javax.ws.rs.core.UriInfo;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

public class UserResource {

    private final User user;
    private final UserRepository userRepository;
    private final FactoryRepository factoryRepository;
    private final UserAuthenticationService userAuthenticationService;

    /**
     * The factory repository, received as subjectFactoryRepository, is passed on only to
     * SubjectsResource.
     */
    public UserResource(User user,
                        UserRepository userRepository,
                        FactoryRepository subjectFactoryRepository,
                        UserAuthenticationService userAuthenticationService) {
        this.user = user;
        this.userRepository = userRepository;
        this.factoryRepository = subjectFactoryRepository;
        this.userAuthenticationService = userAuthenticationService;
    }

    @GET
    @Produces(APPLICATION_JSON)
    public UserJson getUser(@PathParam("userId") long userId,
                            @Context ContainerRequestContext requestContext,
                            @Context UriInfo uriInfo) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // UserJson gets the base URI builder, not the request URI.
        return new UserJson(user, uriInfo.getBaseUriBuilder());
    }

    @Path("subjects")
    public SubjectsResource subjectsResource() {
        return new SubjectsResource(user, factoryRepository, userAuthenticationService);
    }

    @Path("contracts")
    public ContractsResource contractsResource() {
        return new ContractsResource(user, userAuthenticationService);
    }

    @Path("additional-contracts")
    public AdditionalContractsResource additionalContractResource() {
        return new AdditionalContractsResource(user, userAuthenticationService);
    }

    @Path("account")
    public AccountResource accountResource() {
        return new AccountResource(user, userRepository, userAuthenticationService);
    }

    @GET
    @Path("investment-requests")
    @Produces(APPLICATION_JSON)
    public PageJson<InvestmentRequestJson> getInvestmentRequests(@QueryParam("page") long page,
                                                                 @QueryParam("pageLimit") long pageLimit,
                                                                 @Context ContainerRequestContext requestContext,
                                                                 @Context UriInfo uriInfo) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // Absent page or pageLimit query parameters arrive as 0, since JAX-RS gives primitive long
        // parameters that default.
        QueryRange range = QueryRange.create(page, pageLimit);
        List<InvestmentRequestJson> investmentRequests = user.getInvestmentRequests(range).stream()
                .map(ir -> new InvestmentRequestJson(ir.getSubject().getOwner(), ir.getSubject(), ir, uriInfo))
                .collect(Collectors.toList());
        // Page and limit are echoed from the range, not the raw parameters, so the client sees
        // whatever QueryRange.create made of them; the total comes from countInvestmentRequests
        // and ignores the range, so with 35 requests every page reports 35.
        return new PageJson<>(range.getPage(), range.getLimit(), user.countInvestmentRequests(), investmentRequests);
    }
}
