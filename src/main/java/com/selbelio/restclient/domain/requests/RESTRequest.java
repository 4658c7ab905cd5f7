package com.selbelio.restclient.domain.requests;

import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ContentType;

/**
 * Represents a REST request that is to be made against a back-end service.
 */
public interface RESTRequest {

	/**
	 * Generates an HttpUriRequest
	 * 
	 * @param session
	 *            data that is applicable to the request and generated from previous interaction with the server.
	 * @param timeStamp
	 * @return HttpUriRequest generated
	 * @throws RESTGeneralException
	 * @throws RESTSerializationException
	 * @throws UnsupportedEncodingException 
	 */
	HttpUriRequest generateHttpRequest(RESTSession session, Date timeStamp)
			throws RESTGeneralException, RESTSerializationException, UnsupportedEncodingException;

	/**
	 * @return API function to be included in the path of the request
	 */
	String getApiFunction();

	/**
	 * @param apiFunction
	 *            API function to be included in the path of the request
	 */
	void setApiFunction(String apiFunction);

	/**
	 * @return The HTTP method to be used for the request. This is not available
	 *         until after the request has been fully constructed. Individual
	 *         request types will need to populate this field.
	 */
	HttpMethod getHttpMethod();

	/**
	 * @return contentType
	 */
	ContentType getContentType();

	/**
	 * @return Should object graph be expanded on request. Only 
	 * 			applicable to {@link HttpGet} requests.
	 */
	boolean isOptExpand();

	/**
	 * @param optExpand
	 *            Should object graph be expanded on request. Only 
	 * 			applicable to {@link HttpGet} requests.
	 */
	void setOptExpand(boolean optExpand);

}
