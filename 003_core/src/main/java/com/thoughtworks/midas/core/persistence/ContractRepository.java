package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.domain.contract.Contract;

import java.util.Date;
import java.util.List;

/**
 * Overdue contract queries; findPayoffContract keeps only those at least 90 days overdue.
 */
public interface ContractRepository {

    /**
     * find out all overdue contracts after due date
     *
     * @param date due date
     * @return all overdue contracts
     */
    List<Contract> findOverdueContracts(Date date);

    /**
     * find all overdue contract over 90 days
     *
     * @param date due date
     * @return all overdue contracts over 90 days
     */
    List<Contract> findPayoffContract(Date date);
}
