/*
 * Holds a single free-text information string describing the loanee.
 */
package com.thoughtworks.midas.core.domain.subject;

public class LoaneeInformation {
    private String information;

    LoaneeInformation() {
    }

    public LoaneeInformation(String information) {
        this.information = information;
    }

    public String getInformation() {
        return information;
    }
}
