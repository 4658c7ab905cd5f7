/*
 * Sends REST calls through one shared Apache HttpClient and turns HTTP statuses into the library's
 * REST exception types. connectToAPI runs two steps in a fixed order. establishSession posts the
 * user name to the auth-type check URL and builds a RESTSession from the returned session id and
 * auth type. authenticateOverAuthtypeOne then posts user and password with that session id and
 * stores the returned secret in the session. sendRequest turns a RESTRequest plus an authenticated
 * session into an HTTP call and maps failures through prepareResponseException, and
 * sendUnauthenticatedRequest does a lighter version of the same for a bare URL without a session.
 */
package com.selbelio.restclient.client.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.selbelio.restclient.client.RESTClient;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.HttpStatusCode;
import com.selbelio.restclient.domain.RESTAuthType;
import com.selbelio.restclient.domain.RESTCredentials;
import com.selbelio.restclient.domain.RESTServerSettings;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTRequest;
import com.selbelio.restclient.domain.response.RESTResponse;
import com.selbelio.restclient.domain.response.impl.RESTResponseImpl;
import com.selbelio.restclient.global.RESTConstants;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTHttpException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.exception.response.RESTAuthentificationException;
import com.selbelio.restclient.global.exception.response.RESTBadRequestException;
import com.selbelio.restclient.global.exception.response.RESTInternalServerException;
import com.selbelio.restclient.global.exception.response.RESTNotFoundException;
import com.selbelio.restclient.global.exception.response.RESTServerResponseException;
import com.selbelio.restclient.global.exception.response.RestForbiddenException;
import com.selbelio.restclient.global.exception.response.RestObjectChangedException;
import com.selbelio.restclient.global.utilities.LogUtilities;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A normal implementation of the interface RESTClient that makes the REST
 * requests.
 *
 */
public class DefaultRESTClient implements RESTClient {

    /**
     * Static, so all instances and the anonymous response handlers share this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(DefaultRESTClient.class);
    /**
     * The name of this class, formatted for log lines.
     */
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(DefaultRESTClient.class);
    protected static final String HTTP_RESPONSE = "httpResponse";

    /**
     * Passed as the Guava precondition message, so a null server-settings argument fails with a
     * NullPointerException carrying this text.
     */
    protected static final String SERVER_SETTINGS = "serverSettings";
    /**
     * Same role as SERVER_SETTINGS, for the credentials argument.
     */
    protected static final String CREDENTIALS = "credentials";

    /**
     * This field indicates, if a certificate should be accepted without validation
     */
    protected boolean acceptAllCertificate;

    /**
     * The ObjectMapper for dealing with JSON objects
     */
    private static final ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule());

    /**
     * Apache HTTP-Client
     */
    @Setter
    @Getter
    private CloseableHttpClient httpClient;

    /**
     * Constructor, creates a new DefaultRESTClient based on an
     * implementation of the apache HTTPClient-Interface
     */
    public DefaultRESTClient() {
        // Uses the builder's defaults, and acceptAllCertificate keeps its default false here.
        httpClient = HttpClientBuilder.create().build();
    }

    /**
     * Only subclasses can call this. A true flag picks the client from
     * createAcceptSelfSignedCertificateClient, and a false flag ends in getHttpClient(false),
     * which gives the same default client as the public constructor.
     */
    protected DefaultRESTClient(boolean acceptAllCert) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        acceptAllCertificate = acceptAllCert;

        if (!acceptAllCertificate) {
            // acceptAllCertificate is false on this branch, so getHttpClient takes its
            // plain-builder branch and its own TLSv1.3 branch is not used from here.
            httpClient = getHttpClient(acceptAllCertificate);
        } else {
            httpClient = createAcceptSelfSignedCertificateClient();
        }
    }

    /**
     * The client trusts every server certificate chain (TrustAllStrategy) and accepts any host
     * name (NoopHostnameVerifier). It is built on a pooling connection manager so it can serve
     * concurrent requests. It is static because it reads no instance state.
     */
    protected static CloseableHttpClient createAcceptSelfSignedCertificateClient() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {

        SSLContext sslContext = SSLContextBuilder.create()
                .loadTrustMaterial(new TrustAllStrategy()).build();

        HostnameVerifier allowAllHosts = new NoopHostnameVerifier();
        // Pairs the trust-all context with the no-op verifier, so both chain validation and
        // host-name matching are skipped for https connections.
        SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, allowAllHosts);

        // Only the SSL socket factory is replaced, so plain http connections keep the pool's
        // default handling.
        return HttpClients.custom()
                .setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                        .setSSLSocketFactory(connectionFactory)
                        .build())
                .build();
    }

    /**
     * The session's request counter is raised before anything is sent, so requests that later fail
     * are counted too. The method returns the response for 200, 201 and 204, throws a REST
     * exception for any other status, and wraps I/O failures in RESTHttpException.
     */
    @Override
    public RESTResponse sendRequest(RESTSession session, RESTRequest request)
            throws RESTGeneralException,
            RESTServerResponseException,
            RESTHttpException,
            RESTSerializationException,
            UnsupportedEncodingException {
        Preconditions.checkNotNull(session, "session");
        Preconditions.checkNotNull(request, "request");

        // increase the counter
        session.increaseRequestCounter();

        // output some logging
        logger.info("{}Making REST Request {} with session {}", LOG_PREFIX, request, session);

        // The request object builds the complete Apache request from the session and the current
        // time. This method then only adds the Accept header, and setHeader replaces any Accept
        // value the request may have set.
        final HttpUriRequest httpRequest = request.generateHttpRequest(session, new Date());

        // mark that JSON is needed
        httpRequest.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

        // The handler runs inside execute while the HTTP response is still open. Lombok's
        // @SneakyThrows lets it throw the checked REST and Jackson exceptions that the handler
        // interface does not declare.
        HttpClientResponseHandler<RESTResponse> responseHandler = new HttpClientResponseHandler<RESTResponse>() {
            @Override
            @SneakyThrows
            public RESTResponse handleResponse(ClassicHttpResponse classicHttpResponse) {

                // the response is generated straight from the HTTPResponse.
                // the exception-handling can be reviewed at this layer.
                RESTResponse response = new RESTResponseImpl(classicHttpResponse);
                // Logs status and full body at debug level, so response bodies only show up when
                // debug logging is enabled for this class.
                logger.debug("{} HTTP RESPONSE [Statuscode _|_ Entity]: {} _|_ {}", LOG_PREFIX,
                        response.getStatusCode(), response.getEntity());

                // These three codes are the only ones treated as success; every other status,
                // UNKNOWN included, goes down the error branch.
                HttpStatusCode[] httpStatusCodes = {HttpStatusCode.CREATED, HttpStatusCode.NO_CONTENT, HttpStatusCode.OK};
                if (!Arrays.asList(httpStatusCodes).contains(response.getStatusCode())) {
                    // Starts as NullNode so a non-JSON body prints "null" in the message and makes
                    // prepareResponseException take its no-error-code path.
                    JsonNode errorCode = NullNode.getInstance();
                    String serverStatusMsg = null;
                    HttpStatusCode statusCode;
                    // get the errorCode for a more detailed information
                    if (isValidJsonResponseEntity(response)) {
                        // The body is parsed here a second time, after isValidJsonResponseEntity
                        // has already parsed it once to test it.
                        JsonNode jsonNodeResponse = mapper.readTree(response.getEntity());
                        // Jackson's get returns Java null when the field is absent or the body is
                        // not an object (for example a bare number), and prepareResponseException
                        // checks for both null and NullNode.
                        errorCode = jsonNodeResponse.get("errorCode");
                        // path yields a missing node rather than null, so an absent errorMessage
                        // becomes an empty string instead of a NullPointerException.
                        serverStatusMsg = jsonNodeResponse.path("errorMessage").asText();
                        statusCode = response.getStatusCode();
                    } else {
                        statusCode = response.getStatusCode();
                    }
                    // Both branches set statusCode to the same value; the JSON branch only adds
                    // the error code and message.
                    logger.info("{} RESPONSE STATUS CODE: {}", LOG_PREFIX, statusCode);
                    // Example message part: ApiFunction[x] ### Http-Response [NOT_FOUND , {...}]
                    // ### Server-Status-code [null] ### Server-Status-Message[null] for a non-JSON
                    // 404.
                    String exceptionMsg = String.format("%s REST Request failed. ApiFunction[%s] ### Http-Response [%s , %s] ### Server-Status-code [%s] ### Server-Status-Message[%s]",
                            LOG_PREFIX, request.getApiFunction(), response.getStatusCode(), response.getEntity(), errorCode, serverStatusMsg);
                    logger.debug("{} ### {}", LOG_PREFIX, exceptionMsg);
                    // Every branch of prepareResponseException throws, so control never continues
                    // past this call on the error path.
                    prepareResponseException(statusCode, errorCode, exceptionMsg);
                } else {
                    // Only the three success codes reach this switch, because the guard above
                    // sends everything else to the error branch.
                    switch (response.getStatusCode()) {
                        case NO_CONTENT:
                        case CREATED:
                        case OK:
                            // success, let's continue
                            logger.info("{}REST Request successfully. ApiFunction[{}]",
                                    LOG_PREFIX, request.getApiFunction());
                            break;
                        case UNKNOWN:
                            logger.info("{}REST Request UNKNOWN. ApiFunktion[{}]",
                                    LOG_PREFIX, request.getApiFunction());
                            return null;
                        default:
                            return null;
                    }
                    // The caller gets the RESTResponseImpl that was built while the Apache
                    // response was open.
                    return response;
                }
                return null;
            }
        };
        try {
            // Running the request through a response handler lets the Apache client release the
            // connection after handleResponse finishes, whether it returns or throws.
            return httpClient.execute(httpRequest, responseHandler);
        } catch (IOException e) {
            // Connection, socket and protocol failures during execute end up here as
            // RESTHttpException.
            throw new RESTHttpException(LOG_PREFIX + ": IO Exception: ", e);
        }
    }

    /**
     * Chooses the exception type from the HTTP status and, only for 500, from the server's
     * errorCode. A 500 with body {"errorCode":515} gives RestObjectChangedException. A 500 with
     * {"errorCode":"abc"} gives asInt() = 0, so it falls to the default
     * RESTInternalServerException. A 409 lands in the outer default as RESTHttpException.
     */
    private void prepareResponseException(HttpStatusCode statusCode, JsonNode errCode, String exceptionMsg) throws RESTServerResponseException, RESTHttpException {
        switch (statusCode) {
            case UNAUTHORIZED:
                throw new RESTAuthentificationException("UNAUTHORIZED: " + exceptionMsg);
            case INTERNAL_SERVER_ERROR:
                // errCode is null when the field is missing or the body is not an object, and
                // NullNode when the body was not JSON or the field holds JSON null. Both lead to a
                // plain RESTInternalServerException without the "InternalServer::" prefix.
                if (errCode != null && !errCode.isNull()) {
                    // asInt also accepts numeric strings, so "403" and 403 both select the
                    // forbidden case.
                    switch (errCode.asInt()) {
                        case 403:
                            throw new RestForbiddenException("Forbidden:: " + exceptionMsg);
                        case 515:
                            throw new RestObjectChangedException("ObjectChanged:: " + exceptionMsg);
                        default:
                            throw new RESTInternalServerException("InternalServer:: " + exceptionMsg);
                    }
                } else {
                    throw new RESTInternalServerException(exceptionMsg);
                }
            case BAD_REQUEST:
                throw new RESTBadRequestException("BAD_REQUEST:" + exceptionMsg);
            case NOT_FOUND:
                throw new RESTNotFoundException("NOT_FOUND: " + exceptionMsg);
            case FORBIDDEN:
                throw new RestForbiddenException("FORBIDDEN: " + exceptionMsg);
            default:
                throw new RESTHttpException("UNKNOWN: " + exceptionMsg);
        }
    }

    /**
     * Any JSON value Jackson can parse counts as valid, not only objects. A body of 42 passes, and
     * then get("errorCode") returns null.
     */
    private boolean isValidJsonResponseEntity(RESTResponse response) {
        try {
            mapper.readTree(response.getEntity());
        } catch (JsonProcessingException e) {
            return false;
        }
        return true;
    }

    /**
     * The two steps must run in this order, because authentication needs the session id and auth
     * type that establishSession reads from the server. A session that is not AUTH_TYPE_ONE is
     * rejected after step 1, so no password is sent in that case.
     */
    @Override
    public RESTSession connectToAPI(RESTServerSettings serverSettings, RESTCredentials credentials) throws RESTGeneralException, RESTHttpException, RESTSerializationException {
        // check all input first
        Preconditions.checkNotNull(serverSettings, SERVER_SETTINGS);
        // These null checks are repeated inside establishSession, which also checks the fields of
        // both objects.
        Preconditions.checkNotNull(credentials, CREDENTIALS);

        // try to establish the RESTSession (step 1)
        RESTSession session = this.establishSession(serverSettings, credentials);

        // try to authenticate the session (step 2)
        switch (session.getAuthType()) {
            // Only auth type one has an authentication step; after it returns, the session holds
            // the user and session secrets.
            case AUTH_TYPE_ONE:
                this.authenticateOverAuthtypeOne(session);
                break;
            case AUTH_TYPE_TWO:
                // Auth type two is recognised but rejected, which gives a clearer message than the
                // generic default.
                throw new RESTGeneralException(LOG_PREFIX + "Authentication type [2] is not supported.");
            default:
                throw new RESTGeneralException(LOG_PREFIX + "Unknown Authentication type [" + session.getAuthType() + "]");
        }

        logger.info("{}The connection was successfully established.", LOG_PREFIX);
        // The returned session is the one that sendRequest expects later, and its request counter
        // starts from whatever RESTSession initialises it to.
        return session;
    }

    /**
     * No session is used, no request counter is raised and no JSON error code is read. Only the
     * status is mapped to an exception. POST, PUT and PATCH requests are sent without a body.
     */
    @Override
    public RESTResponse sendUnauthenticatedRequest(RESTServerSettings serverSettings, String apiUrl, HttpMethod method) throws RESTHttpException {
        Preconditions.checkNotNull(serverSettings, SERVER_SETTINGS);
        Preconditions.checkNotNull(apiUrl, "apiUrl");
        Preconditions.checkNotNull(method, "method");

        final String url = serverSettings.getServerUrl() + apiUrl;
        logger.info("{}Sending a {}-Request to the url [{}]", LOG_PREFIX, method, url);

        final HttpUriRequest request = switch (method) {
            case DELETE -> new HttpDelete(url);
            case GET -> new HttpGet(url);
            case PATCH -> new HttpPatch(url);
            case POST -> new HttpPost(url);
            case PUT -> new HttpPut(url);
            // Any HttpMethod constant outside these five is a programming error here and surfaces
            // as AssertionError, not as a REST exception.
            default -> throw new AssertionError(LOG_PREFIX + "Unknown HttpMethod: " + method);
        };

        // This mapping differs from sendRequest: FORBIDDEN and any other unlisted status fall to
        // the default and become RESTHttpException, and no errorCode refinement exists for 500.
        HttpClientResponseHandler<RESTResponse> responseHandler = new HttpClientResponseHandler<RESTResponse>() {
            @Override
            @SneakyThrows
            public RESTResponse handleResponse(ClassicHttpResponse classicHttpResponse) {

                // generate the response out of the actual response
                RESTResponse response = new RESTResponseImpl(classicHttpResponse);
                String errorMsgPattern = "%s Unauthorized REST Request failed. URL[%s] Status[%s]";
                // The message is built before the switch, so it is ready for every exception
                // branch; on success it is simply unused.
                String exceptionMsg = String.format(errorMsgPattern, LOG_PREFIX, url, response.getStatusCode());

                switch (response.getStatusCode()) {
                    case NO_CONTENT:
                    case CREATED:
                    case OK:
                        logger.info("{}Unauthorized REST Request successfully. URL[{}]",
                                LOG_PREFIX, url);
                        break;
                    case UNAUTHORIZED:
                        throw new RESTAuthentificationException(exceptionMsg);
                    case INTERNAL_SERVER_ERROR:
                        throw new RESTInternalServerException(exceptionMsg);
                    case BAD_REQUEST:
                        throw new RESTBadRequestException(exceptionMsg);
                    case NOT_FOUND:
                        throw new RESTNotFoundException(exceptionMsg);
                    default:
                        // This branch formats the raw numeric code, for example 403, instead of
                        // the enum name used in exceptionMsg.
                        throw new RESTHttpException(String.format(errorMsgPattern, LOG_PREFIX, url, classicHttpResponse.getCode()));
                }
                return response;
            }
        };

        // mark that JSON is needed
        request.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

        try {
            // IOException from the transport is wrapped below, with LOG_PREFIX as the message.
            return httpClient.execute(request, responseHandler);
        } catch (IOException e) {
            throw new RESTHttpException(LOG_PREFIX, e);
        }
    }

    /**
     * This method tries to establish a connection and creates a RESTSession
     * that describes the initial state of the session.
     * this is step 1 for the connection. The second (and final) step
     * is the authentification that can be found in
     * {@link #authenticateOverAuthtypeOne(RESTSession)} for
     * the provided AuthType "one"
     *
     * @param serverSettings settings to use for the session
     * @param credentials    credentials that identify the session
     * @return the new {@link RESTSession}.
     * @throws RESTSerializationException while the serialization is going wrong
     * @throws RESTHttpException          run time exception
     */
    private RESTSession establishSession(
            RESTServerSettings serverSettings,
            RESTCredentials credentials)
            throws RESTSerializationException, RESTHttpException {
        // check all input first
        // check the serverSettings
        Preconditions.checkNotNull(serverSettings, SERVER_SETTINGS);
        // The three URL parts are later concatenated into the auth-type check URL, so each must be
        // non-blank.
        Preconditions.checkArgument(!RESTUtilities.isBlank(serverSettings.getServerUrl()),
                SERVER_SETTINGS + ".getServerUrl() is blank");
        Preconditions.checkArgument(!RESTUtilities.isBlank(serverSettings.getApiUrl()),
                SERVER_SETTINGS + ".getApiUrl() is blank");
        Preconditions.checkArgument(!RESTUtilities.isBlank(serverSettings.getAuthTypeCheckUrl()),
                SERVER_SETTINGS + ".getAuthTypeCheckUrl() is blank");

        // check the credentials
        Preconditions.checkNotNull(credentials, CREDENTIALS);
        // Both values are needed: the user name is sent in this step and the password in the next
        // one.
        Preconditions.checkArgument(!RESTUtilities.isBlank(credentials.getUsername()),
                CREDENTIALS + ".getUsername() is blank");
        Preconditions.checkArgument(!RESTUtilities.isBlank(credentials.getPassword()),
                CREDENTIALS + ".getPassword() is blank");

        logger.info("{}Trying to establish a session to [{}].", LOG_PREFIX, serverSettings.getServerUrl());

        // create the apache HTTP-request.
        final String url = serverSettings.getServerUrl()
                + serverSettings.getApiUrl()
                + serverSettings.getAuthTypeCheckUrl();
        final HttpPost authTypeRequest = new HttpPost(url);
        // Only the user name is sent in this step, form-encoded: "a b@c" becomes "user=a+b%40c".
        authTypeRequest.setEntity(new StringEntity("user=" + encodeValue(credentials.getUsername()), RESTConstants.APPLICATION_FORM_URLENCODED_CONTENT_TYPE));

        // mark that JSON is needed
        authTypeRequest.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

        // create an apache responsehandler which controls, if the response was successfull.
        HttpClientResponseHandler<String> responseHandler = new HttpClientResponseHandler<String>() {
            // Only 200 counts as success here. 201 and 204 throw RESTServerResponseException,
            // unlike in sendRequest.
            @Override
            @SneakyThrows
            public String handleResponse(ClassicHttpResponse classicHttpResponse) {

                // The raw numeric code is read for the message, so unknown statuses still show
                // their number.
                int httpStatusCode = classicHttpResponse.getCode();

                // check the response.
                RESTResponse response = new RESTResponseImpl(classicHttpResponse);

                String errorMsgPattern = LOG_PREFIX + "%s Session establishment failed. ApiFunction[ %s ] Status[ %s ]";
                String exceptionMsg = String.format(errorMsgPattern, LOG_PREFIX, serverSettings.getAuthTypeCheckUrl(), httpStatusCode);

                // The body string is returned only on 200 and is parsed outside the handler, after
                // the connection has been released.
                switch (response.getStatusCode()) {
                    case OK:
                        // the correct case, everything went fine.
                        break;
                    case UNAUTHORIZED:
                        throw new RESTAuthentificationException(exceptionMsg);
                    case INTERNAL_SERVER_ERROR:
                        throw new RESTInternalServerException(exceptionMsg);
                    case BAD_REQUEST:
                        throw new RESTBadRequestException(exceptionMsg);
                    case NOT_FOUND:
                        throw new RESTNotFoundException(exceptionMsg);
                    default:
                        throw new RESTServerResponseException(exceptionMsg);
                }

                // the entity holds the data for the new session
                return response.getEntity();
            }
        };

        try {
            // httpEntity is the string the handler returned, which is only produced for a 200
            // response.
            String httpEntity = httpClient.execute(authTypeRequest, responseHandler);
            // get the components of the entity to create the RESTSession.
            JsonNode paramsNode = mapper.readTree(httpEntity);

            // get the relevant data for the next step
            String sessionId = paramsNode.get(RESTConstants.RESPONSE_FIELD_SESSION_ID).asText();
            // Both session id and auth type must be present in the JSON, because get returns null
            // for a missing field and asText would then throw a NullPointerException.
            RESTAuthType authtype = RESTAuthType.getFromString(paramsNode.get(RESTConstants.RESPONSE_FIELD_AUTH_TYPE).asText());

            // verify the parameters
            Verify.verifyNotNull(authtype, "authtype");
            // Uses Guava Verify, so a blank session id raises VerifyException, not one of the REST
            // exceptions.
            Verify.verify(!RESTUtilities.isBlank(sessionId), "authtype");

            // create a new session and return it
            RESTSession session = new RESTSession(serverSettings, credentials);
            // The session id and auth type stored here are what connectToAPI switches on and what
            // authenticateOverAuthtypeOne requires.
            session.setSessionID(sessionId);
            session.setAuthType(authtype);

            // Logs the credentials and server settings objects through their toString.
            logger.info("{}Session successfully established. Session: [{}] Server: [{}].", LOG_PREFIX, credentials, serverSettings);
            return session;
        } catch (JsonProcessingException e) {
            // JsonProcessingException extends IOException, so this catch has to come before the
            // IOException catch or the code would not compile.
            throw new RESTSerializationException(LOG_PREFIX, e);
        } catch (IOException e) {
            // Transport failures from execute, and IOException subclasses thrown by the handler
            // other than JSON errors, end up here.
            throw new RESTHttpException(LOG_PREFIX, e);
        }
    }

    private String encodeValue(String value) {
        // The Charset overload of URLEncoder throws no checked exception and encodes spaces as +
        // and reserved characters as %XX.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * This method completes the authentification of a RESTSession.
     * It holds the second step of the connection-process.
     *
     * @param session the established session to authenticate
     * @throws RESTHttpException          if the request could not be sent
     * @throws RESTSerializationException if the authentication response could not be read
     */
    private void authenticateOverAuthtypeOne(RESTSession session) throws RESTHttpException, RESTSerializationException {

        // The session must come from establishSession, which supplies the settings, credentials
        // and session id checked here.
        Preconditions.checkNotNull(session, "session");

        Preconditions.checkNotNull(session.getServerSettings(), "session.getServerSettings()");
        Preconditions.checkNotNull(session.getCredentials(), "session.getCredentials()");
        // The user secret must already be non-null even though this method overwrites it on
        // success, so a RESTSession that starts with a null secret fails here.
        Preconditions.checkNotNull(session.getUserSecret(), "session.getUserSecret()");
        Preconditions.checkArgument(!RESTUtilities.isBlank(session.getSessionID()),
                "session.getSessionID() is blank");

        logger.info("{}Trying to authenticate the session: [{}]", LOG_PREFIX, session);

        // Built like the auth-type URL but with the authenticate path: serverUrl + apiUrl +
        // authenticateUrl.
        final String url = session.getServerSettings().getServerUrl()
                + session.getServerSettings().getApiUrl()
                + session.getServerSettings().getAuthenticateUrl();

        final HttpPost authRequest = new HttpPost(url);

        authRequest.setHeader("Accept",  ContentType.APPLICATION_JSON.getMimeType());
        // The session id from step 1 travels as a header, which links this login to the session
        // the server opened.
        authRequest.addHeader(new BasicHeader(RESTConstants.HEADER_SESSION_ID, session.getSessionID()));

        // Each value is encoded separately, so a password such as "p&w=1" becomes "p%26w%3D1" and
        // cannot split the form into extra fields.
        String contentToEncode = "user=" + encodeValue(session.getCredentials().getUsername())
                + "&password=" + encodeValue(session.getCredentials().getPassword());

        StringEntity data = new StringEntity(contentToEncode, RESTConstants.APPLICATION_FORM_URLENCODED_CONTENT_TYPE);
        authRequest.setEntity(data);

        // create an apache responsehandler which controls, if the response was successfull.
        HttpClientResponseHandler<String> responseHandler = new HttpClientResponseHandler<String>() {
            // The handler does the whole session update on 200 and throws on every other status,
            // so the session only changes after a successful login.
            @Override
            @SneakyThrows
            public String handleResponse(ClassicHttpResponse classicHttpResponse) {

                // check the response
                RESTResponse response = new RESTResponseImpl(classicHttpResponse);

                String errorMsgPattern = LOG_PREFIX + "%s AuthTypeOne failed. ApiFunction[ %s ] Status[ %s ]";
                // Formats the raw numeric status so unexpected codes still show their number in
                // the message.
                String exceptionMsg = String.format(errorMsgPattern, LOG_PREFIX, session.getServerSettings().getAuthenticateUrl(), classicHttpResponse.getCode());

                // 201, 204 and UNKNOWN get their own RESTServerResponseException, marked with "**"
                // so they can be told apart from the default branch.
                switch (response.getStatusCode()) {
                    case NO_CONTENT:
                    case CREATED:
                    case UNKNOWN:
                        throw new RESTServerResponseException("**" + exceptionMsg);
                    case OK:
                        // this is the correct case which we are looking for.
                        // pull and evaluate the response and update the session.
                        JsonNode paramsNode = mapper.readTree(response.getEntity());
                        // The raw JSON is stored before the secret is read, so it is kept even if
                        // the secret field is missing and get then returns null.
                        session.setAuthenticationJSONResponse(response.getEntity());

                        // The secret is read from RESPONSE_FIELD_SECRET. The session secret built
                        // on the next line depends on this value and the credentials' global
                        // token.
                        session.setUserSecret(paramsNode.get(RESTConstants.RESPONSE_FIELD_SECRET).asText());
                        // the session secret is the user secret followed by the global token
                        session.setSessionSecret(session.getUserSecret() + session.getCredentials().getGlobalToken());

                        logger.info("{}Session successfully authenticated.  Session: [{}] Server: [{}].",
                                LOG_PREFIX, session.getCredentials(), session.getServerSettings());

                        // The returned status string, "200", is not used by the caller; the
                        // handler's value lies in its side effects on the session.
                        return Integer.toString(classicHttpResponse.getCode());
                    case UNAUTHORIZED:
                        throw new RESTAuthentificationException(exceptionMsg);
                    case INTERNAL_SERVER_ERROR:
                        throw new RESTInternalServerException(exceptionMsg);
                    case BAD_REQUEST:
                        throw new RESTBadRequestException(exceptionMsg);
                    case NOT_FOUND:
                        throw new RESTNotFoundException(exceptionMsg);
                    default:
                        throw new RESTServerResponseException(exceptionMsg);
                }
            }
        };

        try {
            // The result is discarded because the handler has already updated the session.
            httpClient.execute(authRequest, responseHandler);
        } catch (JsonProcessingException jx) {
            // The JSON parse errors from readTree inside the handler surface here, and this catch
            // must stay ahead of the IOException catch.
            throw new RESTSerializationException(LOG_PREFIX + "Could not serialize Authentication response.", jx);
        } catch (IOException e) {
            throw new RESTHttpException(LOG_PREFIX, e);
        }
    }

    // *************************************Support-Methods**********************************************

    protected CloseableHttpClient getHttpClient(boolean acceptAllCert) throws NoSuchAlgorithmException, KeyManagementException {
        // With acceptAllCert true this builds a TLSv1.3 client whose trust manager accepts every
        // chain. With false it returns a default builder client.
        CloseableHttpClient cHttpClient;
        // Prefix used only by the trust manager's log lines below, so they show which method built
        // the context.
        final String LOG_PREFIX_METHOD = LOG_PREFIX + ": getHttpClient: ";
        if (acceptAllCert) {
            // getInstance throws NoSuchAlgorithmException on a JVM without TLSv1.3, which the
            // method passes on to its caller.
            SSLContext context = SSLContext.getInstance("TLSv1.3");

            TrustManager tm = new X509TrustManager() {
                // Log text shared by the three trust-manager callbacks.
                static final String NOTHING_TO_DO = "There is nothing to do ...";

                public X509Certificate[] getAcceptedIssuers() {
                    logger.info("{}AcceptedIssuers: {}", LOG_PREFIX_METHOD, NOTHING_TO_DO);
                    // An empty issuer array, so no certificate authorities are advertised during
                    // the handshake.
                    return new X509Certificate[0];
                }

                // Returns without throwing, which is how an X509TrustManager accepts a server
                // chain; every chain passes and only a log line is written.
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    logger.info("{}checkServerTrusted: {}", LOG_PREFIX_METHOD, NOTHING_TO_DO);
                }

                // Same for client chains: it only logs and never rejects.
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    logger.info("{}checkClientTrusted: {}", LOG_PREFIX_METHOD, NOTHING_TO_DO);
                }
            };
            // Null key managers mean no client certificate is presented, and a null SecureRandom
            // lets the JSSE provider use its default.
            context.init(null, new TrustManager[]{tm}, null);

            // Connect using SSL
            SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(context);

            // Choose plain http/https connections
            PlainConnectionSocketFactory plainConnectionSocketFactory = new PlainConnectionSocketFactory();
            // Maps the https scheme to the trust-all SSL factory and http to plain sockets. The
            // pooling manager built from this registry can be used by several threads.
            Registry<ConnectionSocketFactory> registry = RegistryBuilder
                    .<ConnectionSocketFactory>create()
                    .register("https", sslConnectionFactory)
                    .register("http", plainConnectionSocketFactory)
                    .build();

            //now, we create connection-manager using our Registry.
            //      -- this allows multi-threaded use
            PoolingHttpClientConnectionManager ccm = new PoolingHttpClientConnectionManager(registry);

            // ok, use the socket factories
            cHttpClient = HttpClients.custom().setConnectionManager(ccm).build();
        } else {
            // Same default client as the public constructor creates.
            cHttpClient = HttpClientBuilder.create().build();
        }

        return cHttpClient;
    }
}
