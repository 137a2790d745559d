/*
 * Works out the caller from the X-Midas-User header and enforces the checks resources ask for:
 * being logged in, owning a resource, or holding the TRUSTED_ACCOUNT_PARTY role. getCurrentUser is
 * the only lookup; ensureLoggedIn turns its null into MidasUnauthorizedException, and the owner
 * and role checks build on that, throwing MidasForbiddenException when the user is known but not
 * allowed.
 */
package com.thoughtworks.midas.app;

import com.thoughtworks.midas.api.resource.UserAuthenticationService;
import com.thoughtworks.midas.api.resource.exception.MidasForbiddenException;
import com.thoughtworks.midas.api.resource.exception.MidasUnauthorizedException;
import com.thoughtworks.midas.core.domain.exception.MidasEntityNotFoundException;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;

/**
 * Stand-in for the sign-in service, which is outside this program: the signed-in user is the
 * one whose username the request's X-Midas-User header names. No header, or no such user,
 * is not logged in.
 */
public class MidasUserAuthenticationService implements UserAuthenticationService {
    public static final String USER_HEADER = "X-Midas-User";
    private static final String TRUSTED_ACCOUNT_PARTY = "TRUSTED_ACCOUNT_PARTY";

    @Inject
    private UserRepository userRepository;

    @Override
    public User ensureCurrentUserIsResourceOwner(ContainerRequestContext requestContext, User resourceOwner) {
        User currentUser = ensureLoggedIn(requestContext);
        // Ownership is decided by id alone, so the gateway user reading someone else's account
        // gets 403.
        if (currentUser.getId() != resourceOwner.getId()) {
            throw new MidasForbiddenException();
        }
        return currentUser;
    }

    @Override
    public User getCurrentUser(ContainerRequestContext requestContext) {
        String username = requestContext.getHeaderString(USER_HEADER);
        // A missing header gives null, so checkUserLoggedIn answers false and ensureLoggedIn
        // throws.
        if (username == null) {
            return null;
        }
        try {
            return userRepository.findByUsername(username);
        } catch (MidasEntityNotFoundException e) {
            return null;
        }
    }

    @Override
    public User checkCurrentUserIsTrustedAccountParty(ContainerRequestContext requestContext) {
        User currentUser = ensureLoggedIn(requestContext);
        // A user with no roles at all fails this check too.
        if (currentUser.getRoles().stream().noneMatch(role -> TRUSTED_ACCOUNT_PARTY.equals(role.getName()))) {
            throw new MidasForbiddenException();
        }
        return currentUser;
    }

    @Override
    public boolean checkUserLoggedIn(ContainerRequestContext requestContext) {
        return getCurrentUser(requestContext) != null;
    }

    /**
     * Both ensure methods start here, so a 401 always comes before any 403.
     */
    private User ensureLoggedIn(ContainerRequestContext requestContext) {
        User currentUser = getCurrentUser(requestContext);
        if (currentUser == null) {
            throw new MidasUnauthorizedException();
        }
        return currentUser;
    }
}
