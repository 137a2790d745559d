/*
 * MyBatis mapper for deposit requests, stored as deposit records. Lookup takes the owning account
 * as well as the id, while save, lock and update bind the request under the key depositRecord.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.DepositRequest;

import org.apache.ibatis.annotations.Param;

public interface DepositRecordMapper {

    void saveDepositRecord(@Param("depositRecord") DepositRequest depositRequest);

    DepositRequest findDepositRecordById(@Param("account") Account account, @Param("id") long id);

    void lockDepositRecord(@Param("depositRecord") DepositRequest depositRequest);

    void updateDepositRecord(@Param("depositRecord") DepositRequest depositRequest);
}
