/*
 * Server response exception for missing resources, catchable alone or through
 * RESTServerResponseException.
 */
package com.selbelio.restclient.global.exception.response;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTNotFoundException extends RESTServerResponseException {
    private static final long serialVersionUID = 555362428887094924L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTNotFoundException.class);

    /**
     * When no message is passed, this and the cause-only constructor use a log prefix built from
     * RESTNotFoundException.
     */
    public RESTNotFoundException()   {super(LOG_PREFIX);}
    public RESTNotFoundException(String msg)   {super(msg);}
    public RESTNotFoundException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTNotFoundException(String msg, Throwable cause)   {super(msg, cause);}
}
