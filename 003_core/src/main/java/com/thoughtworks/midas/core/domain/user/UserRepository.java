/*
 * Contract for creating users with or without roles and for looking them up by id, by username or
 * one page at a time.
 */
package com.thoughtworks.midas.core.domain.user;

import com.thoughtworks.midas.core.domain.Role;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;

public interface UserRepository {
    User create(String username, String phone);

    User create(String username, String phone, List<Role> roles);

    User find(long id);

    User findByUsername(String username);

    List<User> findUsers(QueryRange queryRange);

    List<User> findNotAdminUsers(QueryRange queryRange);
}
