/*
 * MyBatis mapper with a single statement that creates a Role record.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.Role;

import org.apache.ibatis.annotations.Param;

public interface UserRoleMapper {

    void create(@Param("role") Role role);
}
