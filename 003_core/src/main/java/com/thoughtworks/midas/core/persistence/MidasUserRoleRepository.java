/*
 * Creates a Role from a name and stores it through UserRoleMapper, returning the same instance
 * that was handed to the mapper.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.Role;
import com.thoughtworks.midas.core.domain.persistence.UserRoleMapper;

import javax.inject.Inject;

public class MidasUserRoleRepository implements UserRoleRepository {
    @Inject
    UserRoleMapper userRoleMapper;

    @Override
    public Role createRole(String name) {
        Role role = new Role(name);
        userRoleMapper.create(role);
        return role;
    }
}
