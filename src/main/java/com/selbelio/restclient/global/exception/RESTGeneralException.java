/*
 * Concrete checked REST exception with no narrower meaning in the shown code.
 */
package com.selbelio.restclient.global.exception;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTGeneralException extends RESTException {
    private static final long serialVersionUID = 6701730512007719807L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTGeneralException.class);

    /**
     * The no-argument and cause-only constructors use a log prefix built from RESTGeneralException
     * as the message, so it names this class.
     */
    public RESTGeneralException()   {super(LOG_PREFIX);}
    public RESTGeneralException(String msg)   {super(msg);}
    public RESTGeneralException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTGeneralException(String msg, Throwable cause)   {super(msg, cause);}
}
