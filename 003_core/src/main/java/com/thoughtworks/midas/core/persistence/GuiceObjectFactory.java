/*
 * A MyBatis object factory that builds each result object as the default factory does. It then has
 * the Guice injector fill that object's members when its class name starts with the
 * com.thoughtworks.midas prefix. Other types, such as collections, are returned without injection.
 */
package com.thoughtworks.midas.core.persistence;

import com.google.inject.Injector;

import java.util.List;

import javax.inject.Inject;

import org.apache.ibatis.reflection.factory.DefaultObjectFactory;

/**
 * Has Guice inject the @Inject fields of the domain objects that MyBatis builds.
 */
public class GuiceObjectFactory extends DefaultObjectFactory {
    @Inject
    private Injector injector;

    @Override
    public <T> T create(Class<T> type, List<Class<?>> constructorArgTypes, List<Object> constructorArgs) {
        T object = super.create(type, constructorArgTypes, constructorArgs);
        if (type.getName().startsWith("com.thoughtworks.midas.")) {
            injector.injectMembers(object);
        }
        return object;
    }
}
