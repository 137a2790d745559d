/*
 * Gates a capability by role. ensureAllowed compares the names of the user's roles with the names
 * of the roles attached to this feature. It throws unauthorized when there is no user and
 * forbidden when no name is shared.
 */
package com.thoughtworks.midas.core.domain;

import com.thoughtworks.midas.api.resource.exception.MidasForbiddenException;
import com.thoughtworks.midas.api.resource.exception.MidasUnauthorizedException;
import com.thoughtworks.midas.core.domain.user.User;

import java.util.ArrayList;
import java.util.List;

public class Feature {
    private long id;
    private String name;
    private List<Role> roles = new ArrayList<>();

    Feature() {
    }

    public Feature(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * One shared role name is enough to pass. A feature with an empty role list refuses every
     * non-null user with forbidden, whatever roles the user holds.
     */
    public void ensureAllowed(User user) {
        if (user == null) {
            throw new MidasUnauthorizedException();
        }
        if (user.getRoles().stream().noneMatch(userRole -> roles.stream().anyMatch(role -> role.getName().equals(userRole.getName())))) {
            throw new MidasForbiddenException();
        }
    }
}
