/*
 * Holds the array of property names used as this request's property filter.
 */
package com.selbelio.restclient.domain.requests;

public interface RESTPropertyFilterRequest {

	String[] getPropertyFilterList();
	
	void setPropertyFilterList(String[] propertyFilterList);

}
