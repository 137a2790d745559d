/*
 * Defines lookups that return configuration text by type and operation, optionally narrowed
 * further, and a party by type.
 */
package com.thoughtworks.midas.core.domain.subject.agreement;

import com.thoughtworks.midas.core.domain.user.User;

public interface SubjectAgreementConfigurationRepository {

    String findByTypeAndOperation(String type, String operation);

    String find(String type, String operation, String subjectCategory, String instalmentPolicy);

    User findPartyByType(String type);

}
