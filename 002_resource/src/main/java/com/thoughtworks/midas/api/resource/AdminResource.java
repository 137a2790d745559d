/*
 * Roots the "admin" path and hands its injected repositories and authentication service to a
 * sub-resource that serves the user endpoints.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.persistence.FeatureRepository;

import javax.inject.Inject;
import javax.ws.rs.Path;

@Path("admin")
public class AdminResource {
	@Inject
	private UserRepository userRepository;
	@Inject
	private FactoryRepository factoryRepository;
	@Inject
	private FeatureRepository featureRepository;
	@Inject
    private UserAuthenticationService userAuthenticationService;

    /**
     * Lacking an HTTP method annotation, this acts as a sub-resource locator, building a new
     * handler for each matching request.
     */
    @Path("users")
	public AdminUsersResource getUsers() {
		return new AdminUsersResource(userRepository, factoryRepository, featureRepository, userAuthenticationService);
	}
}
