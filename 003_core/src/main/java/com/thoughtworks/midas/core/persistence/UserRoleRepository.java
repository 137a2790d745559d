/*
 * Contract for creating a role from its name and returning it.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.Role;

public interface UserRoleRepository {
    Role createRole(String name);
}
