/*
 * Abstract checked base of the client's REST exceptions; each constructor passes its message and
 * cause unchanged to Exception.
 */
package com.selbelio.restclient.global.exception;

import com.selbelio.restclient.global.utilities.LogUtilities;

public abstract class RESTException extends Exception {
    private static final long serialVersionUID = -1663680779085874920L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTException.class);

    /**
     * With no message given, the message is a log prefix built from RESTException itself.
     */
    protected RESTException()   {super(LOG_PREFIX);}
    protected RESTException(String msg)   {super(msg);}
    /**
     * Unlike Exception(Throwable), the message becomes the log prefix rather than the cause's
     * text.
     */
    protected RESTException(Throwable cause)   {super(LOG_PREFIX, cause);}
    protected RESTException(String msg, Throwable cause)   {super(msg, cause);}
}
