/*
 * Accepts an investment in a subject. The investor is the current authenticated user, not the user
 * in the path. The Location of the new request is built from the path user, the subject and the
 * created investment request.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasUnauthorizedException;
import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.joda.money.Money;

public class InvestmentRequestsResource {
    private final User user;
    private final Subject subject;
    private final UserAuthenticationService userAuthenticationService;

    public InvestmentRequestsResource(User user, Subject subject, UserAuthenticationService userAuthenticationService) {
        this.user = user;
        this.subject = subject;
        this.userAuthenticationService = userAuthenticationService;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response invest(Map request, @Context UriInfo uriInfo, @Context ContainerRequestContext requestContext) {
        // There is no owner check here, only a check for a current user. A null current user is
        // refused with MidasUnauthorizedException before the body is read.
        User currentUser = userAuthenticationService.getCurrentUser(requestContext);

        if (currentUser == null) {
            throw new MidasUnauthorizedException();
        }

        Money investmentAmount = CreateInvestmentRequestRequest.create(request).getInvestmentAmount();
        // currentUser is the one passed as investor. The path user is used only to build the URI.
        InvestmentRequest createdInvestmentRequest = subject.investBy(currentUser, investmentAmount);
        return Response.created(UriHelper.investmentRequestUri(user, subject, createdInvestmentRequest, uriInfo)).build();
    }
}
