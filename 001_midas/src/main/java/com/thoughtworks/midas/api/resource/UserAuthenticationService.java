/*
 * Contract that resources use to link a request context to users: resolving the caller, checking
 * ownership of a resource's user, checking a trusted account party, and testing login.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.core.domain.user.User;

import javax.ws.rs.container.ContainerRequestContext;

public interface UserAuthenticationService {
    User ensureCurrentUserIsResourceOwner(ContainerRequestContext requestContext, User resourceOwner);

    User getCurrentUser(ContainerRequestContext requestContext);

    User checkCurrentUserIsTrustedAccountParty(ContainerRequestContext requestContext);

    boolean checkUserLoggedIn(ContainerRequestContext requestContext);
}
