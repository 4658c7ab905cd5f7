/*
 * Represents one login against a server: fixed settings and credentials, plus mutable
 * authentication data (auth type, session ID, two secrets, the raw authentication JSON and a
 * request counter). A new session starts unauthenticated, with empty strings, a null auth type and
 * a counter of zero, and the client fills these in through the setters. The retrying client
 * overwrites these fields in place after reconnecting, so the same object can last through several
 * logins.
 */
package com.selbelio.restclient.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RESTSession {
    @NotNull
    private final RESTServerSettings serverSettings;
    @NotNull
    private final RESTCredentials credentials;
    /**
     * This stays null until authentication sets it, so callers must handle a null return from
     * getAuthType.
     */
    @Nullable
    private RESTAuthType authType;
    @NotNull
    private String sessionID;
    @NotNull
    private String userSecret;
    @NotNull
    private String sessionSecret;
    /**
     * Starts at 0 and changes only through setRequestCounter or increaseRequestCounter.
     */
    private int requestCounter;
    @NotNull
    private String authenticationJSONResponse;

    public RESTSession(@NotNull final RESTServerSettings serverSettings, @NotNull final RESTCredentials credentials) {
        super();

        this.authType = null;
        this.sessionID = "";
        this.userSecret = "";
        this.sessionSecret = "";
        this.requestCounter = 0;
        this.authenticationJSONResponse = "";

        // Only the two final fields are null-checked here; the setters store whatever they are
        // given.
        this.serverSettings = Preconditions.checkNotNull(serverSettings, "serverSettings");
        this.credentials = Preconditions.checkNotNull(credentials, "credentials");
    }


    @NotNull
    public RESTServerSettings getServerSettings() {
        return this.serverSettings;
    }


    @NotNull
    public RESTCredentials getCredentials() {
        return this.credentials;
    }


    @Nullable
    public RESTAuthType getAuthType() {
        return this.authType;
    }


    public void setAuthType(@Nullable final RESTAuthType authType) {
        this.authType = authType;
    }


    @NotNull
    public String getSessionID() {
        return this.sessionID;
    }


    public void setSessionID(@NotNull final String sessionID) {
        this.sessionID = sessionID;
    }


    @NotNull
    public String getUserSecret() {
        return this.userSecret;
    }


    public void setUserSecret(@NotNull final String userSecret) {
        this.userSecret = userSecret;
    }


    @NotNull
    public String getSessionSecret() {
        return this.sessionSecret;
    }

    public void setSessionSecret(@NotNull final String sessionSecret) {
        this.sessionSecret = sessionSecret;
    }


    public int getRequestCounter() {
        return this.requestCounter;
    }


    public void setRequestCounter(final int requestCounter) {
        this.requestCounter = requestCounter;
    }


    @NotNull
    public String getAuthenticationJSONResponse() {
        return this.authenticationJSONResponse;
    }


    public void setAuthenticationJSONResponse(@NotNull final String authenticationJSONResponse) {
        this.authenticationJSONResponse = authenticationJSONResponse;
    }


    /**
     * Plain increment; past Integer.MAX_VALUE the value wraps to Integer.MIN_VALUE.
     */
    public void increaseRequestCounter() {
        this.requestCounter++;
    }


    /**
     * authenticationJSONResponse is left out of this output, and the two secrets are hidden.
     */
    @NotNull
    public String toString() {
        // The nested settings and credentials print through their own toString, so the password
        // and token are masked there as well.
        return MoreObjects.toStringHelper(RESTSession.class)
                .add("serverSettings", this.serverSettings)
                .add("credentials", this.credentials)
                .add("sessionID", this.sessionID)
                .add("authType", this.authType)
                .add("userSecret", "<hidden>")
                .add("sessionSecret", "<hidden>")
                .add("requestCounter", this.requestCounter)
                .toString();
    }
}
