/*
 * Holds a username, a password and a global token as mutable strings. Each starts as an empty
 * string, so none is null after construction unless a setter is given null. toString shows the
 * username but masks the password and the token.
 */
package com.selbelio.restclient.domain;

import com.google.common.base.MoreObjects;

import org.jetbrains.annotations.NotNull;

public class RESTCredentials {
    @NotNull
    private String username;
    @NotNull
    private String password;
    @NotNull
    private String globalToken;


    public RESTCredentials() {
        this.username = "";
        this.password = "";
        this.globalToken = "";
    }


    /**
     * Chains to the no-argument constructor first, so globalToken starts as the empty string.
     */
    public RESTCredentials(@NotNull final String username, @NotNull final String password) {
        this();

        this.username = username;
        this.password = password;
    }


    public RESTCredentials(@NotNull final String username, @NotNull final String password, @NotNull final String globalToken) {
        this(username, password);

        this.globalToken = globalToken;
    }


    @NotNull
    public String getUsername() {
        return this.username;
    }


    public void setUsername(@NotNull final String username) {
        this.username = username;
    }


    @NotNull
    public String getPassword() {
        return this.password;
    }


    public void setPassword(@NotNull final String password) {
        this.password = password;
    }


    @NotNull
    public String getGlobalToken() {
        return this.globalToken;
    }


    public void setGlobalToken(@NotNull final String globalToken) {
        this.globalToken = globalToken;
    }


    /**
     * Keeps secrets out of logs: only the username is printed as given, for example
     * RESTCredentials{username=..., password=<hidden>, globalToken=<hidden>}.
     */
    @NotNull
    public String toString() {
        return MoreObjects.toStringHelper(RESTCredentials.class)
                .add("username", this.username)
                .add("password", "<hidden>")
                .add("globalToken", "<hidden>")
                .toString();
    }
}
