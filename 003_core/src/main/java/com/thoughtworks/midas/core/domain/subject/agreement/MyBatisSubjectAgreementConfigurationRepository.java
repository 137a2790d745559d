/*
 * Looks up agreement configuration by agreement type and operation, and the party for a type. Each
 * method passes its arguments unchanged to the injected mapper and returns its result, so the
 * mapper must be injected before any call.
 */
package com.thoughtworks.midas.core.domain.subject.agreement;

import com.thoughtworks.midas.core.domain.persistence.SubjectAgreementConfigurationMapper;
import com.thoughtworks.midas.core.domain.user.User;

import javax.inject.Inject;

public class MyBatisSubjectAgreementConfigurationRepository implements SubjectAgreementConfigurationRepository {
    @Inject
    private SubjectAgreementConfigurationMapper subjectAgreementConfigurationMapper;

    @Override
    public String findByTypeAndOperation(String type, String operation) {
        return subjectAgreementConfigurationMapper.findByTypeAndOperation(type, operation);
    }

    @Override
    public String find(String type, String operation, String catalog, String instalmentPolicy) {
        return subjectAgreementConfigurationMapper.find(type, operation, catalog, instalmentPolicy);
    }

    @Override
    public User findPartyByType(String type) {
        return subjectAgreementConfigurationMapper.findPartyByType(type);
    }
}
