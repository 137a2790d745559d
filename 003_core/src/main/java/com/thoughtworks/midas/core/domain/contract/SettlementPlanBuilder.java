/*
 * Builds and saves a settlement plan. The outer builder makes one InstalmentBuilder per instalment
 * number, with dates taken from the Scheduler. Callers then fetch builders by number and record
 * money flows on them as payable and receivable pairs, either regular or advance. build saves the
 * plan first, then each instalment with its transactions, and only then adds the instalments to
 * the plan object. Each flow is saved in this order: payable, payable items, receivable,
 * receivable items, then the row linking it to the instalment.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.account.Item;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.util.MoneyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.money.Money;

public class SettlementPlanBuilder {
    /**
     * Position i holds the builder for instalment number i + 1.
     */
    private List<InstalmentBuilder> instalmentBuilders = new ArrayList<>();
    private Contract contract;
    private ContractMapper contractMapper;

    public SettlementPlanBuilder(Contract contract, Account account, int numberOfInstalments, Scheduler scheduler
            , InstalmentMapper instalmentMapper, ContractMapper contractMapper, AccountMapper accountMapper, UserRepository userRepository) {
        this.contract = contract;
        this.contractMapper = contractMapper;
        for (int i = 1; i <= numberOfInstalments; i++) {
            // Instalment i spans scheduler offsets i - 1 to i, so each settlement date is also the
            // next instalment's effected date. For instalment 1 the offsets are 0 and 1.
            instalmentBuilders.add(new InstalmentBuilder(i, scheduler.scheduleInstalment(contract.getEffectDate(), i - 1), scheduler.scheduleInstalment(contract.getEffectDate(), i), account, instalmentMapper, accountMapper, contractMapper, userRepository));
        }
    }

    public SettlementPlan build() {
        SettlementPlan settlementPlan = new SettlementPlan(contract);
        // The plan is saved before any instalment, so the instalment saves below can be linked to
        // it.
        contractMapper.saveRepaymentPlan(settlementPlan);
        // attachToPlan must run before build, because saving an instalment passes the attached
        // plan to the mapper.
        List<Instalment> instalments = instalmentBuilders.stream().map(i -> i.attachToPlan(settlementPlan).build()).collect(Collectors.toList());
        instalments.stream().forEach(settlementPlan::addInstalment);
        return settlementPlan;
    }

    public InstalmentBuilder instalment(int instalmentNumber) {
        // Instalment numbers start at 1; 0 or a number above the count makes get throw
        // IndexOutOfBoundsException.
        return instalmentBuilders.get(instalmentNumber - 1);
    }

    public static class InstalmentBuilder {
        private Date effectedDate;
        private final InstalmentMapper instalmentMapper;
        private final Account primaryAccount;
        private final int instalmentNumber;
        private final Date settlementDate;
        private final AccountMapper accountMapper;
        private final ContractMapper contractMapper;
        private UserRepository userRepository;
        private List<Transaction> transactions = new ArrayList<>();
        private List<Transaction> advanceTransactions = new ArrayList<>();
        private SettlementPlan settlementPlan;
        private Instalment instalment;
        /**
         * Expected total per account, merged by account id in shouldAccountPayAmount.
         */
        private Map<Account, Money> accountPayables = new HashMap<>();

        public InstalmentBuilder(int instalmentNumber, Date effectedDate, Date settlementDate, Account primaryAccount, InstalmentMapper instalmentMapper, AccountMapper accountMapper, ContractMapper contractMapper, UserRepository userRepository) {
            this.effectedDate = effectedDate;
            this.instalmentMapper = instalmentMapper;
            this.primaryAccount = primaryAccount;
            this.instalmentNumber = instalmentNumber;
            this.settlementDate = settlementDate;
            this.accountMapper = accountMapper;
            this.contractMapper = contractMapper;
            this.userRepository = userRepository;
        }

        public void receiveAmountFromAccount(Account receiveAccount, Account fromAccount, List<Item> items) {
            // A zero total, including an empty item list, records nothing. Otherwise a payable on
            // fromAccount and a receivable on receiveAccount, for the same amount and both due on
            // the settlement date, are paired into one transaction.
            Money amount = items.stream().reduce(MoneyHelper.rmb(0.0), (t, i) -> t.plus(i.getAmount()), (l, r) -> l);
            if (amount.isZero()) {
                return;
            }
            AccountReceivable accountReceivable = new AccountReceivable(settlementDate, receiveAccount, amount, instalmentMapper, items, fromAccount);
            AccountPayable accountPayable = new AccountPayable(settlementDate, fromAccount, amount, instalmentMapper, items, receiveAccount);
            transactions.add(new Transaction(accountPayable, accountReceivable));
        }

        public InstalmentBuilder attachToPlan(SettlementPlan settlementPlan) {
            this.settlementPlan = settlementPlan;
            return this;
        }

        public Instalment build() {
            // An instalment set through instalment(Instalment) takes precedence over the
            // transactions recorded on this builder.
            Instalment buildInstalment = (instalment != null) ? instalment : new Instalment(instalmentNumber, effectedDate, settlementDate, primaryAccount, transactions, advanceTransactions, instalmentMapper);
            return saveInstalment(buildInstalment);
        }

        private Instalment saveInstalment(Instalment instalment) {
            // The instalment row is written before its transactions, which are then linked to it
            // by separate mapper calls.
            contractMapper.saveInstalment(settlementPlan, instalment);
            instalment.getTransactions().forEach(t -> saveTransaction(instalment, t));
            instalment.getAdvancedTransactions().forEach(t -> saveAdvancedTransaction(instalment, t));
            return instalment;
        }

        private void saveAdvancedTransaction(Instalment instalment, Transaction transaction) {
            saveTransaction(transaction);
            // Saved the same way as a regular transaction, but linked as an advanced transaction
            // of the instalment.
            contractMapper.saveAdvancedInstalmentTransaction(instalment, transaction);
        }

        private void saveTransaction(Instalment instalment, Transaction transaction) {
            saveTransaction(transaction);
            contractMapper.saveInstalmentTransaction(instalment, transaction);
        }

        private void saveTransaction(Transaction transaction) {
            accountMapper.saveAccountPayable(transaction.getAccountPayable());
            transaction.getAccountPayable().getItems().forEach(i -> accountMapper.saveAccountPayableItem(transaction.getAccountPayable(), i));
            accountMapper.saveAccountReceivable(transaction.getAccountReceivable());
            transaction.getAccountReceivable().getItems().forEach(i -> accountMapper.saveAccountReceivableItem(transaction.getAccountReceivable(), i));
        }

        public InstalmentBuilder instalment(Instalment instalment) {
            // Each transaction goes through copy, so the new instalment holds fresh payable and
            // receivable objects and not those of the source instalment. Number, dates, primary
            // account and status are carried over.
            this.instalment = new Instalment(instalment.getInstalmentNumber(), instalment.getEffectedDate(), instalment.getSettlementDate(), instalment.getPrimaryAccount(), instalment.getTransactions().stream().map(Transaction::copy).collect(Collectors.toList()), instalment.getAdvancedTransactions().stream().map(Transaction::copy).collect(Collectors.toList()), instalmentMapper, instalment.getStatus());
            return this;
        }

        public InstalmentBuilder shouldAccountPayAmount(Account account, Money amount) {
            // Accounts are matched by id, not by equals, so two Account objects with the same id
            // share one entry. Paying 100 and then 50 for account id 7 leaves 150.
            if (accountPayables.keySet().stream().anyMatch(a -> a.getId() == account.getId())) {
                Account existedAccount = accountPayables.keySet().stream().filter(a -> a.getId() == account.getId()).findFirst().get();
                accountPayables.put(existedAccount, accountPayables.get(existedAccount).plus(amount));
            } else {
                accountPayables.put(account, amount);
            }
            return this;
        }

        public InstalmentBuilder shouldAccountPayAmountForItems(Account account, Money amount, List<String> items) {
            // A user named tail must exist; its account takes up any difference between the
            // recorded and expected amounts.
            Account tailAccount = userRepository.findByUsername("tail").getAccount();
            // Totals only the listed item types, over the payables recorded for this account.
            Money actualAmount = transactions.stream().filter(t -> t.isPayableOfAccount(account)).map(t -> sumTransactionAccountPayableAmountForItems(t, items)).reduce(MoneyHelper.rmb(0.0), Money::plus);
            // If the recorded amount is above the expected one, the tail account pays the excess
            // back to the account; if it is below, the account pays the shortfall to tail. Both
            // cases use a TAIL item. With 100 expected and 100.03 recorded, a 0.03 transfer from
            // tail is added; equal amounts add nothing.
            if (actualAmount.isGreaterThan(amount)) {
                receiveAmountFromAccount(account, tailAccount, Arrays.asList(new Item(actualAmount.minus(amount), "TAIL")));
            }
            if (actualAmount.isLessThan(amount)) {
                receiveAmountFromAccount(tailAccount, account, Arrays.asList(new Item(amount.minus(actualAmount), "TAIL")));
            }
            return this;
        }

        public Money sumTransactionAccountPayableAmountForItems(Transaction transaction, List<String> items) {
            // Adds the payable's amount for each listed type, so a type listed twice is counted
            // twice.
            return items.stream().map(i -> transaction.getAccountPayable().getItemAmountByType(i)).reduce(MoneyHelper.rmb(0.0), Money::plus);
        }

        public void payForAccountToAccount(Account fromAccount, Account forAccount, Account toAccount, List<Item> items) {
            // fromAccount pays toAccount through a regular transaction, and an advance transaction
            // makes forAccount owe fromAccount the same total. A zero total skips the regular
            // transaction but still records the advance one.
            Money amount = items.stream().reduce(MoneyHelper.rmb(0.0), (t, i) -> t.plus(i.getAmount()), (l, r) -> l);
            receiveAmountFromAccount(toAccount, fromAccount, items);
            AccountReceivable advanceReceivable = new AccountReceivable(settlementDate, fromAccount, amount, instalmentMapper, items, forAccount);
            AccountPayable advancePayable = new AccountPayable(settlementDate, forAccount, amount, instalmentMapper, items, fromAccount);
            advanceTransactions.add(new Transaction(advancePayable, advanceReceivable));
        }

        public void recoveryFromAccountToAccount(Account loaneeAccount, Account platformAccount, List<Item> items) {
            // Only an advance transaction is recorded, with the loanee owing the platform account;
            // no regular transfer is added.
            Money amount = items.stream().reduce(MoneyHelper.rmb(0.0), (t, i) -> t.plus(i.getAmount()), (l, r) -> l);
            AccountReceivable advanceReceivable = new AccountReceivable(settlementDate, platformAccount, amount, instalmentMapper, items, loaneeAccount);
            AccountPayable advancePayable = new AccountPayable(settlementDate, loaneeAccount, amount, instalmentMapper, items, platformAccount);
            advanceTransactions.add(new Transaction(advancePayable, advanceReceivable));
        }

        public static class ItemsBuilder {
            private List<Item> items = new ArrayList<>();

            public ItemsBuilder addItem(String type, Money amount) {
                // Zero amounts are dropped, so an all-zero builder yields an empty list, and
                // receiveAmountFromAccount then records nothing.
                if (!amount.isZero())
                    items.add(new Item(amount, type));
                return this;
            }

            public static ItemsBuilder items() {
                return new ItemsBuilder();
            }

            public List<Item> build() {
                // Returns the builder's own list, so later addItem calls also change a list
                // already handed out.
                return items;
            }

            public Money getTotalAmount() {
                return items.stream().map(Item::getAmount).reduce(MoneyHelper.rmb(0.0), Money::plus);

            }
        }
    }

    public interface Scheduler {
        /**
         * Called with offsets from 0 up to the instalment count; offset 0 gives the first
         * instalment's effected date.
         */
        Date scheduleInstalment(Date effectDate, int instalmentNumber);
    }
}
