package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.MidasApiTest;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tests contracts end to end on a 10000.00 loan that two investors fill in fundLoan: signing the
 * funded subject, the repayment plan it yields, settling instalments, prepayment, and the
 * investor's side of the contract. Numbers follow loanRequest: 1% interest a month, principal paid
 * with the third instalment, and a 2% service fee taken at signing.
 */
public class ContractsResourceTest extends MidasApiTest {
    private String borrower;
    private String borrowerPath;
    private String investor;
    private String investorPath;
    private String subject;

    @BeforeEach
    public void fundLoan() {
        borrower = uniqueName("bob");
        borrowerPath = createUser(borrower);
        investor = uniqueName("ivy");
        investorPath = createUser(investor);
        // Ivy holds 7000 and invests 6000, so 1000 stays free after the loan is granted.
        deposit(investorPath, investor, "7000.00");
        String other = uniqueName("ian");
        deposit(createUser(other), other, "4000.00");
        subject = createFundingLoan(borrowerPath, borrower);
        created(invest(subject, investor, "6000.00"));
        // 6000 + 4000 reaches the 10000 target, so the subject is FUNDED.
        created(invest(subject, other, "4000.00"));
    }

    @Test
    public void should_sign_funded_subject_and_grant_the_loan_less_the_agreement_charge() {
        String contract = created(post(subject + "/contract", borrower, map()));

        assertTrue(contract.startsWith(borrowerPath + "/contracts/"));
        // 10000 granted less the 2% service fee of 200.
        assertEquals(9800.0, amount(get(borrowerPath, borrower), "account", "balance"), 0.001);
        Map account = (Map) get(investorPath, investor).get("account");
        // 7000 deposited less the 6000 invested, now taken out of frozen rather than held.
        assertEquals(1000.0, amount(account, "balance"), 0.001);
        assertEquals(0.0, amount(account, "frozen"), 0.001);
        assertEquals("SIGNED", get(subject, borrower).get("status"));
        // A SIGNED subject cannot be signed again.
        assertEquals(400, post(subject + "/contract", borrower, map()).getStatus());
    }

    @Test
    public void should_refuse_to_sign_a_subject_that_is_not_funded() {
        String funding = createFundingLoan(borrowerPath, borrower);
        // Nobody invested in this one, so it is not FUNDED and cannot be signed.
        assertEquals(400, post(funding + "/contract", borrower, map()).getStatus());
        // Only the borrower may sign.
        assertEquals(403, post(subject + "/contract", investor, map()).getStatus());
    }

    @Test
    public void should_show_contract_with_its_repayment_plan() {
        String contract = created(post(subject + "/contract", borrower, map()));

        Map page = get(borrowerPath + "/contracts", borrower);
        // The borrower is new to this test, so its one contract is the whole count.
        assertEquals(1, page.get("totalCount"));
        assertEquals(403, request(borrowerPath + "/contracts", investor).get().getStatus());
        assertEquals(403, request(contract, investor).get().getStatus());
        Map json = get(contract, borrower);
        assertEquals(3, ((List) json.get("additionalContracts")).size());
        // 1% of 10000 is 100 a month; the last instalment adds the 10000 principal.
        assertEquals(List.of(100.0, 100.0, 10100.0), instalmentAmounts(json));
        Map last = (Map) ((List) json.get("instalments")).get(2);
        // The last instalment split by share: 6000 × 1.01 = 6060 and 4000 × 1.01 = 4040.
        assertEquals(List.of(6060.0, 4040.0), ((List<Map>) last.get("accountPayables")).stream()
                .map(p -> amount(p, "amount")).collect(Collectors.toList()));
    }

    @Test
    public void should_settle_instalments_in_order_while_the_borrower_can_pay() {
        String contract = created(post(subject + "/contract", borrower, map()));

        assertEquals(201, post(contract + "/settlement", borrower, map()).getStatus());
        // Ivy's share of the first instalment is 1% of 6000: 1000 + 60.
        assertEquals(1060.0, amount(get(investorPath, investor), "account", "balance"), 0.001);
        assertEquals(201, post(contract + "/settlement", borrower, map()).getStatus());
        // After two instalments of 100 the borrower holds 9600, short of the third one's 10100.
        assertEquals(400, post(contract + "/settlement", borrower, map()).getStatus());

        List<Map> instalments = (List<Map>) get(contract, borrower).get("instalments");
        assertEquals(List.of("SETTLED", "SETTLED", "PENDING"), instalments.stream().map(i -> i.get("status")).collect(Collectors.toList()));
        // 9800 less two instalments of 100.
        assertEquals(9600.0, amount(get(borrowerPath, borrower), "account", "balance"), 0.001);
    }

    @Test
    public void should_replace_the_plan_with_the_prepayment_plan_once_approved() {
        String contract = created(post(subject + "/contract", borrower, map()));
        assertEquals(201, post(contract + "/settlement", borrower, map()).getStatus());

        String prepayment = created(post(contract + "/prepayments", borrower, map()));
        // Only one prepayment may be open at a time.
        assertEquals(400, post(contract + "/prepayments", borrower, map()).getStatus());
        // Listed without a user header, filtered to PENDING.
        List<Map> pending = (List<Map>) get("prepayments?status=PENDING&pageLimit=19", null).get("items");
        assertTrue(pending.stream().anyMatch(p -> ((String) p.get("uri")).endsWith(prepayment)));

        // UNKNOWN is no status a prepayment takes.
        assertEquals(400, put(prepayment, borrower, map("status", "UNKNOWN")).getStatus());
        assertEquals(403, put(prepayment, investor, map("status", "REJECTED")).getStatus());
        assertEquals(200, put(prepayment, borrower, map("status", "APPROVED")).getStatus());
        // An approved prepayment cannot be rejected afterwards.
        assertEquals(400, put(prepayment, borrower, map("status", "REJECTED")).getStatus());

        List<Map> instalments = (List<Map>) get(contract, borrower).get("instalments");
        // The settled first instalment stays and the prepayment plan replaces the other two with
        // one.
        assertEquals(2, instalments.size());
        assertEquals("SETTLED", instalments.get(0).get("status"));
        List<Map> items = (List<Map>) ((Map) ((List) instalments.get(1).get("accountPayables")).get(0)).get("items");
        assertTrue(items.stream().anyMatch(i -> "PREPAY_COMPENSATION_FEE".equals(i.get("type"))));
    }

    @Test
    public void should_list_the_investors_additional_contracts_and_receivables() {
        String contract = created(post(subject + "/contract", borrower, map()));

        List<Map> additional = (List<Map>) get(investorPath + "/additional-contracts", investor).get("items");
        assertEquals(1, additional.size());
        // The uri is absolute; relativize turns it into a path get accepts.
        String path = getBaseUri().relativize(java.net.URI.create((String) additional.get(0).get("uri"))).getPath();
        assertTrue(path.startsWith(contract + "/additional-contracts/"));
        // Ivy's additional contract carries her 6000 investment.
        assertEquals(6000.0, amount((Map) get(path, investor).get("investmentRequest"), "investmentAmount"), 0.001);
        // Neither the borrower nor the gateway may read Ivy's contracts.
        assertEquals(403, request(investorPath + "/additional-contracts", borrower).get().getStatus());
        assertEquals(403, request(path, GATEWAY).get().getStatus());

        List<Map> receivables = request(investorPath + "/account/receivables", investor).get(List.class);
        // Ivy's share of each instalment: 1% of 6000 twice, then 6000 plus 60.
        assertEquals(List.of(60.0, 60.0, 6060.0), receivables.stream().map(r -> amount(r, "amount")).collect(Collectors.toList()));
    }

    @Test
    public void should_let_the_tail_take_what_the_investors_interest_rounds_away() {
        Map<String, Object> anyCent = loanRequest();
        // A step of 0.01 admits amounts whose interest does not split into whole cents.
        anyCent.put("investmentPolicy", map("minimumInvestmentAmount", cny("100.00"), "stepInvestmentAmount", cny("0.01")));
        String loan = created(post(borrowerPath + "/subjects", borrower, anyCent));
        assertEquals(200, put(loan, borrower, map("status", "FUNDING")).getStatus());
        // 3333.33 + 3333.33 + 3333.34 = 10000.00, filling the loan.
        for (String amount : List.of("3333.33", "3333.33", "3333.34")) {
            String other = uniqueName("ian");
            deposit(createUser(other), other, amount);
            created(invest(loan, other, amount));
        }
        Map json = get(created(post(loan + "/contract", borrower, map())), borrower);

        // Instalments still total 100, 100 and 10100.
        assertEquals(List.of(100.0, 100.0, 10100.0), instalmentAmounts(json));
        List<Map> payables = (List<Map>) ((Map) ((List) json.get("instalments")).get(0)).get("accountPayables");
        // Each investor's 1% is 33.3333 or 33.3334, both 33.33 to the cent, so three make 99.99;
        // the TAIL payable of 0.01 brings the first instalment back to 100.
        assertTrue(payables.stream().anyMatch(p -> "TAIL".equals(((Map) ((List) p.get("items")).get(0)).get("type"))
                && amount(p, "amount") == 0.01));
    }

    /**
     * Amount of each instalment, in plan order.
     */
    private static List<Double> instalmentAmounts(Map contract) {
        return ((List<Map>) contract.get("instalments")).stream().map(i -> amount(i, "amount")).collect(Collectors.toList());
    }
}
