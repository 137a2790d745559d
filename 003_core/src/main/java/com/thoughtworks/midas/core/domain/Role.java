/*
 * A named role that Feature matches by name alone; the id plays no part in that comparison.
 */
package com.thoughtworks.midas.core.domain;

public class Role {
    private long id;
    private String name;

    Role() {
    }

    public Role(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
