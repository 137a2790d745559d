/*
 * Looks up the Factory registered under a given type string.
 */
package com.thoughtworks.midas.core.domain.persistence.script;

public interface FactoryRepository {
    Factory findByType(String type);
}
