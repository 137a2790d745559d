/*
 * Groups a SettlementPlan with four collaborators, InstalmentMapper, UserRepository,
 * ContractMapper and AccountMapper. It accepts them either through the constructor or through
 * @Inject field injection. It exposes one public approve operation and keeps no other state.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import javax.inject.Inject;

public class InstalmentOverdueRequest {

    @Inject
    private SettlementPlan settlementPlan;
    @Inject
    private InstalmentMapper instalmentMapper;
    @Inject
    private UserRepository userRepository;
    @Inject
    private ContractMapper contractMapper;
    @Inject
    private AccountMapper accountMapper;

    public InstalmentOverdueRequest(SettlementPlan settlementPlan, InstalmentMapper instalmentMapper, UserRepository userRepository, ContractMapper contractMapper, AccountMapper accountMapper) {
        this.settlementPlan = settlementPlan;
        this.instalmentMapper = instalmentMapper;
        this.userRepository = userRepository;
        this.contractMapper = contractMapper;
        this.accountMapper = accountMapper;
    }

    public void approve() {
    }
}
