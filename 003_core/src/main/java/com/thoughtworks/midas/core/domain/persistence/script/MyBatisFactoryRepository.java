/*
 * FactoryRepository that hands each type lookup straight to the injected FactoryMapper and returns
 * whatever Factory it yields.
 */
package com.thoughtworks.midas.core.domain.persistence.script;

import com.thoughtworks.midas.core.domain.persistence.FactoryMapper;

import javax.inject.Inject;

public class MyBatisFactoryRepository implements FactoryRepository {
    @Inject
    private FactoryMapper factoryMapper;

    @Override
    public Factory findByType(String type) {
        return factoryMapper.findByType(type);
    }
}
