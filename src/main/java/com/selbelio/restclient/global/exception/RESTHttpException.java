/*
 * Checked REST exception for HTTP-level failures, directly under RESTException and separate from
 * the server response family.
 */
package com.selbelio.restclient.global.exception;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTHttpException extends RESTException {
    private static final long serialVersionUID = -1663680779085874920L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTHttpException.class);

    /**
     * Without a message, a prefix built from RESTHttpException stands in, in both this and the
     * cause-only constructor.
     */
    public RESTHttpException()   {super(LOG_PREFIX);}
    public RESTHttpException(String msg)   {super(msg);}
    public RESTHttpException(Throwable cause)   {super(LOG_PREFIX, cause);}
    public RESTHttpException(String msg, Throwable cause)   {super(msg, cause);}
}
