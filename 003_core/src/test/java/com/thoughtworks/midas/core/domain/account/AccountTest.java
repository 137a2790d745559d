/*
 * Exercises Account with a Guice injector built from ModelModule. Each test gets a fresh user
 * whose account holds a balance of 100 with 60 frozen, leaving 40 available. The tests check
 * refusals at the available and frozen limits, a transfer recorded on both sides, and that two
 * threads freezing from the same earlier read both count.
 */
package com.thoughtworks.midas.core.domain.account;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.thoughtworks.midas.ModelModule;
import com.thoughtworks.midas.core.domain.account.exception.AccountAvailableAmountNotEnoughException;
import com.thoughtworks.midas.core.domain.account.exception.AccountFrozenAmountNotEnoughException;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.ibatis.session.SqlSessionManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.thoughtworks.midas.core.util.MoneyHelper.rmb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class AccountTest {
    private Injector injector;
    private UserRepository users;
    private String username;
    private Account account;

    @BeforeEach
    public void setUp() {
        injector = Guice.createInjector(new ModelModule("test:mysql"));
        users = injector.getInstance(UserRepository.class);
        // The nanoTime suffix keeps usernames distinct, so each test works on its own account.
        username = "account" + System.nanoTime();
        account = users.create(username, null).getAccount();
        // These are two separate executes, each reloading and writing back; after both, the
        // account holds 100 with 60 frozen.
        account.execute(cashier -> cashier.transferIn(rmb(100)));
        account.execute(cashier -> cashier.freeze(rmb(60)));
    }

    @Test
    public void should_refuse_to_spend_more_than_is_available() {
        // With 40 available, both 40.01 and 41 are refused. Frozen stays at 60 because the check
        // runs before any change.
        assertThrows(AccountAvailableAmountNotEnoughException.class, () -> account.execute(cashier -> cashier.freeze(rmb(40.01))));
        assertThrows(AccountAvailableAmountNotEnoughException.class, () -> account.execute(cashier -> cashier.transferOut(rmb(41))));
        assertEquals(rmb(60), account.getFrozen());
    }

    @Test
    public void should_refuse_to_unfreeze_more_than_is_frozen() {
        // 60.01 is more than the 60 frozen and throws; exactly 60 is allowed and brings frozen to
        // 0.
        assertThrows(AccountFrozenAmountNotEnoughException.class, () -> account.execute(cashier -> cashier.unfreeze(rmb(60.01))));
        account.execute(cashier -> cashier.unfreeze(rmb(60)));
        assertEquals(rmb(0), account.getFrozen());
    }

    @Test
    public void should_transfer_between_accounts_with_a_history_on_each_side() {
        Account target = users.create("target" + System.nanoTime(), null).getAccount();

        // All 40 of the available money moves, leaving the source balance at 60 and the target at
        // 40. target's own execute runs on this same object, so its in-memory balance shows the
        // credit.
        List<TransactionHistory> histories = account.execute(cashier -> cashier.transferTo(target, rmb(40)));

        assertEquals(TransactionHistory.Type.TRANSFER_TO, histories.get(0).getType());
        assertEquals(TransactionHistory.Type.TRANSFER_FROM, histories.get(1).getType());
        assertEquals(rmb(60), account.getBalance());
        assertEquals(rmb(40), target.getBalance());
    }

    @Test
    public void should_move_money_from_what_a_transaction_that_held_the_lock_committed() throws Exception {
        SqlSessionManager sessions = injector.getInstance(SqlSessionManager.class);
        CyclicBarrier bothRead = new CyclicBarrier(2);
        // Each thread opens its own managed session, so the row lock it takes is held until its
        // commit. The barrier makes both threads read the account before either one locks it.
        Callable<Void> freeze = () -> {
            sessions.startManagedSession();
            try {
                Account read = users.findByUsername(username).getAccount();
                bothRead.await();
                // The second thread waits on the row lock until the first commits. execute then
                // reloads frozen as 70 and adds 10, which gives 80 = 60 + 10 + 10. Without the
                // reload, both threads would write 70.
                read.execute(cashier -> cashier.freeze(rmb(10)));
                sessions.commit();
            } finally {
                sessions.close();
            }
            return null;
        };
        // done.get rethrows an exception from either thread, so a failure in one fails the test.
        for (Future<Void> done : Executors.newFixedThreadPool(2).invokeAll(List.of(freeze, freeze))) {
            done.get();
        }

        assertEquals(rmb(80), users.findByUsername(username).getAccount().getFrozen());
    }
}
