package com.thoughtworks.midas.api.resource;

import com.thoughtworks.midas.MidasApiTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tests the admin listing of users, relying on users named admin and tail already in the test
 * database.
 */
public class AdminUsersResourceTest extends MidasApiTest {
    @Test
    public void should_list_users_that_are_not_admins_to_a_permitted_role() {
        List<Map> users = request("admin/users", "admin").get(List.class);

        // tail is listed and admin, being an admin, is not.
        assertTrue(users.stream().anyMatch(u -> "tail".equals(u.get("name"))));
        assertFalse(users.stream().anyMatch(u -> "admin".equals(u.get("name"))));
    }

    @Test
    public void should_refuse_users_whose_roles_are_not_permitted() {
        // The gateway's roles do not permit the listing; no user at all gives 401.
        assertEquals(403, request("admin/users", GATEWAY).get().getStatus());
        assertEquals(401, request("admin/users", null).get().getStatus());
    }
}
