/*
 * Base JSON view of an investment subject, obtained through create, which yields LoanRequestJson
 * for a loan request and throws for any other subject. Getters read the wrapped subject on each
 * serialization. Money and policies are wrapped in their own views, and links are built as URIs
 * from the shared UriInfo. The JsonTypeInfo annotation writes the type name alongside the fields.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.thoughtworks.midas.core.domain.subject.LoanRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.subject.agreement.NashornSubjectAgreement;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.util.JsonHelper;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

import static com.thoughtworks.midas.api.util.UriHelper.subjectUri;
import static java.util.stream.Collectors.toList;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class SubjectJson {
    private final User user;
    protected final Subject subject;
    private final UriInfo uriInfo;

    protected SubjectJson(User user, Subject subject, UriInfo uriInfo) {
        this.user = user;
        this.subject = subject;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return subject.getId();
    }

    public long getCreatedAt() {
        return subject.getCreatedAt().getTime();
    }

    public URI getUri() {
        // The user passed to the constructor, not the subject's owner, fills the user segment of
        // this link.
        return subjectUri(user, subject, uriInfo);
    }

    public UserRefJson getUser() {
        return new UserRefJson(user, uriInfo.getBaseUriBuilder());
    }

    public MoneyJson getAmount() {
        return new MoneyJson(subject.getAmount());
    }

    public MoneyJson getCurrentInvestmentAmount() {
        return new MoneyJson(subject.getCurrentInvestmentAmount());
    }

    public InstalmentPolicyJson getInstalmentPolicy() {
        return InstalmentPolicyJson.create(subject.getInstalmentPolicy());
    }

    public InvestmentPolicyJson getInvestmentPolicy() {
        return new InvestmentPolicyJson(subject.getInvestmentPolicy());
    }

    /**
     * Each agreement's config text is parsed into a Map. A non-loan subject throws a bare
     * RuntimeException, and an agreement that is not a NashornSubjectAgreement fails the cast.
     */
    public List<Map> getAgreements() {
        if (subject instanceof LoanRequest) {
            LoanRequest loanRequest = (LoanRequest) subject;
            return loanRequest.getAgreements().stream()
                    .map(agreement -> ((NashornSubjectAgreement) agreement).getConfig())
                    .map(JsonHelper::parseJson)
                    .collect(toList());
        } else {
            throw new RuntimeException();
        }
    }

    public SubjectInvestmentRequestsJson getInvestmentRequests() {
        return new SubjectInvestmentRequestsJson(subject, uriInfo);
    }

    /**
     * Only LoanRequest subjects are supported. Anything else, including null (for which instanceof
     * is false), throws a RuntimeException.
     */
    public static SubjectJson create(User user, Subject subject, UriInfo uriInfo) {
        if (subject instanceof LoanRequest) {
            return new LoanRequestJson(user, subject, uriInfo);
        } else {
            throw new RuntimeException();
        }
    }
}
