/*
 * Tests how overdue instalments are handled. Each test creates a borrower and an investor through
 * the API, signs a contract, and moves the Joda clock forward by an offset. It then runs
 * OverdueInstalmentJob, or calls overdue() and payoff() on a contract loaded through Guice, and
 * checks the contract's instalments and the investor's receivables. The clock offset is state
 * shared across the whole JVM, so resetClock must run after every test.
 */
package com.thoughtworks.midas.scheduler.job.overdue;

import com.google.inject.Guice;
import com.thoughtworks.midas.MidasApiTest;
import com.thoughtworks.midas.ModelModule;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.util.DateHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTimeUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class OverdueInstalmentJobTest extends MidasApiTest {
    /**
     * The long literal keeps the multiplication in long. For example, 130 * DAY is 11,232,000,000
     * ms, which would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private String borrower;
    private String borrowerPath;
    private String investor;
    private String investorPath;

    @BeforeEach
    public void createParties() {
        borrower = uniqueName("bob");
        borrowerPath = createUser(borrower);
        investor = uniqueName("ivy");
        investorPath = createUser(investor);
        // signedContract invests exactly 10000.00, so this deposit funds one contract.
        deposit(investorPath, investor, "10000.00");
    }

    @AfterEach
    public void resetClock() {
        // Without this, the offset set by a test would carry over into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void should_replace_the_plan_of_a_contract_with_an_overdue_instalment() throws Exception {
        String contract = signedContract(3);
        // 41 days after signing, the first instalment is overdue.
        DateTimeUtils.setCurrentMillisOffset(41 * DAY);

        new OverdueInstalmentJob().execute(null);

        List<Map> payables = payables(contract, 0);
        assertEquals(1, payables.size());
        assertEquals(List.of("INTEREST", "PENALTY"), itemTypes(payables.get(0)));
        // The overdue days are counted from the payable's settlementDate, read as epoch
        // milliseconds.
        int overdueDays = DateHelper.overdueDays(new Date(((Number) payables.get(0).get("settlementDate")).longValue()));
        // The penalty is 10000 × 0.0005 per overdue day. For example, 10 days gives 50.0. The
        // check allows a tolerance of 0.001.
        assertEquals(10000 * 0.0005 * overdueDays, amount(((List<Map>) payables.get(0).get("items")).get(1), "amount"), 0.001);
        // Later instalments keep only interest and stay PENDING.
        assertEquals(List.of("INTEREST"), itemTypes(payables(contract, 1).get(0)));
        assertEquals("PENDING", payables(contract, 1).get(0).get("status"));
    }

    @Test
    public void should_let_the_advance_party_pay_what_is_overdue_for_longer_than_the_advance_days() {
        String contract = signedContract(3);
        DateTimeUtils.setCurrentMillisOffset(75 * DAY);

        Contract loaded = load(contract);
        // overdue() and payoff() are called directly, in that order, without the job.
        loaded.overdue();
        loaded.payoff();

        assertEquals(List.of(), payables(contract, 0));
        assertEquals(List.of("INTEREST", "PENALTY"), itemTypes(payables(contract, 1).get(0)));
        assertEquals(2, receivables().stream().filter(r -> r.get("status").equals("PENDING") && itemTypes(r).contains("PENALTY")).count());
    }

    @Test
    public void should_pay_off_the_remaining_principal_once_past_the_pay_off_days_limit() {
        String contract = signedContract(6);
        DateTimeUtils.setCurrentMillisOffset(130 * DAY);

        Contract loaded = load(contract);
        loaded.overdue();
        // overdue() alone keeps all six instalments. The next call, payoff(), collapses them into
        // one.
        assertEquals(6, ((List) get(contract, borrower).get("instalments")).size());
        loaded.payoff();

        assertEquals(1, ((List) get(contract, borrower).get("instalments")).size());
        Map payoff = receivables().stream().filter(r -> r.get("status").equals("PENDING")).findFirst().get();
        // The payoff receivable bundles these items in this order, and its total exceeds the 10000
        // principal.
        assertEquals(List.of("PRINCIPAL", "ADVANCED_INTEREST", "PENALTY", "INTEREST"), itemTypes(payoff));
        assertTrue(amount(payoff, "amount") > 10000.0);
    }

    @Test
    public void should_keep_handling_the_overdue_contracts_once_a_contract_is_paid_off() throws Exception {
        // A second deposit funds the second contract.
        deposit(investorPath, investor, "10000.00");
        String paidOff = signedContract(6);
        // The first contract is signed at day 0 and the second at day 90. At day 130 they are 130
        // and 40 days old.
        DateTimeUtils.setCurrentMillisOffset(90 * DAY);
        String overdue = signedContract(6);
        DateTimeUtils.setCurrentMillisOffset(130 * DAY);

        new OverdueInstalmentJob().execute(null);
        Object firstPlan = payables(overdue, 0).get(0).get("id");
        List paidOffPlan = (List) get(paidOff, borrower).get("instalments");
        // Running the job again must leave the paid-off contract's single instalment unchanged. It
        // must also replace the overdue contract's first payable with one that has a new id.
        new OverdueInstalmentJob().execute(null);

        assertEquals(1, paidOffPlan.size());
        assertEquals(paidOffPlan, get(paidOff, borrower).get("instalments"));
        assertNotEquals(firstPlan, payables(overdue, 0).get(0).get("id"));
        assertEquals(List.of("INTEREST", "PENALTY"), itemTypes(payables(overdue, 0).get(0)));
    }

    @Test
    public void should_count_overdue_days_from_the_unsettled_instalments_only() throws Exception {
        String contract = signedContract(6);
        for (int i = 0; i < 3; i++) {
            // Each settlement call settles one instalment and must return 201. After three calls,
            // instalment 3 is the first unsettled one.
            assertEquals(201, post(contract + "/settlement", borrower, map()).getStatus());
        }
        DateTimeUtils.setCurrentMillisOffset(125 * DAY);

        new OverdueInstalmentJob().execute(null);

        assertEquals(6, ((List) get(contract, borrower).get("instalments")).size());
        assertEquals(List.of("INTEREST", "PENALTY"), itemTypes(payables(contract, 3).get(0)));
    }

    private String signedContract(int numberOfInstalments) {
        Map<String, Object> loan = loanRequest();
        // Six or three monthly instalments at a 12% annual rate, with interest calculated by the
        // MATCHING_INTEREST method.
        loan.put("instalmentPolicy", map("type", "MATCHING_INTEREST", "numberOfInstalments", numberOfInstalments, "annualRate", "0.12"));
        loan.put("agreements", List.of());
        String subject = created(post(borrowerPath + "/subjects", borrower, loan));
        // The subject must be in FUNDING before the investment is accepted. Only then can the
        // contract be created.
        assertEquals(200, put(subject, borrower, map("status", "FUNDING")).getStatus());
        created(invest(subject, investor, "10000.00"));
        return created(post(subject + "/contract", borrower, map()));
    }

    private static Contract load(String contract) {
        // Takes the id from the last path segment, so a path ending in "/42" gives 42.
        long id = Long.parseLong(contract.substring(contract.lastIndexOf('/') + 1));
        // Builds a new injector against the test database on every call.
        return Guice.createInjector(new ModelModule("test:mysql")).getInstance(ContractMapper.class).findContractById(id);
    }

    private List<Map> payables(String contract, int instalment) {
        // Reads the accountPayables list of one instalment, chosen by index, from the contract
        // response.
        return (List<Map>) ((Map) ((List) get(contract, borrower).get("instalments")).get(instalment)).get("accountPayables");
    }

    private List<Map> receivables() {
        return request(investorPath + "/account/receivables", investor).get(List.class);
    }

    private static List<Object> itemTypes(Map payable) {
        // Keeps the item order so that the tests can compare against an ordered list.
        return ((List<Map>) payable.get("items")).stream().map(i -> i.get("type")).collect(Collectors.toList());
    }
}
