/*
 * Slim reference to a user, holding only the id, the link and a name field.
 */
package com.thoughtworks.midas.api.resource.representation.json;

import com.thoughtworks.midas.core.domain.user.User;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

import static com.thoughtworks.midas.api.util.UriHelper.userUri;

public class UserRefJson {
    private final User user;
    private UriBuilder baseUriBuilder;

    public UserRefJson(User user, UriBuilder baseUriBuilder) {
        this.user = user;
        this.baseUriBuilder = baseUriBuilder;
    }

    public long getId() {
        return user.getId();
    }

    public URI getUri() {
        return userUri(user, baseUriBuilder);
    }

    public String getName() {
        // The name key carries the username.
        return user.getUsername();
    }
}
