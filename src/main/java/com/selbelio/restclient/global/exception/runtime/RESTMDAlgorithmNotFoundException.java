/*
 * Unchecked crypto setup failure for a message digest algorithm that cannot be found; it is a
 * RESTCryptoInitException and is caught with it.
 */
package com.selbelio.restclient.global.exception.runtime;

import com.selbelio.restclient.global.utilities.LogUtilities;

public class RESTMDAlgorithmNotFoundException extends RESTCryptoInitException {
    private static final long serialVersionUID = -8566910279790171806L;
    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTCryptoInitException.class);
    /**
     * The default message is a log prefix followed by a fixed sentence, used whenever no message
     * is given.
     */
    private static final String STD_ERROR_MESSAGE =
            LOG_PREFIX + "Message Digest (MD) Algorithm not found.";

    public RESTMDAlgorithmNotFoundException()   {super(STD_ERROR_MESSAGE);}
    public RESTMDAlgorithmNotFoundException(String msg)   {super(msg);}
    public RESTMDAlgorithmNotFoundException(Throwable cause)   {super(STD_ERROR_MESSAGE, cause);}
    public RESTMDAlgorithmNotFoundException(String msg, Throwable cause)   {super(msg, cause);}
}
