/*
 * Base type for instalment policy JSON; @JsonTypeInfo with Id.NAME makes Jackson add a type-name
 * property to the output, and the factory picks the subclass for a given policy.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.InstalmentPolicy;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.MatchingInterestInstalmentPolicy;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class InstalmentPolicyJson {
    /**
     * MatchingInterestInstalmentPolicy is the one type handled; any other policy, or null, throws
     * a RuntimeException with no message.
     */
    public static InstalmentPolicyJson create(InstalmentPolicy instalmentPolicy) {
        if (instalmentPolicy instanceof MatchingInterestInstalmentPolicy) {
            return new MatchingInterestInstalmentPolicyJson((MatchingInterestInstalmentPolicy) instalmentPolicy);
        }

        throw new RuntimeException();
    }
}
