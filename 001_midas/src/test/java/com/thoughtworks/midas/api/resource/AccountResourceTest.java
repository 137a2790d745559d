package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.MidasApiTest;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Tests the account flow for a fresh user: deposits count only once the gateway confirms them,
 * withdrawals freeze money until the gateway settles or fails them, and the transaction history is
 * shown to its owner alone.
 */
public class AccountResourceTest extends MidasApiTest {
    private String username;
    private String userPath;

    @BeforeEach
    public void createAlice() {
        username = uniqueName("alice");
        userPath = createUser(username);
    }

    @Test
    public void should_add_deposit_to_balance_once_the_trusted_party_confirms_it() {
        String deposit = created(post(userPath + "/account/deposits", username, map("amount", cny("1000.00"))));
        // An unconfirmed deposit leaves the balance at zero.
        assertEquals(0.0, amount(get(userPath, username), "account", "balance"), 0.001);

        // The owner may not confirm its own deposit.
        assertEquals(403, put(deposit, username, map("status", "SUCCESSFUL")).getStatus());
        // PENDING is not a status the gateway may set.
        assertEquals(400, put(deposit, GATEWAY, map("status", "PENDING")).getStatus());
        assertEquals(200, put(deposit, GATEWAY, map("status", "SUCCESSFUL")).getStatus());
        assertEquals(1000.0, amount(get(userPath, username), "account", "balance"), 0.001);

        // A deposit already SUCCESSFUL cannot turn FAILED, and the balance stays 1000.
        assertEquals(400, put(deposit, GATEWAY, map("status", "FAILED")).getStatus());
        assertEquals(1000.0, amount(get(userPath, username), "account", "balance"), 0.001);
    }

    @Test
    public void should_freeze_withdraw_then_take_it_out_or_unfreeze_it() {
        deposit(userPath, username, "1000.00");

        String success = created(post(userPath + "/account/withdraws", username, map("amount", cny("300.00"))));
        assertEquals(300.0, amount(get(userPath, username), "account", "frozen"), 0.001);
        String otherPath = createUser(uniqueName("bob"));
        // Bob's path plus Alice's suffix, such as /account/withdraws/<id>: that withdraw is not
        // under Bob, so 404.
        assertEquals(404, put(otherPath + success.substring(userPath.length()), GATEWAY, map("status", "FAILED")).getStatus());
        assertEquals(200, put(success, GATEWAY, map("status", "SUCCESSFUL")).getStatus());

        String failure = created(post(userPath + "/account/withdraws", username, map("amount", cny("200.00"))));
        // Balance 700 with 200 frozen leaves 500 free, so 500.01 is refused.
        assertEquals(400, post(userPath + "/account/withdraws", username, map("amount", cny("500.01"))).getStatus());
        assertEquals(200, put(failure, GATEWAY, map("status", "FAILED")).getStatus());

        Map account = (Map) get(userPath, username).get("account");
        // 1000 less the 300 taken out; the failed 200 was unfrozen, not taken.
        assertEquals(700.0, amount(account, "balance"), 0.001);
        assertEquals(0.0, amount(account, "frozen"), 0.001);
    }

    @Test
    public void should_list_transaction_histories_to_the_owner() {
        deposit(userPath, username, "1000.00");
        created(post(userPath + "/account/withdraws", username, map("amount", cny("300.00"))));

        List<Map> transactions = request(userPath + "/account/transactions", username).get(List.class);
        // The deposit's credit, then the freeze of the pending withdraw, in that order.
        assertEquals(asList("TRANSFER_IN", "FROZEN"), transactions.stream().map(t -> t.get("type")).collect(Collectors.toList()));
        // The gateway is not the owner of this history.
        assertEquals(403, request(userPath + "/account/transactions", GATEWAY).get().getStatus());
    }
}
