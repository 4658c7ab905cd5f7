/*
 * Abstract unchecked base for REST runtime errors; of the shown exceptions only
 * RESTReflectionException extends it, while the crypto setup exceptions do not.
 */
package com.selbelio.restclient.global.exception.runtime;

import com.selbelio.restclient.global.utilities.LogUtilities;

public abstract class RESTRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -7225721783976479495L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTRuntimeException.class);

    /**
     * Without a message, the message is a log prefix built from RESTRuntimeException itself.
     */
    protected RESTRuntimeException()   {super(LOG_PREFIX);}
    protected RESTRuntimeException(String msg)   {super(msg);}
    protected RESTRuntimeException(Throwable cause)   {super(LOG_PREFIX, cause);}
    protected RESTRuntimeException(String msg, Throwable cause)   {super(msg, cause);}
}
