/*
 * Lists repayment change requests at the top-level prepayments path, filtered by a single status
 * and paged. The status text is turned into an enum and used both for the page query and for the
 * total count. The repository comes in through field injection.
 */
package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;
import com.thoughtworks.midas.api.resource.representation.json.PageJson;
import com.thoughtworks.midas.api.resource.representation.json.PrepaymentChangeRequestJson;
import com.thoughtworks.midas.core.domain.contract.RepaymentChangeRequest;
import com.thoughtworks.midas.core.persistence.QueryRange;
import com.thoughtworks.midas.core.persistence.RepaymentChangeRequestRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path("prepayments")
public class PrepaymentChangeRequestsResource {

    @Inject
    private RepaymentChangeRequestRepository prepaymentChangeRequestRepository;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public PageJson<PrepaymentChangeRequestJson> getPrepaymentChangeRequests(@QueryParam("page") long page,
                                                                             @QueryParam("pageLimit") long pageLimit,
                                                                             @QueryParam("status") String status,
                                                                             @Context UriInfo uriInfo) {
        // A missing page or pageLimit arrives as 0, and QueryRange.create decides the slice from
        // that.
        QueryRange range = QueryRange.create(page, pageLimit);
        List<PrepaymentChangeRequestJson> requests = prepaymentChangeRequestRepository.findByStatus(parseStatus(status), range).stream()
                .map(r -> new PrepaymentChangeRequestJson(r, uriInfo))
                .collect(Collectors.toList());
        // parseStatus runs again with the same string, so the count uses the same filter as the
        // page.
        long count = prepaymentChangeRequestRepository.countByStatus(parseStatus(status));

        // The total counts every request with this status, not only the ones on this page.
        return new PageJson<>(range.getPage(), range.getLimit(), count, requests);
    }

    /**
     * A missing status query parameter gives null, and Enum.valueOf throws NullPointerException
     * for a null name. Catching Exception turns that, along with unknown names, into
     * MidasBadRequestException. Names must match the constants exactly, case included.
     */
    private RepaymentChangeRequest.Status parseStatus(String status) {
        try {
            return RepaymentChangeRequest.Status.valueOf(status);
        } catch (Exception exception) {
            throw new MidasBadRequestException();
        }
    }
}
