/*
 * Creates and loads User objects through UserMapper. create builds a User and hands it this
 * repository's injected mappers and injector, so a new user can query its own data at once. save
 * then writes the user row, one role row per role and the account built in the User constructor.
 * Lookups by id or username throw MidasEntityNotFoundException instead of returning null, and the
 * paged list methods pass the QueryRange straight to the mapper.
 */
package com.thoughtworks.midas.core.domain.user.mybatis;

import com.google.inject.Injector;
import com.thoughtworks.midas.core.domain.Role;
import com.thoughtworks.midas.core.domain.exception.MidasEntityNotFoundException;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.DepositRecordMapper;
import com.thoughtworks.midas.core.domain.persistence.InvestmentRequestMapper;
import com.thoughtworks.midas.core.domain.persistence.SubjectMapper;
import com.thoughtworks.midas.core.domain.persistence.UserMapper;
import com.thoughtworks.midas.core.domain.persistence.WithdrawRecordMapper;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class MyBatisUserRepository implements UserRepository {
    @Inject
    private UserMapper userMapper;
    @Inject
    private SubjectMapper subjectMapper;
    @Inject
    private InvestmentRequestMapper investmentRequestMapper;
    @Inject
    private ContractMapper contractMapper;
    @Inject
    private DepositRecordMapper depositRecordMapper;
    @Inject
    private WithdrawRecordMapper withdrawRecordMapper;
    @Inject
    private AccountMapper accountMapper;
    @Inject
    private Injector injector;

    @Override
    public User create(String username, String phone) {
        // Arrays.asList() with no arguments yields an empty fixed-size list, so save writes no
        // role rows for such users.
        return create(username, phone, Arrays.asList());
    }

    @Override
    public User create(String username, String phone, List<Role> roles) {
        return save(
                new User(
                        username,
                        phone,
                        subjectMapper,
                        investmentRequestMapper,
                        contractMapper,
                        depositRecordMapper,
                        withdrawRecordMapper,
                        accountMapper,
                        injector,
                        roles)
        );
    }

    @Override
    public User find(long id) {
        // A missing id becomes MidasEntityNotFoundException; findByUsername below does the same
        // for an unknown name.
        User user = userMapper.find(id);

        if (user == null) {
            throw new MidasEntityNotFoundException();
        }

        return user;
    }

    @Override
    public User findByUsername(String username) {
        User user = userMapper.findByUsername(username);

        if (user == null) {
            throw new MidasEntityNotFoundException();
        }

        return user;
    }


    @Override
    public List<User> findUsers(QueryRange queryRange) {
        return userMapper.findUsers(queryRange);
    }


    @Override
    public List<User> findNotAdminUsers(QueryRange queryRange) {
        return userMapper.findNotAdminUsers(queryRange);
    }

    private User save(User user) {
        // The user row goes first, then each role link, then the account; a role repeated in the
        // list gets one saveUserRole call per occurrence.
        userMapper.save(user);
        for (Role role : user.getRoles()) {
            userMapper.saveUserRole(user, role);
        }
        // Stores the Account that the User constructor created from this same user.
        accountMapper.save(user.getAccount());

        return user;
    }
}
