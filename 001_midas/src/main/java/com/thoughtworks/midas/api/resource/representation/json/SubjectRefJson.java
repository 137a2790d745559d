/*
 * Short reference form of a subject for embedding in other views: id, link, title, amount and
 * current investment amount, each read from the subject when serialized.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.subject.LoanRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

import static com.thoughtworks.midas.api.util.UriHelper.subjectUri;

public class SubjectRefJson {
    private final User user;
    private final Subject subject;
    private final UriInfo uriInfo;

    public SubjectRefJson(User user, Subject subject, UriInfo uriInfo) {
        this.user = user;
        this.subject = subject;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return subject.getId();
    }

    public URI getUri() {
        return subjectUri(user, subject, uriInfo);
    }

    public String getTitle() {
        // Only loan requests carry a title, so every other subject gives null here.
        return subject instanceof LoanRequest ? ((LoanRequest) subject).getTitle() : null;
    }

    public MoneyJson getCurrentInvestmentAmount() {
        return new MoneyJson(subject.getCurrentInvestmentAmount());
    }

    public MoneyJson getAmount() {
        return new MoneyJson(subject.getAmount());
    }
}
