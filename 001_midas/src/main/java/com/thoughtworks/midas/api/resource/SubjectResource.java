/*
 * JAX-RS sub-resource for one subject of one user, reached through SubjectsResource. GET renders
 * the subject as JSON. PUT and the contract POST first pass the caller and this resource's user to
 * the authentication service's ownership check, then change the subject. The investment-requests
 * path hands routing to another sub-resource built from the same user, subject and service.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;
import com.thoughtworks.midas.api.resource.representation.json.SubjectJson;
import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

public class SubjectResource {
    private final User user;
    private final Subject subject;
    private final UserAuthenticationService userAuthenticationService;

    public SubjectResource(User user, Subject subject, UserAuthenticationService userAuthenticationService) {
        this.user = user;
        this.subject = subject;
        this.userAuthenticationService = userAuthenticationService;
    }

    @GET
    @Produces(APPLICATION_JSON)
    public SubjectJson getSubject(@Context UriInfo uriInfo) {
        return SubjectJson.create(user, subject, uriInfo);
    }

    @PUT
    @Consumes(APPLICATION_JSON)
    public Response updateSubject(Map request, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // Only a body whose "status" equals the FUNDING constant's name is accepted, and it leads
        // to shelf() and a 200 with no body. Any other value, or a missing key (get returns null,
        // so equals is false), falls through to MidasBadRequestException.
        if (Subject.Status.FUNDING.name().equals(request.get("status"))) {
            subject.shelf();
            return Response.ok().build();
        }
        throw new MidasBadRequestException();
    }

    @Path("investment-requests")
    public InvestmentRequestsResource investmentRequestsResource() {
        return new InvestmentRequestsResource(user, subject, userAuthenticationService);
    }

    @POST
    @Path("/contract")
    @Consumes(APPLICATION_JSON)
    public Response signContract(@Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // sign() gives back the new Contract, whose URI under this user becomes the Location of
        // the 201 Created response.
        Contract contract = subject.sign();
        return Response.created(UriHelper.contractUri(user, contract, uriInfo)).build();
    }

}
