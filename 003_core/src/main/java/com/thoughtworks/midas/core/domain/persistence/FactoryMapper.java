/*
 * MyBatis mapper returning the script Factory registered under a given type string.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.persistence.script.Factory;

import org.apache.ibatis.annotations.Param;

public interface FactoryMapper {
    Factory findByType(@Param("type") String type);
}
