/*
 * MyBatis mapper for features; the @Param names expose feature, role and name to the mapped
 * statements under those keys.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.Feature;
import com.thoughtworks.midas.core.domain.Role;

import org.apache.ibatis.annotations.Param;

public interface FeatureMapper {
    void create(@Param("feature") Feature feature);

    void permit(@Param("feature") Feature feature, @Param("role") Role role);

    Feature find(long id);

    Feature findByName(@Param("name") String name);
}
