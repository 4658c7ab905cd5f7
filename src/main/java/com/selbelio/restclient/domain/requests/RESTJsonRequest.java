/*
 * Describes a request whose body comes from an identifier JSON and a main JSON string.
 */
package com.selbelio.restclient.domain.requests;

public interface RESTJsonRequest extends RESTRequest {

	String getIdJson();
	
	void setIdJson(String idJson);

	String getJson();
	
	void setJson(String json);
}
