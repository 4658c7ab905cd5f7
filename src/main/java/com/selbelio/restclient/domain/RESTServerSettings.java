/*
 * Immutable holder of the four URL strings a client needs: the server base, the API, the auth type
 * check and authentication. The constructor rejects null with NullPointerException and any blank
 * value with IllegalArgumentException, so every getter returns a value that passed both checks.
 * toString lists all four URLs in full.
 */
package com.selbelio.restclient.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import org.jetbrains.annotations.NotNull;

public class RESTServerSettings {
    @NotNull
    private final String serverUrl;
    @NotNull
    private final String apiUrl;
    @NotNull
    private final String authTypeCheckUrl;
    @NotNull
    private final String authenticateUrl;


    public RESTServerSettings(@NotNull final String serverUrl, @NotNull final String apiUrl, @NotNull final String authTypeCheckUrl, @NotNull final String authenticateUrl) {

        // The null checks run before the blank checks, so RESTUtilities.isBlank is never handed
        // null.
        Preconditions.checkNotNull(serverUrl, "serverUrl");
        Preconditions.checkNotNull(apiUrl, "apiUrl");
        Preconditions.checkNotNull(authTypeCheckUrl, "authTypeCheckUrl");
        Preconditions.checkNotNull(authenticateUrl, "authenticateUrl");

        this.serverUrl = serverUrl;
        this.apiUrl = apiUrl;
        this.authTypeCheckUrl = authTypeCheckUrl;
        this.authenticateUrl = authenticateUrl;

        // RESTUtilities.isBlank decides what counts as blank. A failing check throws after the
        // fields are assigned, but the half-built object never reaches the caller.
        Preconditions.checkArgument(!RESTUtilities.isBlank(serverUrl), "serverUrl is blank");
        Preconditions.checkArgument(!RESTUtilities.isBlank(apiUrl), "apiUrl is blank");
        Preconditions.checkArgument(!RESTUtilities.isBlank(authTypeCheckUrl), "authTypeCheckUrl is blank");
        Preconditions.checkArgument(!RESTUtilities.isBlank(authenticateUrl), "authenticateUrl is blank");
    }


    @NotNull
    public String getServerUrl() {
        return this.serverUrl;
    }


    @NotNull
    public String getApiUrl() {
        return this.apiUrl;
    }


    @NotNull
    public String getAuthTypeCheckUrl() {
        return this.authTypeCheckUrl;
    }


    @NotNull
    public String getAuthenticateUrl() {
        return this.authenticateUrl;
    }


    /**
     * The URLs are printed unmasked, unlike the credential values.
     */
    @NotNull
    public String toString() {
        return MoreObjects.toStringHelper(RESTServerSettings.class)
                .add("serverUrl", this.serverUrl)
                .add("apiUrl", this.apiUrl)
                .add("authTypeCheckUrl", this.authTypeCheckUrl)
                .add("authenticateUrl", this.authenticateUrl)
                .toString();
    }
}
