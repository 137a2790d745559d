/*
 * MyBatis mapper for accounts and the records tied to them: transaction histories, and account
 * payables and receivables with their items. Each @Param name is the key the mapped SQL statement
 * uses to reach that argument. Renaming a key therefore means changing the mapping as well.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.account.Item;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AccountMapper {
    Account find(@Param("id") long id);

    void save(@Param("account") Account account);

    void update(@Param("account") Account account);

    void lock(@Param("account") Account account);

    void saveTransactionHistory(@Param("transactionHistory") TransactionHistory transactionHistory);

    List<TransactionHistory> findTransactionHistories(@Param("account") Account account);

    void saveAccountPayable(@Param("accountPayable") AccountPayable accountPayable);

    void saveAccountReceivable(@Param("accountReceivable") AccountReceivable accountReceivable);

    /**
     * Takes the owning receivable together with the item, so the statement can refer to both when
     * storing the item.
     */
    void saveAccountReceivableItem(@Param("accountReceivable") AccountReceivable accountReceivable, @Param("item") Item item);

    void saveAccountPayableItem(@Param("accountPayable") AccountPayable accountPayable, @Param("item") Item item);

    /**
     * The argument is bound under the key account, even though its Java name is borrowerAccount.
     */
    List<AccountPayable> findAccountPayablesByAccount(@Param("account") Account borrowerAccount);

    List<AccountReceivable> findAccountReceivablesByAccount(@Param("account") Account borrowerAccount);

    AccountPayable findAccountPayableById(@Param("id") Long id);
}
