/*
 * Server response exception for forbidden access; unlike the other response exceptions it has no
 * no-argument constructor.
 */
package com.selbelio.restclient.global.exception.response;

public class RestForbiddenException extends RESTServerResponseException {
    private static final long serialVersionUID = 7751335988470883391L;
    /**
     * Fixed text used as the message only when just a cause is given.
     */
    private static final String DESC_NAME = "Rest Forbidden EXCEPTION";

    public RestForbiddenException(String msg) {
        super(msg);
    }
    public RestForbiddenException(Throwable cause) {
        super(DESC_NAME, cause);
    }
    public RestForbiddenException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
