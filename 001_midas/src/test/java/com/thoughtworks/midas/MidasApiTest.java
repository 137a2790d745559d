/*
 * Base for the API tests: it boots the whole application in a Grizzly servlet container and gives
 * subclasses helpers that speak JSON over HTTP as a named user. Every request carries the
 * X-Midas-User header that MidasUserAuthenticationService reads; get and created assert 200 and
 * 201, so a chain such as createFundingLoan stops at the first step that goes wrong. Paths stay
 * relative to the base URI, so a Location header can be fed straight into the next call.
 */
package com.thoughtworks.midas;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.servlet.ServletContainer;
import org.glassfish.jersey.test.DeploymentContext;
import org.glassfish.jersey.test.JerseyTest;
import org.glassfish.jersey.test.ServletDeploymentContext;
import org.glassfish.jersey.test.TestProperties;
import org.glassfish.jersey.test.grizzly.GrizzlyWebTestContainerFactory;
import org.glassfish.jersey.test.spi.TestContainerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Serves MidasResourceConfig from Jersey's servlet container, as web.xml does, on the test database.
 */
public abstract class MidasApiTest extends JerseyTest {
    protected static final String USER_HEADER = "X-Midas-User";
    protected static final String GATEWAY = "payment_gateway";

    @Override
    protected DeploymentContext configureDeployment() {
        // Port 0 lets the container take a free port instead of a fixed one; forceSet wins over
        // any system property.
        forceSet(TestProperties.CONTAINER_PORT, "0");
        return ServletDeploymentContext.forServlet(new ServletContainer())
                .initParam("javax.ws.rs.Application", MidasResourceConfig.class.getName())
                .build();
    }

    @Override
    protected TestContainerFactory getTestContainerFactory() {
        return new GrizzlyWebTestContainerFactory();
    }

    protected static String uniqueName(String prefix) {
        // Tests share the test database, so a nanosecond suffix keeps repeated names such as alice
        // apart.
        return prefix + System.nanoTime();
    }

    /**
     * Pairs arguments as key, value, key, value; keys must be strings, and an odd count runs off
     * the end with ArrayIndexOutOfBoundsException. The result is a mutable HashMap, so callers may
     * put over entries.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    protected static Map<String, Object> cny(String amount) {
        return map("currency", "CNY", "amount", amount);
    }

    /** A request to a path relative to the base URI, query included, as the user named. */
    protected Invocation.Builder request(String path, String username) {
        // A null username removes the header, which is how tests act as nobody and expect 401.
        return client().target(getBaseUri().resolve(path)).request().header(USER_HEADER, username);
    }

    protected Response post(String path, String username, Map<String, Object> body) {
        return request(path, username).post(Entity.json(body));
    }

    protected Response put(String path, String username, Map<String, Object> body) {
        return request(path, username).put(Entity.json(body));
    }

    /**
     * Asserting 200 first makes a failed read stop on the status rather than on a parse error.
     */
    protected Map get(String path, String username) {
        Response response = request(path, username).get();
        assertEquals(200, response.getStatus());
        return response.readEntity(Map.class);
    }

    /** The path of a created resource, relative to the base URI. */
    protected String created(Response response) {
        // E.g. a Location of the base URI plus users/7 becomes users/7, ready to pass back to
        // request.
        assertEquals(201, response.getStatus());
        URI location = response.getLocation();
        return getBaseUri().relativize(location).getPath();
    }

    protected String createUser(String username) {
        // Sent without a user header: signing up needs no login.
        return created(post("users", null, map("username", username, "phone", "13800000000")));
    }

    protected void deposit(String userPath, String username, String amount) {
        // The owner posts the deposit, but only the gateway's SUCCESSFUL confirmation adds it to
        // the balance.
        String deposit = created(post(userPath + "/account/deposits", username, map("amount", cny(amount))));
        assertEquals(200, put(deposit, GATEWAY, map("status", "SUCCESSFUL")).getStatus());
    }

    /** A P2P_LOAN of 10000.00 CNY, 3 monthly instalments at 12%, with a 2% SERVICE_FEE agreement. */
    protected static Map<String, Object> loanRequest() {
        // Builds fresh maps on each call, so a test can replace one entry without touching other
        // tests. 12% a year is 1% a month, 100.00 per instalment on 10000.00.
        return map("type", "P2P_LOAN", "title", "Shop loan", "amount", cny("10000.00"),
                "investmentPolicy", map("minimumInvestmentAmount", cny("100.00"), "stepInvestmentAmount", cny("100.00")),
                "instalmentPolicy", map("type", "MATCHING_INTEREST", "numberOfInstalments", 3, "annualRate", "0.12"),
                "loaneeInformation", map("job", "baker"),
                "config", map("prepaymentPenaltyDays", 3, "overduePenaltyRate", "0.0005", "overdueAdvanceParty", "platform",
                        "overdueAdvanceDays", 30, "payOffDaysLimit", 90),
                "agreements", List.of(map("type", "SERVICE_FEE", "config", map("rate", "0.02"))));
    }

    protected String createFundingLoan(String userPath, String username) {
        String subject = created(post(userPath + "/subjects", username, loanRequest()));
        // Shelving moves the subject from NEW to FUNDING so it accepts investments.
        assertEquals(200, put(subject, username, map("status", "FUNDING")).getStatus());
        return subject;
    }

    protected Response invest(String subject, String investor, String amount) {
        return post(subject + "/investment-requests", investor, map("investmentAmount", cny(amount)));
    }

    /**
     * Walks the keys, then reads the amount of the money object found: amount(user, "account",
     * "balance") returns user.account.balance.amount, and with no keys it reads json.amount.
     */
    protected static double amount(Map json, String... path) {
        Object value = json;
        for (String key : path) {
            value = ((Map) value).get(key);
        }
        return ((Number) ((Map) value).get("amount")).doubleValue();
    }
}
