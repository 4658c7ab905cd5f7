/*
 * Server response exception for internal server errors, catchable alone or through
 * RESTServerResponseException.
 */
package com.selbelio.restclient.global.exception.response;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTInternalServerException extends RESTServerResponseException {
    private static final long serialVersionUID = 2511626291217044802L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTInternalServerException.class);

    /**
     * The no-argument and cause-only constructors set the message to a log prefix built from
     * RESTInternalServerException.
     */
    public RESTInternalServerException()   {super(LOG_PREFIX);}
    public RESTInternalServerException(String msg)   {super(msg);}
    public RESTInternalServerException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTInternalServerException(String msg, Throwable cause)   {super(msg, cause);}
}
