/*
 * Presents an additional contract by joining data reached through its parent contract: the party's
 * investment request on the contract's subject, the parent's instalments seen from the party's
 * account, and the parent contract itself. Each getter walks the graph afresh, so the wrapped
 * objects must have their contract, subject, repayment plan and party loaded.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.contract.AdditionalContract;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.Instalment;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriInfo;

public class AdditionalContractJson {
    private final AdditionalContract additionalContract;
    private final UriInfo uriInfo;

    public AdditionalContractJson(AdditionalContract additionalContract, UriInfo uriInfo) {
        this.additionalContract = additionalContract;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return additionalContract.getId();
    }

    public URI getUri() {
        return UriHelper.additionalContractUri(additionalContract, uriInfo);
    }

    /**
     * Searches the subject's investment requests for the first one whose investor id equals the
     * party's id; if the party has none, the property is null.
     */
    public InvestmentRequestJson getInvestmentRequest() {
        List<InvestmentRequest> investmentRequests = additionalContract.getContract().getSubject().getInvestmentRequests();
        InvestmentRequest investmentRequest = investmentRequests.stream()
                .filter((ir) -> ir.getInvestor().getId() == additionalContract.getParty().getId())
                .findFirst()
                .orElse(null);
        if (investmentRequest == null) {
            return null;
        }
        // The URI of the nested request is built with the contract owner as its user.
        return new InvestmentRequestJson(
                additionalContract.getContract().getOwner(),
                additionalContract.getContract().getSubject(),
                investmentRequest,
                uriInfo
        );
    }

    /**
     * Instalments come from the parent contract's repayment plan, but the party is passed as the
     * user, so each instalment lists payables and receivables of the party's account, not the
     * owner's.
     */
    public List<InstalmentJson> getInstalments() {
        List<Instalment> instalments = additionalContract.getContract().getRepaymentPlan().getInstalments();
        return instalments.stream()
                .map((i) -> new InstalmentJson(additionalContract.getContract(), additionalContract.getParty(), i, uriInfo))
                .collect(Collectors.toList());
    }

    /**
     * The nested contract uses the subject's owner as its owner for URI building.
     */
    public ContractJson getContract() {
        Contract contract = additionalContract.getContract();
        return new ContractJson(contract.getSubject().getOwner(), contract, uriInfo);
    }
}
