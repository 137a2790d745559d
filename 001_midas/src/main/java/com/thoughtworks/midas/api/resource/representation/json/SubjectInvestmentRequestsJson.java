/*
 * Serializes to a single uri field: the link to a subject's investment-request list, built from
 * the subject, the subject's owner and the request's base URI.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.subject.Subject;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

import static com.thoughtworks.midas.api.util.UriHelper.subjectInvestmentRequestsUri;

public class SubjectInvestmentRequestsJson {
    private final Subject subject;
    private final UriInfo uriInfo;

    public SubjectInvestmentRequestsJson(Subject subject, UriInfo uriInfo) {
        this.subject = subject;
        this.uriInfo = uriInfo;
    }

    public URI getUri() {
        // The user segment comes from subject.getOwner(), not from a user supplied by the caller.
        return subjectInvestmentRequestsUri(subject.getOwner(), subject, uriInfo);
    }
}
