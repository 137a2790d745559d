/*
 * Root resource at "users". POST builds a user from the username and phone in the body and answers
 * 201 with the new user's URI; "{userId}" looks the user up and hands further routing to a
 * UserResource. The repositories and authentication service are field-injected here and passed
 * into each UserResource it builds.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@Path("users")
public class UsersResource {
    @Inject
    private UserRepository userRepository;

    @Inject
    private FactoryRepository factoryRepository;

    @Inject
    private UserAuthenticationService userAuthenticationService;

    @POST
    @Consumes(APPLICATION_JSON)
    public Response createUser(Map request, @Context UriInfo uriInfo) {
        // Only the username and phone that CreateUserRequest yields from the body reach the
        // repository; no authentication runs for this call.
        CreateUserRequest createUserRequest = CreateUserRequest.create(request);
        User user = userRepository.create(createUserRequest.getUsername(), createUserRequest.getPhone());
        return Response.created(UriHelper.userUri(user, uriInfo.getBaseUriBuilder())).build();
    }

    @Path("{userId}")
    public UserResource getUser(@PathParam("userId") long userId,
                                @Context ContainerRequestContext requestContext,
                                @Context UriInfo uriInfo) {
        // The locator only resolves the user; ownership checks are made by UserResource's own
        // endpoints.
        return new UserResource(userRepository.find(userId), userRepository, factoryRepository, userAuthenticationService);
    }
}
