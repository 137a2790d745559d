/*
 * Presents a subject that is a loan request, adding a fixed type, its title, status and loanee
 * information to the fields inherited from SubjectJson. Every getter here casts the subject to
 * LoanRequest, so passing any other Subject fails with ClassCastException.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.subject.LoanRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.util.JsonHelper;

import java.util.Map;

import javax.ws.rs.core.UriInfo;

public class LoanRequestJson extends SubjectJson {
    public LoanRequestJson(User user, Subject subject, UriInfo uriInfo) {
        super(user, subject, uriInfo);
    }

    /**
     * Fixed label that tells this kind of subject apart in the output.
     */
    public String getType() {
        return "P2P_LOAN";
    }

    public String getTitle() {
        return ((LoanRequest) subject).getTitle();
    }

    public Subject.Status getStatus() {
        return ((LoanRequest) subject).getStatus();
    }

    /**
     * The loanee information is stored as text; parsing it into a Map makes it come out as a
     * nested JSON object instead of a string.
     */
    public Map getLoaneeInformation() {
        return JsonHelper.parseJson(((LoanRequest) subject).getLoaneeInformation().getInformation());
    }
}
