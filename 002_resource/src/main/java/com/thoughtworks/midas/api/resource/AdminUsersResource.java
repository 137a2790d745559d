/*
 * Lists non-admin users as JSON for an admin endpoint. The parent resource supplies its
 * collaborators, and the GET handler resolves the caller, checks them against the GET_ALL_USERS
 * feature, then loads users and maps each one to a reference carrying an admin-rooted URI.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.representation.json.UserRefJson;
import com.thoughtworks.midas.core.domain.Feature;
import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.persistence.FeatureRepository;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

public class AdminUsersResource {

    private final UserRepository userRepository;

    private final FactoryRepository factoryRepository;

    private final FeatureRepository featureRepository;

    private final UserAuthenticationService userAuthenticationService;

    /**
     * The container does not build this object, so the parent locator is the only source of its
     * collaborators, and getUsers dereferences them without null checks.
     */
    public AdminUsersResource(UserRepository userRepository,
                              FactoryRepository factoryRepository,
                              FeatureRepository featureRepository,
                              UserAuthenticationService userAuthenticationService) {
        this.userRepository = userRepository;

        this.factoryRepository = factoryRepository;
        this.featureRepository = featureRepository;
        this.userAuthenticationService = userAuthenticationService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<UserRefJson> getUsers(@Context ContainerRequestContext requestContext,
                                      @Context UriInfo uriInfo) {
        User currentUser = userAuthenticationService.getCurrentUser(requestContext);
        Feature feature = featureRepository.findByName("GET_ALL_USERS");
        // Runs before any user is loaded, so the query and mapping only happen once the feature
        // check for the current user returns.
        feature.ensureAllowed(currentUser);

        // The range is fixed in code, so request parameters do not change which or how many users
        // are returned.
        List<User> users = userRepository.findNotAdminUsers(QueryRange.create(1L, 10L));

        return users.stream()
                .map(user -> new UserRefJson(user, uriInfo.getBaseUriBuilder().path("admin")))
                .collect(Collectors.toList());
    }


}
