/*
 * Gathers the REST client's custom HTTP header names, response body field names and media types,
 * and builds Apache HttpClient 5 ContentType objects from those media types with a UTF-8 charset.
 * The ContentType fields read the string constants declared above them, but because those strings
 * are compile-time constants they are inlined, so field order does not affect them.
 */
package com.selbelio.restclient.global;

import java.nio.charset.StandardCharsets;

import org.apache.hc.core5.http.ContentType;

public class RESTConstants {
    /**
     * Header names appear here exactly as they are sent; HTTP treats header names
     * case-insensitively, so the mixed case has no effect on matching.
     */
    public static final String HEADER_SESSION_ID =                                      "sessionID";
    public static final String HEADER_DATE =                                            "reqDateTime";
    public static final String HEADER_REQUEST_COUNTER =                                 "requestCounter";
    public static final String HEADER_REQUEST_AUTHORIZATION =                           "authorization";
    public static final String HEADER_AUTHORIZATION_MULTIPART =                         "authorizationmultipart";
    public static final String HEADER_REQUEST_EXPAND =                                  "expand";
    public static final String HEADER_REQUEST_PROPERTY_FILTER_LIST =                    "propertyFilterList";
    public static final String HEADER_REQUEST_OPT_PROPERTY_FILTER_LIST_IN_POST_DATA =   "optPropertyFilterListInPostData";

    /**
     * Keys read from a server response body; the session ID key has the same text as the session
     * header name but is a separate constant.
     */
    public static final String RESPONSE_FIELD_AUTH_TYPE =               "authType";
    public static final String RESPONSE_FIELD_SESSION_ID =              "sessionID";
    public static final String RESPONSE_FIELD_SECRET =                  "secret";


    public static final String CONTENTTYPE_APPLICATION_MERGE_PATCH_JSON =           "application/merge-patch+json";
    public static final String CONTENT_TYPE_APPLICATION_SELBELIO_JSON =               "application/selbelio+json";
    public static final String CONTENT_TYPE_APPLICATION_MERGE_PATCH_SELBELIO_JSON =   "application/merge-patch-selbelio+json";

    /**
     * Each ContentType pairs a media type with UTF-8, so this one renders as
     * "application/selbelio+json; charset=UTF-8".
     */
    public static final ContentType PUT_SELBELIO_JSON_CONTENT_TYPE =              ContentType.create(CONTENT_TYPE_APPLICATION_SELBELIO_JSON, StandardCharsets.UTF_8);
    public static final ContentType MERGE_PATCH_JSON_CONTENT_TYPE =             ContentType.create(CONTENTTYPE_APPLICATION_MERGE_PATCH_JSON, StandardCharsets.UTF_8);
    public static final ContentType MERGE_PATCH_SELBELIO_JSON_CONTENT_TYPE =      ContentType.create(CONTENT_TYPE_APPLICATION_MERGE_PATCH_SELBELIO_JSON, StandardCharsets.UTF_8);

    /**
     * Form-encoded bodies get an explicit UTF-8 charset here.
     */
    public static final ContentType APPLICATION_FORM_URLENCODED_CONTENT_TYPE =  ContentType.create("application/x-www-form-urlencoded", StandardCharsets.UTF_8);


    /**
     * Private so the class only serves as a holder of static constants.
     */
    private RESTConstants() {}
}
