/*
 * Contract for creating features by name, granting them to roles and looking them up by id or
 * name.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.Feature;
import com.thoughtworks.midas.core.domain.Role;

import java.util.List;

public interface FeatureRepository {

    Feature createFeature(String featureName);

    void permitRoles(Feature feature, List<Role> roles);

    Feature find(long id);

    Feature findByName(String name);
}
