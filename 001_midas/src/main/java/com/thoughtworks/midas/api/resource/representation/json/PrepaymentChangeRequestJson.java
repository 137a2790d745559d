/*
 * Wraps a prepayment change request as a JSON view whose getters are read during serialization,
 * each pulling its value from the request at that moment. The contract, its owner and the UriInfo
 * feed the links, and null fields are left out of the output.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.thoughtworks.midas.core.domain.contract.PrepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.contract.RepaymentChangeRequest;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

import static com.thoughtworks.midas.api.util.UriHelper.prepaymentRequestUri;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrepaymentChangeRequestJson {
    private final PrepaymentChangeRequest request;
    private final UriInfo uriInfo;

    public PrepaymentChangeRequestJson(PrepaymentChangeRequest request, UriInfo uriInfo) {
        this.request = request;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return request.getId();
    }

    public URI getUri() {
        // The user segment comes from the contract's owner, giving
        // base/users/{owner}/contracts/{contract}/prepayments/{id}.
        return prepaymentRequestUri(request.getContract().getOwner(), request.getContract(), request, uriInfo);
    }

    public Long getCreatedAt() {
        return request.getCreatedAt().getTime();
    }

    public Long getApprovedAt() {
        // This is null until the request is approved, and the class-level NON_NULL rule then drops
        // the field from the output.
        return request.getApprovedAt() == null ? null : request.getApprovedAt().getTime();
    }

    /**
     * Same null handling as approvedAt, but written under the key rejectAt.
     */
    public Long getRejectAt() {
        return request.getRejectedAt() == null ? null : request.getRejectedAt().getTime();
    }

    public RepaymentChangeRequest.Status getStatus() {
        return request.getStatus();
    }

    public ContractJson getContract() {
        return new ContractJson(request.getContract().getOwner(), request.getContract(), uriInfo);
    }
}
