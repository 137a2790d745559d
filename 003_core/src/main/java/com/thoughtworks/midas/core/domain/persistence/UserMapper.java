/*
 * MyBatis mapper for users: saving, lookup by id or username, attaching a Role to a user, and
 * ranged lists of either all users or only non-admin ones.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.Role;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface UserMapper {
    void save(@Param("user") User user);

    User find(@Param("id") long id);

    User findByUsername(@Param("username") String username);

    void saveUserRole(@Param("user") User user, @Param("role") Role role);

    List<User> findUsers(@Param("range") QueryRange queryRange);

    List<User> findNotAdminUsers(@Param("range") QueryRange queryRange);
}
