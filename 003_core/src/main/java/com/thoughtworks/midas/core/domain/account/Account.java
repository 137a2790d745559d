/*
 * Holds a user's money as a balance and a frozen part of it. Both change only through execute,
 * which locks the account row, reloads both amounts from storage, runs an Operation on a Cashier
 * and writes the account back. Cashier methods change the enclosing account's fields and save a
 * TransactionHistory for each move. withdraw freezes the amount through execute before saving a
 * pending WithdrawRequest, while deposit saves a pending DepositRequest and leaves the balance
 * alone. transferTo runs the target's execute inside the source's, so the source lock is still
 * held while the target is locked.
 */
package com.thoughtworks.midas.core.domain.account;

import com.thoughtworks.midas.core.domain.account.exception.AccountAvailableAmountNotEnoughException;
import com.thoughtworks.midas.core.domain.account.exception.AccountFrozenAmountNotEnoughException;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;
import com.thoughtworks.midas.core.domain.exception.MidasEntityNotFoundException;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.DepositRecordMapper;
import com.thoughtworks.midas.core.domain.persistence.WithdrawRecordMapper;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.util.MoneyHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.Money;

import static com.thoughtworks.midas.core.domain.account.history.TransactionHistory.Type;

public class Account {
    /**
     * The mapper fields are filled by injection when an account is built without the public
     * constructor, and passed in directly otherwise.
     */
    @Inject
    private AccountMapper accountMapper;
    @Inject
    private DepositRecordMapper depositRecordMapper;
    @Inject
    private WithdrawRecordMapper withdrawRecordMapper;

    private long id;
    private Date createdAt;
    private User user;
    /**
     * A new account starts at zero rmb for both amounts; execute replaces them with the stored
     * values before any change.
     */
    private Money balance = MoneyHelper.rmb(0.0);
    private Money frozen = MoneyHelper.rmb(0.0);

    Account() {
    }

    public Account(User user, AccountMapper accountMapper,
                   DepositRecordMapper depositRecordMapper, WithdrawRecordMapper withdrawRecordMapper) {
        this.user = user;
        this.accountMapper = accountMapper;
        this.depositRecordMapper = depositRecordMapper;
        this.withdrawRecordMapper = withdrawRecordMapper;
    }

    public long getId() {
        return id;
    }

    public Money getBalance() {
        return balance;
    }

    public Money getFrozen() {
        return frozen;
    }

    /**
     * Runs an operation on this account under its row lock, on its balance as stored.
     */
    public <T> T execute(Operation<T> operation) {
        // The lock must come before the find, so the amounts read are those committed by whichever
        // transaction held the lock before. Reading first would let two callers work from the same
        // old amounts, which is what the concurrent freeze test guards against.
        accountMapper.lock(this);
        Account stored = accountMapper.find(id);
        // The in-memory amounts are replaced, not merged, so changes made to this object outside
        // execute are lost here.
        balance = stored.balance;
        frozen = stored.frozen;

        // Cashier is an inner class, so the operation changes this account's balance and frozen
        // fields directly.
        T result = operation.execute(new Cashier());
        // The write-back happens only if the operation returns normally; an exception from a
        // cashier check skips it.
        accountMapper.update(this);
        return result;
    }

    /**
     * Takes the row lock of the lower id of this account and the target before a transfer
     * between them, so that two transfers the opposite way wait for each other instead of
     * each holding one lock and waiting for the other.
     */
    public void lockBeforeTransferTo(Account target) {
        // Example: for accounts with ids 3 and 7, a transfer in either direction locks account 3
        // first.
        accountMapper.lock(id < target.id ? this : target);
    }

    /**
     * The balance is not touched here; it rises only when success is called on the returned
     * request.
     */
    public DepositRequest deposit(Money amount) {
        DepositRequest depositRequest = new DepositRequest(this, amount, depositRecordMapper);
        depositRecordMapper.saveDepositRecord(depositRequest);
        return depositRequest;
    }

    public WithdrawRequest withdraw(Money amount) {
        // Freezing first holds the money before the record exists. If too little is available, the
        // exception stops the method before any record is saved.
        execute(cashier -> cashier.freeze(amount));
        WithdrawRequest withdrawRequest = new WithdrawRequest(this, amount, withdrawRecordMapper);
        withdrawRecordMapper.create(withdrawRequest);
        return withdrawRequest;
    }

    /**
     * A null result from the mapper becomes MidasEntityNotFoundException, so callers never receive
     * null.
     */
    public DepositRequest findDepositRecordById(long id) {
        DepositRequest depositRequest = depositRecordMapper.findDepositRecordById(this, id);
        if (depositRequest == null) {
            throw new MidasEntityNotFoundException();
        }
        return depositRequest;
    }

    public WithdrawRequest findWithdrawRecordById(long id) {
        WithdrawRequest withdrawRequest = withdrawRecordMapper.findWithdrawRecordById(this, id);
        if (withdrawRequest == null) {
            throw new MidasEntityNotFoundException();
        }
        return withdrawRequest;
    }

    public List<TransactionHistory> getTransactionHistories() {
        return accountMapper.findTransactionHistories(this);
    }

    public List<AccountReceivable> getAccountReceivables() {
        return accountMapper.findAccountReceivablesByAccount(this);
    }

    /**
     * The work run inside execute while the lock is held; execute returns whatever it returns.
     */
    public interface Operation<T> {
        T execute(Cashier cashier);
    }

    /**
     * Moves the money of a locked account; available = balance - frozen.
     */
    public class Cashier {
        /**
         * Example with balance 100 and frozen 60: 40 is available, so freezing 40.01 throws and
         * freezing 40 leaves frozen at 100. The balance itself is unchanged.
         */
        public TransactionHistory freeze(Money amount) {
            ensureAvailable(amount);
            frozen = frozen.plus(amount);
            return record(amount, null, Type.FROZEN);
        }

        /**
         * This is checked against the frozen amount only. Unfreezing 60 of 60 leaves zero, and
         * 60.01 throws.
         */
        public TransactionHistory unfreeze(Money amount) {
            if (frozen.isLessThan(amount)) {
                throw new AccountFrozenAmountNotEnoughException();
            }
            frozen = frozen.minus(amount);
            return record(amount, null, Type.UNFROZEN);
        }

        /**
         * This has no check and simply adds the amount to the balance.
         */
        public TransactionHistory transferIn(Money amount) {
            balance = balance.plus(amount);
            return record(amount, null, Type.TRANSFER_IN);
        }

        /**
         * Only available money can leave this way, so frozen money must be unfrozen first, as
         * WithdrawRequest.success does.
         */
        public TransactionHistory transferOut(Money amount) {
            ensureAvailable(amount);
            balance = balance.minus(amount);
            return record(amount, null, Type.TRANSFER_OUT);
        }

        /**
         * @return the history of this account, then the history of the target account
         */
        public List<TransactionHistory> transferTo(Account target, Money amount) {
            // The target is locked, reloaded and written back inside its own execute, while this
            // account is written back only when the outer execute returns. The lock order across
            // the two accounts is set by which execute runs first; lockBeforeTransferTo takes the
            // lower id's lock beforehand.
            ensureAvailable(amount);
            balance = balance.minus(amount);
            TransactionHistory to = record(amount, target, Type.TRANSFER_TO);
            // Account.this is passed so that the target's history names this account as its
            // counter party.
            TransactionHistory from = target.execute(cashier -> cashier.transferFrom(Account.this, amount));
            return Arrays.asList(to, from);
        }

        /**
         * Being package-private, this can be called only from code in this package, such as
         * transferTo.
         */
        TransactionHistory transferFrom(Account source, Money amount) {
            balance = balance.plus(amount);
            return record(amount, source, Type.TRANSFER_FROM);
        }

        /**
         * Available means balance minus frozen. An amount exactly equal to it passes, because
         * isLessThan is strict.
         */
        private void ensureAvailable(Money amount) {
            if (balance.minus(frozen).isLessThan(amount)) {
                throw new AccountAvailableAmountNotEnoughException();
            }
        }

        /**
         * Each history is saved at once, inside the running execute and before the account row is
         * written back.
         */
        private TransactionHistory record(Money amount, Account counterParty, Type type) {
            TransactionHistory history = new TransactionHistory(Account.this, amount, counterParty, type);
            accountMapper.saveTransactionHistory(history);
            return history;
        }
    }
}
