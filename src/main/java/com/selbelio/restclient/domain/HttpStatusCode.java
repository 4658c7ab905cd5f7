/*
 * Maps numeric HTTP status codes to a small set of named constants. Any code that is not listed
 * falls back to UNKNOWN and is logged as an error. toString returns each constant's own name.
 */
package com.selbelio.restclient.domain;

import com.selbelio.restclient.global.utilities.LogUtilities;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum HttpStatusCode {

    UNKNOWN,
    OK,
    UNAUTHORIZED,
	CREATED,
    NO_CONTENT,
    INTERNAL_SERVER_ERROR,
    BAD_REQUEST,
    NOT_FOUND,
   	FORBIDDEN;


    private static final Logger logger = LoggerFactory.getLogger(HttpStatusCode.class);
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(HttpStatusCode.class);


    /**
     * For example, 401 gives UNAUTHORIZED, while 302 or 502 gives UNKNOWN plus an error log line;
     * the method never returns null.
     */
    @NotNull
    public static HttpStatusCode getHttpStatusCode(int status) {
        switch (status) {
            case 200: return OK;
            case 201: return CREATED;
            case 204: return NO_CONTENT;
            case 400: return BAD_REQUEST;
            case 401: return UNAUTHORIZED;
            case 403: return FORBIDDEN;
            case 404: return NOT_FOUND;
            case 500: return INTERNAL_SERVER_ERROR;
            default: {
                logger.error("{}Unknown Status Code found: {}", LOG_PREFIX, status);
                return UNKNOWN;
            }
        }
    }


    /**
     * Each case returns the same text as name(). A new constant needs its own case here, or
     * calling toString on it ends in the AssertionError branch.
     */
    @NotNull
    public String toString() {
        switch (this) {

            case UNKNOWN: return "UNKNOWN";
            case OK: return "OK";
            case UNAUTHORIZED: return "UNAUTHORIZED";
            case CREATED: return "CREATED";
            case NO_CONTENT: return "NO_CONTENT";
            case INTERNAL_SERVER_ERROR: return "INTERNAL_SERVER_ERROR";
            case BAD_REQUEST: return "BAD_REQUEST";
            case NOT_FOUND: return "NOT_FOUND";
            case FORBIDDEN: return "FORBIDDEN";

            default: {
                throw new AssertionError(LOG_PREFIX + "Unknow HttpStatusCode: [" + this + "]");
            }
        }
    }
}
