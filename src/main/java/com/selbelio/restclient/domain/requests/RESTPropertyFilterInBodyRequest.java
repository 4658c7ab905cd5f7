package com.selbelio.restclient.domain.requests;

/**
 * Lets a request place its property filter list inside the JSON body.
 */
public interface RESTPropertyFilterInBodyRequest extends RESTPropertyFilterRequest {
	
	/**
	 * If true, optional property filter values will be serialized in the JSON body of the request.
	 * 
	 * @return If true, optional property filter values will be serialized in the JSON body of the request.
	 */
	public boolean isOptPropertyFilterListInBody();
	
}
