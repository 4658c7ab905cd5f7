/*
 * Server response exception for rejected requests, catchable on its own or through
 * RESTServerResponseException.
 */
package com.selbelio.restclient.global.exception.response;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTBadRequestException extends RESTServerResponseException {
    private static final long serialVersionUID = -2314397869812871448L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTBadRequestException.class);

    /**
     * The no-argument and cause-only constructors use a log prefix built from
     * RESTBadRequestException as the message.
     */
    public RESTBadRequestException()   {super(LOG_PREFIX);}
    public RESTBadRequestException(String msg)   {super(msg);}
    public RESTBadRequestException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTBadRequestException(String msg, Throwable cause)   {super(msg, cause);}
}
