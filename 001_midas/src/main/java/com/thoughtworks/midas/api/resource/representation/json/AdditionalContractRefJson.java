/*
 * Gives a short reference to an additional contract, just its id and URI, so it can be listed
 * inside ContractJson without nesting the full details.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.contract.AdditionalContract;

import java.net.URI;

import javax.ws.rs.core.UriInfo;

public class AdditionalContractRefJson {
    private final AdditionalContract additionalContract;
    private UriInfo uriInfo;

    public AdditionalContractRefJson(AdditionalContract additionalContract, UriInfo uriInfo) {
        this.additionalContract = additionalContract;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return additionalContract.getId();
    }

    public URI getUri() {
        return UriHelper.additionalContractUri(additionalContract, uriInfo);
    }
}
