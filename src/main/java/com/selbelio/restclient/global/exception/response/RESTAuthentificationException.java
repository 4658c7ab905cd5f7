/*
 * Server response exception for authentication failures; catching RESTServerResponseException or
 * RESTException also catches it.
 */
package com.selbelio.restclient.global.exception.response;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTAuthentificationException extends RESTServerResponseException {
    private static final long serialVersionUID = -1663680779085874920L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTAuthentificationException.class);

    /**
     * Without an explicit message, both this and the cause-only constructor use a log prefix built
     * from RESTAuthentificationException.
     */
    public RESTAuthentificationException()   {super(LOG_PREFIX);}
    public RESTAuthentificationException(String msg)   {super(msg);}
    public RESTAuthentificationException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTAuthentificationException(String msg, Throwable cause)   {super(msg, cause);}
}
