/*
 * Checked REST exception for serialization failures, a direct sibling of the general and HTTP
 * exceptions under RESTException.
 */
package com.selbelio.restclient.global.exception;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTSerializationException extends RESTException {
    private static final long serialVersionUID = 3410684726759518030L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTSerializationException.class);

    /**
     * The no-argument and cause-only forms set the message to a prefix built from
     * RESTSerializationException.
     */
    public RESTSerializationException()   {super(LOG_PREFIX);}
    public RESTSerializationException(String msg)   {super(msg);}
    public RESTSerializationException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTSerializationException(String msg, Throwable cause)   {super(msg, cause);}
}
