/*
 * Creates features, grants them to roles and looks them up by id or name through FeatureMapper,
 * returning the mapper's results without a not-found check.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.Feature;
import com.thoughtworks.midas.core.domain.Role;

import java.util.List;

import javax.inject.Inject;

public class MidasFeatureRepository implements FeatureRepository {
    @Inject
    private FeatureMapper featureMapper;

    @Override
    public Feature findByName(String name) {
        return featureMapper.findByName(name);
    }

    @Override
    public Feature createFeature(String featureName) {
        // Returns the same Feature instance that was handed to the mapper's create.
        Feature feature = new Feature(featureName);
        featureMapper.create(feature);
        return feature;
    }

    @Override
    public void permitRoles(Feature feature, List<Role> roles) {
        // One permit call per role; an empty list grants nothing and a repeated role is permitted
        // twice.
        for (Role role : roles) {
            featureMapper.permit(feature, role);
        }
    }

    @Override
    public Feature find(long id) {
        return featureMapper.find(id);
    }
}
