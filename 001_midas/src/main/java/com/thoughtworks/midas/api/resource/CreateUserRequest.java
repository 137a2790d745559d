/*
 * Carries the username and phone of a new user, which create takes from the "username" and "phone"
 * keys of a body map.
 */
package com.thoughtworks.midas.api.resource;

import java.util.Map;

class CreateUserRequest {
    private String username;
    private String phone;

    public CreateUserRequest(String username, String phone) {
        this.username = username;
        this.phone = phone;
    }

    public static CreateUserRequest create(Map request) {
        // A missing key gives null. A value that is not a String fails the cast with
        // ClassCastException.
        return new CreateUserRequest((String) request.get("username"), (String) request.get("phone"));
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }
}
