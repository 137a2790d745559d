/*
 * MyBatis mapper for contracts and their parts: additional contracts, grant and repayment
 * settlement plans, instalments and instalment transactions. Child rows are saved through methods
 * that take their parent alongside, such as an instalment with its plan or a transaction with its
 * instalment. Ranged list queries take a QueryRange and pair with count methods that take the same
 * owner or investor. Together these support paged listings.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.contract.AdditionalContract;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.Instalment;
import com.thoughtworks.midas.core.domain.contract.SettlementPlan;
import com.thoughtworks.midas.core.domain.contract.Transaction;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ContractMapper {

    void save(@Param("contract") Contract contract);

    List<Contract> findContractsByOwner(@Param("owner") User owner, @Param("range") QueryRange queryRange);

    long countContracts(@Param("owner")User user);

    void saveInstalment(@Param("repaymentPlan") SettlementPlan repaymentPlan, @Param("instalment") Instalment instalment);

    List<AdditionalContract> findAdditionalContractsByInvestor(@Param("investor") User investor, @Param("range") QueryRange queryRange);

    long countAdditionalContractsByInvestor(@Param("investor") User investor);

    void saveAdditionalContract(@Param("contract") Contract contract, @Param("additionalContract") AdditionalContract additionalContract);

    void lockContract(@Param("contract") Contract contract);

    Contract findContractById(@Param("id") long id);

    Contract findContractByOwner(@Param("owner") User owner, @Param("id") long id);

    AdditionalContract findAdditionalContractByInvestor(@Param("investor") User investor, @Param("id") long id);

    List<SettlementPlan> getRepaymentPlanHistories(@Param("contract") Contract contract);

    /**
     * The plan is bound under repaymentPlan, even though its Java name says derived plan. The
     * grant-plan and contract-repayment-plan saves bind grantPlan and repaymentPlan respectively.
     */
    void saveRepaymentPlan(@Param("repaymentPlan") SettlementPlan derivedRepaymentPlan);

    void saveContractGrantPlan(@Param("grantPlan") SettlementPlan contractGrantPlan);

    void saveContractRepaymentPlan(@Param("repaymentPlan") SettlementPlan repaymentPlan);

    /**
     * Takes both the contract and the plan that becomes its current repayment plan.
     */
    void updateCurrentRepaymentPlan(@Param("contract") Contract contract, @Param("repaymentPlan") SettlementPlan repaymentPlan);

    void saveInstalmentTransaction(@Param("instalment") Instalment instalment, @Param("transaction") Transaction transaction);

    List<Contract> findOverdueContracts(Date now);

    /**
     * Takes the same argument pair as saveInstalmentTransaction but goes through a separate
     * statement for advanced-instalment transactions.
     */
    void saveAdvancedInstalmentTransaction(@Param("instalment") Instalment instalment, @Param("transaction") Transaction transaction);
}
