/*
 * Checked parent for exceptions derived from a server's response, letting callers catch every
 * response error in one clause while keeping it apart from HTTP, general and serialization
 * exceptions.
 */
package com.selbelio.restclient.global.exception.response;

import com.selbelio.restclient.global.exception.RESTException;
import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTServerResponseException extends RESTException {
    private static final long serialVersionUID = -9197271641040490011L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTServerResponseException.class);

    /**
     * The no-argument and cause-only forms use a log prefix built from this class; subclasses
     * supply their own prefixes instead.
     */
    public RESTServerResponseException()   {super(LOG_PREFIX);}
    public RESTServerResponseException(String msg)   {super(msg);}
    public RESTServerResponseException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTServerResponseException(String msg, Throwable cause)   {super(msg, cause);}
}
