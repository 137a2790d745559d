package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.user.User;

import org.apache.ibatis.annotations.Param;

public interface SubjectAgreementConfigurationMapper {
    String findByTypeAndOperation(@Param("type") String contractType, @Param("operation") String operation);

    User findPartyByType(@Param("type") String partyType);

    String find(@Param("type") String subjectType, @Param("operation") String fundraising, @Param("catalog") String invitation, @Param("instalmentPolicy") String onMonthlyDay);
}
