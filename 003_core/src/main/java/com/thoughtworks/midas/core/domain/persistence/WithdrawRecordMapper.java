/*
 * MyBatis mapper for withdraw requests, stored as withdraw records. Lookup takes the owning
 * account plus the id, while create, update and lock bind the request under the key
 * withdrawRecord.
 */
package com.thoughtworks.midas.core.domain.persistence;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.WithdrawRequest;

import org.apache.ibatis.annotations.Param;

public interface WithdrawRecordMapper {
    WithdrawRequest findWithdrawRecordById(@Param("account") Account account, @Param("id") long id);

    void create(@Param("withdrawRecord") WithdrawRequest withdrawRequest);

    void update(@Param("withdrawRecord") WithdrawRequest withdrawRequest);

    void lock(@Param("withdrawRecord") WithdrawRequest withdrawRequest);
}
