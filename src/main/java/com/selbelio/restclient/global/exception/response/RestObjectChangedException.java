/*
 * Server response exception for an object that changed; it has no no-argument constructor.
 */
package com.selbelio.restclient.global.exception.response;

public class RestObjectChangedException extends RESTServerResponseException {
    private static final long serialVersionUID = -8425280735833653624L;
    /**
     * Fixed description that becomes the message when only a cause is given.
     */
    private static final String DESC_NAME = "Rest Object Changed EXCEPTION";

    public RestObjectChangedException(String msg) {
        super(msg);
    }
    public RestObjectChangedException(Throwable cause) {
        super(DESC_NAME, cause);
    }
    public RestObjectChangedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
