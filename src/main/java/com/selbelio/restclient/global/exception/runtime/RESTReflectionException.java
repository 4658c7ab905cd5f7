package com.selbelio.restclient.global.exception.runtime;

import com.selbelio.restclient.global.utilities.LogUtilities;

/**
 * Unchecked REST exception for reflection failures, caught by handlers of RESTRuntimeException.
 */
public class RESTReflectionException extends RESTRuntimeException {
	private static final long serialVersionUID = -3387505330445997722L;
	private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTReflectionException.class);
	
	/**
	 * The no-argument and cause-only constructors use a log prefix built from
	 * RESTReflectionException as the message.
	 */
	public RESTReflectionException()	{super(LOG_PREFIX);}
	public RESTReflectionException(String msg)	{super(msg);}
	public RESTReflectionException(Throwable cause)	{super(LOG_PREFIX, cause);}
	public RESTReflectionException(String msg, Throwable cause)	{super(msg, cause);}
}
