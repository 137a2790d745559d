/*
 * Presents one investment request with its id, investment time, amount, a URI and a reference to
 * its subject. The user and subject given to the constructor are used for both the URI and the
 * subject reference.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

public class InvestmentRequestJson {
    private final User user;
    private final Subject subject;
    private final InvestmentRequest investmentRequest;
    private final UriInfo uriInfo;

    public InvestmentRequestJson(User user, Subject subject, InvestmentRequest investmentRequest, UriInfo uriInfo) {
        this.user = user;
        this.subject = subject;
        this.investmentRequest = investmentRequest;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return investmentRequest.getId();
    }

    /**
     * The investment time is the request's creation date in epoch milliseconds.
     */
    public long getInvestAt() {
        return investmentRequest.getCreatedAt().getTime();
    }

    public MoneyJson getInvestmentAmount() {
        return new MoneyJson(investmentRequest.getInvestmentAmount());
    }

    public URI getUri() {
        return UriHelper.investmentRequestUri(user, subject, investmentRequest, uriInfo);
    }

    /**
     * The subject reference takes this object's user, not the subject's own owner.
     */
    public SubjectRefJson getSubject() {
        return new SubjectRefJson(user, subject, uriInfo);
    }
}
