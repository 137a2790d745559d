/*
 * Lists one user's additional contracts a page at a time. After the owner check, the page and
 * limit query values become a QueryRange. That range selects the contracts, each one is turned
 * into JSON with links from the request URI, and the result is wrapped in a PageJson with the
 * user's total count. A missing page or pageLimit parameter arrives as 0, because both are
 * primitive longs.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.representation.json.AdditionalContractJson;
import com.thoughtworks.midas.api.resource.representation.json.PageJson;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

public class AdditionalContractsResource {
    private final User user;
    private final UserAuthenticationService userAuthenticationService;

    public AdditionalContractsResource(User user, UserAuthenticationService userAuthenticationService) {
        this.user = user;
        this.userAuthenticationService = userAuthenticationService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public PageJson<AdditionalContractJson> getAdditionalContracts(@QueryParam("page") long page,
                                                                   @QueryParam("pageLimit") long pageLimit,
                                                                   @Context UriInfo uriInfo,
                                                                   @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // QueryRange.create decides how page and pageLimit map to a slice. The response echoes
        // range.getPage() and getLimit() rather than the raw parameters, so any adjustment made
        // there shows up in the response.
        QueryRange range = QueryRange.create(page, pageLimit);
        List<AdditionalContractJson> additionalContracts = user.getAdditionalContracts(range).stream()
                .map(additionalContract -> new AdditionalContractJson(additionalContract, uriInfo))
                .collect(Collectors.toList());

        // The total comes from countAdditionalContracts, not from the size of this page, so a
        // client can work out how many pages exist.
        return new PageJson<>(range.getPage(), range.getLimit(), user.countAdditionalContracts(), additionalContracts);
    }
}
