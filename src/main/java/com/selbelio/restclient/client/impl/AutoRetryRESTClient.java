/*
 * Wraps another RESTClient and adds a single retry for session requests. When the wrapped client
 * throws RESTAuthentificationException, it reconnects with the session's own settings and
 * credentials, copies the fresh login data into the caller's session object, and sends the request
 * again. Connecting and unauthenticated requests go straight to the wrapped client. The caller's
 * session is changed in place, so anyone holding that object sees the new values.
 */
package com.selbelio.restclient.client.impl;

import com.selbelio.restclient.client.RESTClient;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTCredentials;
import com.selbelio.restclient.domain.RESTServerSettings;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTRequest;
import com.selbelio.restclient.domain.response.RESTResponse;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTHttpException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.exception.response.RESTAuthentificationException;
import com.selbelio.restclient.global.exception.response.RESTServerResponseException;

import org.jetbrains.annotations.NotNull;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public class AutoRetryRESTClient implements RESTClient {

    /**
     * Every call is delegated to this client, which one of the constructors sets.
     */
    @NotNull
    private final RESTClient internalRestClient;


    public AutoRetryRESTClient() {
        this.internalRestClient = new DefaultRESTClient();
    }


    /**
     * The flag is handed to DefaultRESTClient, and the checked security exceptions come from that
     * constructor.
     */
    public AutoRetryRESTClient(final boolean disableCertCheck) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        this.internalRestClient = new DefaultRESTClient(disableCertCheck);
    }


    public AutoRetryRESTClient(@NotNull final RESTClient restClient) {
        this.internalRestClient = restClient;
    }


    @NotNull
    @Override
    public RESTSession connectToAPI(@NotNull final RESTServerSettings serverSettings, @NotNull final RESTCredentials credentials)
            throws RESTGeneralException, RESTServerResponseException, RESTHttpException, RESTSerializationException {

        return this.internalRestClient.connectToAPI(serverSettings, credentials); //just forward, no retry
    }


    @NotNull
    @Override
    public RESTResponse sendRequest(@NotNull final RESTSession session, @NotNull RESTRequest request)
            throws RESTGeneralException, RESTServerResponseException, RESTHttpException, RESTSerializationException, UnsupportedEncodingException {

        // Only RESTAuthentificationException triggers a retry; every other exception from the
        // wrapped client reaches the caller unchanged.
        try {
            return this.internalRestClient.sendRequest(session, request);
        } catch (RESTAuthentificationException e) {

            final RESTSession newSession = this.connectToAPI(session.getServerSettings(), session.getCredentials()); //reconnect, copy the new session data and retry the request once
            // The original session object is updated rather than replaced, so the caller's
            // reference keeps working; the request counter comes from the new session and does not
            // keep the old count.
            session.setSessionID(newSession.getSessionID());
            session.setUserSecret(newSession.getUserSecret());
            session.setSessionSecret(newSession.getSessionSecret());
            session.setAuthType(newSession.getAuthType());
            session.setAuthenticationJSONResponse(newSession.getAuthenticationJSONResponse());
            session.setRequestCounter(newSession.getRequestCounter());

            // This second attempt is not wrapped in a try, so a repeated authentication failure
            // reaches the caller and each call reconnects at most once.
            return this.internalRestClient.sendRequest(session, request);
        }
    }


    @NotNull
    @Override
    public RESTResponse sendUnauthenticatedRequest(@NotNull RESTServerSettings serverSettings, @NotNull String apiURLSuffix, @NotNull HttpMethod httpMethodType) throws RESTGeneralException, RESTServerResponseException, RESTHttpException {
        return this.internalRestClient.sendUnauthenticatedRequest(serverSettings, apiURLSuffix, httpMethodType);
    }
}
