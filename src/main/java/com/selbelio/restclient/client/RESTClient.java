/*
 * Declares the contract for a REST client: open a session from server settings and credentials,
 * send requests within that session, or send a request that needs no session. Every method returns
 * a non-null result and reports failures through the checked exceptions it declares.
 */
package com.selbelio.restclient.client;

import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTCredentials;
import com.selbelio.restclient.domain.RESTServerSettings;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTRequest;
import com.selbelio.restclient.domain.response.RESTResponse;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTHttpException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.exception.response.RESTServerResponseException;

import org.jetbrains.annotations.NotNull;

import java.io.UnsupportedEncodingException;

public interface RESTClient {

    /**
     * Returns a session that sendRequest can use; the retrying client also calls this to get fresh
     * login data for an existing session.
     */
    @NotNull
    public RESTSession connectToAPI(@NotNull final RESTServerSettings serverSettings, @NotNull final RESTCredentials credentials) throws RESTGeneralException, RESTServerResponseException, RESTHttpException, RESTSerializationException;

    @NotNull
    RESTResponse sendRequest(@NotNull final RESTSession session, @NotNull RESTRequest request) throws RESTGeneralException, RESTServerResponseException, RESTHttpException, RESTSerializationException, UnsupportedEncodingException;

    @NotNull
    RESTResponse sendUnauthenticatedRequest(@NotNull RESTServerSettings serverSettings, @NotNull String apiURLSuffix, @NotNull HttpMethod httpMethodType) throws RESTGeneralException, RESTServerResponseException, RESTHttpException;

}
