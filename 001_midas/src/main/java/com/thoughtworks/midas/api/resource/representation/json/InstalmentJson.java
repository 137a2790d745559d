/*
 * Presents one instalment of a contract, with its number, status, settlement date, payable amount
 * and the payables and receivables of one user's account. The user decides which account's entries
 * are listed, while the nested entries build their URIs with the contract's owner.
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

public class InstalmentJson {
    private Contract contract;
    private final User user;
    private final Instalment instalment;
    private UriInfo uriInfo;

    /**
     * The user chooses whose account is queried for payables and receivables and also feeds the
     * instalment URI.
     */
    public InstalmentJson(Contract contract, User user, Instalment instalment, UriInfo uriInfo) {
        this.contract = contract;
        this.user = user;
        this.instalment = instalment;
        this.uriInfo = uriInfo;
    }

    public long getId() {
        return instalment.getId();
    }

    public URI getUri() {
        return UriHelper.instalmentUri(user, contract, instalment, uriInfo);
    }

    public Instalment.Status getStatus() {
        return instalment.getStatus();
    }

    /**
     * Settlement date as epoch milliseconds; it must not be null.
     */
    public long getSettlementDate() {
        return instalment.getSettlementDate().getTime();
    }

    /**
     * Exposed as number, from the instalment's instalment number.
     */
    public int getNumber() {
        return instalment.getInstalmentNumber();
    }

    /**
     * The amount shown is the instalment's payable amount.
     */
    public MoneyJson getAmount() {
        return new MoneyJson(instalment.getPayableAmount());
    }

    /**
     * Only payables of the user's account are listed, and their URIs use the contract owner.
     */
    public List<AccountPayableJson> getAccountPayables() {
        return instalment.getAccountPayablesByAccount(user.getAccount()).stream()
                .map((i) -> new AccountPayableJson(contract.getOwner(), i, uriInfo)).collect(Collectors.toList());
    }

    /**
     * Same filtering as payables: receivables of the user's account, with URIs built from the
     * contract owner.
     */
    public List<AccountReceivableJson> getAccountReceivables() {
        return instalment.getAccountReceivablesByAccount(user.getAccount()).stream()
                .map((i) -> new AccountReceivableJson(contract.getOwner(), i, uriInfo)).collect(Collectors.toList());
    }
}
