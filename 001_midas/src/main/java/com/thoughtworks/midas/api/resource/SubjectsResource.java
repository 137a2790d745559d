/*
 * Collection resource for one user's subjects: it lists them as JSON, creates new ones through a
 * factory chosen by type, and routes "{subjectId}" to a SubjectResource. Listing and creation run
 * the ownership check first; the locator itself runs no check and only resolves the subject.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.representation.json.SubjectJson;
import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

public class SubjectsResource {

    private final User user;
    private final FactoryRepository factoryRepository;
    private final UserAuthenticationService userAuthenticationService;

    public SubjectsResource(User user, FactoryRepository factoryRepository, UserAuthenticationService userAuthenticationService) {
        this.user = user;
        this.factoryRepository = factoryRepository;
        this.userAuthenticationService = userAuthenticationService;
    }

    @Path("{subjectId}")
    public SubjectResource getSubject(@PathParam("subjectId") long subjectId, @Context UriInfo uriInfo) {
        // The id is looked up through the user's own findSubjectById, so the subject is resolved
        // within this user rather than globally.
        return new SubjectResource(user, user.findSubjectById(subjectId), userAuthenticationService);
    }

    @GET
    @Produces(APPLICATION_JSON)
    public List<SubjectJson> getSubjects(@Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // Each subject is mapped in the order getSubjects returns it; a user with no subjects
        // yields an empty JSON array.
        return user.getSubjects().stream()
                .map(subject -> SubjectJson.create(user, subject, uriInfo))
                .collect(Collectors.toList());
    }

    @POST
    @Consumes(APPLICATION_JSON)
    public Response createSubject(Map request, @Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        userAuthenticationService.ensureCurrentUserIsResourceOwner(requestContext, user);
        // The body's "type" selects a factory, which builds the object from the whole body map and
        // the user; the result is cast to Subject and passed to user.apply, and the Subject that
        // apply returns is the one whose URI goes into the 201 Location header.
        Subject subject = user.apply((Subject) factoryRepository.findByType((String) request.get("type"))
                .create(request, user));
        return Response.created(UriHelper.subjectUri(user, subject, uriInfo)).build();
    }
}
