package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.MidasApiTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tests loan subjects over HTTP: creating one from loanRequest, refusing bad parameters, listing
 * and paging, shelving it for funding, and collecting investments until the target is met. Each
 * test gets a fresh borrower, but the database keeps earlier subjects, so the public paging test
 * checks the count with at least rather than equality.
 */
public class SubjectsResourceTest extends MidasApiTest {
    private String borrower;
    private String borrowerPath;

    @BeforeEach
    public void createBorrower() {
        borrower = uniqueName("bob");
        borrowerPath = createUser(borrower);
    }

    @Test
    public void should_create_loan_request_through_the_factory_of_its_type() {
        String subject = created(post(borrowerPath + "/subjects", borrower, loanRequest()));
        // The gateway posting under the borrower's path is not the owner.
        assertEquals(403, post(borrowerPath + "/subjects", GATEWAY, loanRequest()).getStatus());

        Map json = get(subject, borrower);
        assertEquals("P2P_LOAN", json.get("type"));
        assertEquals("NEW", json.get("status"));
        assertEquals(10000.0, amount(json, "amount"), 0.001);
        assertEquals(3, ((Map) json.get("instalmentPolicy")).get("numberOfInstalments"));
        assertEquals(100.0, amount(json, "investmentPolicy", "stepInvestmentAmount"), 0.001);
        // An agreement is shown by its config alone; the rate stays the string sent.
        assertEquals(List.of(Map.of("rate", "0.02")), json.get("agreements"));
        assertEquals(Map.of("job", "baker"), json.get("loaneeInformation"));
    }

    @Test
    public void should_refuse_loan_request_with_invalid_parameters() {
        Map<String, Object> negativeAmount = loanRequest();
        // A negative amount.
        negativeAmount.put("amount", cny("-1.00"));
        Map<String, Object> invalidRate = loanRequest();
        // An annual rate of 1.5, which the service refuses.
        invalidRate.put("instalmentPolicy", map("type", "MATCHING_INTEREST", "numberOfInstalments", 3, "annualRate", "1.5"));
        Map<String, Object> invalidAgreement = loanRequest();
        // A SERVICE_FEE agreement with no rate.
        invalidAgreement.put("agreements", List.of(map("type", "SERVICE_FEE", "config", map())));

        assertEquals(400, post(borrowerPath + "/subjects", borrower, negativeAmount).getStatus());
        assertEquals(400, post(borrowerPath + "/subjects", borrower, invalidRate).getStatus());
        assertEquals(400, post(borrowerPath + "/subjects", borrower, invalidAgreement).getStatus());
    }

    @Test
    public void should_list_the_owners_subjects() {
        String subject = created(post(borrowerPath + "/subjects", borrower, loanRequest()));

        List<Map> subjects = request(borrowerPath + "/subjects", borrower).get(List.class);
        assertEquals(1, subjects.size());
        assertTrue(((String) subjects.get(0).get("uri")).endsWith(subject));
        assertEquals(403, request(borrowerPath + "/subjects", GATEWAY).get().getStatus());
    }

    @Test
    public void should_shelf_only_a_new_subject() {
        String subject = created(post(borrowerPath + "/subjects", borrower, loanRequest()));
        String investor = uniqueName("ivy");
        deposit(createUser(investor), investor, "1000.00");

        // A NEW subject takes no investments until shelved.
        assertEquals(400, invest(subject, investor, "100.00").getStatus());
        // Only the owner may shelve.
        assertEquals(403, put(subject, investor, map("status", "FUNDING")).getStatus());
        assertEquals(200, put(subject, borrower, map("status", "FUNDING")).getStatus());
        assertEquals("FUNDING", get(subject, borrower).get("status"));
        // Shelving works only from NEW, so a second try is refused.
        assertEquals(400, put(subject, borrower, map("status", "FUNDING")).getStatus());
    }

    @Test
    public void should_page_public_subjects_by_status() {
        String subject = createFundingLoan(borrowerPath, borrower);

        Map page = get("subjects?status=FUNDING&page=1&pageLimit=10", null);
        assertTrue(((Number) page.get("totalCount")).intValue() >= 1);
        // With one item a page, page number totalCount is the last page, where the newest FUNDING
        // subject is expected.
        Map lastPage = get("subjects?status=FUNDING&pageLimit=1&page=" + page.get("totalCount"), null);
        assertTrue(((String) ((Map) ((List) lastPage.get("items")).get(0)).get("uri")).endsWith(subject));
    }

    @Test
    public void should_freeze_investments_until_the_subject_is_funded() {
        String subject = createFundingLoan(borrowerPath, borrower);
        String first = uniqueName("ivy");
        String firstPath = createUser(first);
        deposit(firstPath, first, "8000.00");
        String second = uniqueName("ian");
        String secondPath = createUser(second);
        deposit(secondPath, second, "5000.00");

        // No user header gives 401.
        assertEquals(401, invest(subject, null, "6000.00").getStatus());
        created(invest(subject, first, "6000.00"));
        // 50 is under the 100.00 minimum investment.
        assertEquals(400, invest(subject, second, "50.00").getStatus());
        // 4000.01 is off the 100.00 step and over the 4000 still open.
        assertEquals(400, invest(subject, second, "4000.01").getStatus());
        // 4100 keeps to the step but exceeds the 4000 left after the first 6000.
        assertEquals(400, invest(subject, second, "4100.00").getStatus());
        // Refused investments leave the subject FUNDING.
        assertEquals("FUNDING", get(subject, borrower).get("status"));
        created(invest(subject, second, "4000.00"));

        Map json = get(subject, borrower);
        // The 4000 reaches 10000, which turns the subject FUNDED.
        assertEquals("FUNDED", json.get("status"));
        assertEquals(10000.0, amount(json, "currentInvestmentAmount"), 0.001);
        // Investments stay frozen, not taken, until the contract is signed.
        assertEquals(6000.0, amount(get(firstPath, first), "account", "frozen"), 0.001);
        assertEquals(4000.0, amount(get(secondPath, second), "account", "frozen"), 0.001);
        // A FUNDED subject takes no more money.
        assertEquals(400, invest(subject, first, "100.00").getStatus());
    }

    @Test
    public void should_page_the_investors_investment_requests() {
        String subject = createFundingLoan(borrowerPath, borrower);
        String investor = uniqueName("ivy");
        String investorPath = createUser(investor);
        deposit(investorPath, investor, "1000.00");
        created(invest(subject, investor, "300.00"));

        Map page = get(investorPath + "/investment-requests?page=1&pageLimit=10", investor);
        // The investor is new here, so its single request is the whole count.
        assertEquals(1, page.get("totalCount"));
        Map request = (Map) ((List) page.get("items")).get(0);
        assertEquals(300.0, amount(request, "investmentAmount"), 0.001);
        assertTrue(((String) ((Map) request.get("subject")).get("uri")).endsWith(subject));
    }
}
