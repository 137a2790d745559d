/*
 * MyBatis mapper reading configuration strings keyed by type and operation, optionally narrowed by
 * catalog and instalment policy. It also returns the party User configured for a type.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.user.User;

import org.apache.ibatis.annotations.Param;

public interface SubjectAgreementConfigurationMapper {
    String findByTypeAndOperation(@Param("type") String contractType, @Param("operation") String operation);

    User findPartyByType(@Param("type") String partyType);

    String find(@Param("type") String type, @Param("operation") String operation, @Param("catalog") String catalog, @Param("instalmentPolicy") String instalmentPolicy);
}
