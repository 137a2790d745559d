/*
 * Presents a contract with its effect date, a reference to its subject, its instalments and
 * references to its additional contracts. The owner given to the constructor shapes only this
 * contract's URI; the nested parts take their owner from the contract or subject.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.api.util.UriHelper;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.Instalment;
import com.thoughtworks.midas.core.domain.user.User;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriInfo;

// [聚合Json] 合同Json。
public class ContractJson {
    private final User owner;
    private final Contract contract;
    private final UriInfo uriInfo;

    public ContractJson(User owner, Contract contract, UriInfo uriInfo) {
        this.owner = owner;
        this.contract = contract;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return contract.getId();
    }

    public URI getUri() {
        return UriHelper.contractUri(owner, contract, uriInfo);
    }

    /**
     * Epoch milliseconds of the effect date, which must be set.
     */
    public long getEffectDate() {
        return contract.getEffectDate().getTime();
    }

    /**
     * Only a reference to the subject is nested, built with the subject's own owner.
     */
    public SubjectRefJson getSubject() {
        return new SubjectRefJson(contract.getSubject().getOwner(), contract.getSubject(), uriInfo);
    }

    /**
     * Instalments are rendered for the contract's owner, so their payables and receivables come
     * from the owner's account.
     */
    public List<InstalmentJson> getInstalments() {
        List<Instalment> instalments = contract.getRepaymentPlan().getInstalments();
        return instalments.stream()
                .map((i) -> new InstalmentJson(contract, contract.getOwner(), i, uriInfo))
                .collect(Collectors.toList());
    }

    /**
     * Each additional contract is reduced to an id and URI; none gives an empty list.
     */
    public List<AdditionalContractRefJson> getAdditionalContracts() {
        return contract.getAdditionalContracts().stream()
                .map((ac) -> new AdditionalContractRefJson(ac, uriInfo))
                .collect(Collectors.toList());
    }
}
