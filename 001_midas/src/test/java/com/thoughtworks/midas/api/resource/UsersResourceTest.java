package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.MidasApiTest;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tests that signing up creates a user with an empty account, and that only its owner may read it.
 */
public class UsersResourceTest extends MidasApiTest {
    @Test
    public void should_create_user_with_an_account() {
        String username = uniqueName("alice");
        String userPath = createUser(username);

        // The path is users/ plus the numeric id.
        assertTrue(userPath.matches("users/\\d+"));
    }

    @Test
    public void should_show_user_to_its_owner_only() {
        String username = uniqueName("alice");
        String userPath = createUser(username);

        Map user = get(userPath, username);
        assertEquals(username, user.get("username"));
        assertEquals("13800000000", user.get("phone"));
        assertEquals(0.0, amount(user, "account", "balance"), 0.001);
        assertEquals(0.0, amount(user, "account", "frozen"), 0.001);

        // No header gives 401.
        assertEquals(401, request(userPath, null).get().getStatus());
        // An unknown username counts as not logged in: 401, not 404.
        assertEquals(401, request(userPath, uniqueName("nobody")).get().getStatus());
        // A known user who is not the owner gets 403.
        assertEquals(403, request(userPath, GATEWAY).get().getStatus());
    }
}
