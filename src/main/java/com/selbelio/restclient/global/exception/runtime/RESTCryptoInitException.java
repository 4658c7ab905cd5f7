/*
 * Unchecked exception for cryptography setup failures; it extends RuntimeException directly, so
 * catching RESTRuntimeException does not catch it.
 */
package com.selbelio.restclient.global.exception.runtime;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTCryptoInitException extends RuntimeException {
    private static final long serialVersionUID = -8566910279790171806L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTCryptoInitException.class);

    /**
     * The no-argument and cause-only constructors use a log prefix as the message.
     */
    public RESTCryptoInitException()   {super(LOG_PREFIX);}
    public RESTCryptoInitException(String msg)   {super(msg);}
    public RESTCryptoInitException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTCryptoInitException(String msg, Throwable cause)   {super(msg, cause);}
}
