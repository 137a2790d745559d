/*
 * Reads contracts that are overdue as of a given date through ContractMapper, and derives payoff
 * contracts from that same query by how long they have been overdue.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class MidasContractRepository implements ContractRepository {

    @Inject
    private ContractMapper contractMapper;

    @Override
    public List<Contract> findOverdueContracts(Date date) {
        return contractMapper.findOverdueContracts(date);
    }

    @Override
    public List<Contract> findPayoffContract(Date date) {
        // Keeps contracts whose repayment plan reports at least 90 current overdue days: a
        // contract at 90 days is kept and one at 89 is dropped.
        List<Contract> overdueContracts = contractMapper.findOverdueContracts(date);
        return overdueContracts.stream()
                .filter(oc -> oc.getRepaymentPlan().getCurrentOverdueDays() >= 90)
                .collect(Collectors.toList());
    }
}
