/*
 * Describes a request that carries an identifier JSON, a diff JSON and its reverse, and a tag for
 * the kind of diff used to build them.
 */
package com.selbelio.restclient.domain.requests;

import com.selbelio.restclient.domain.DiffRequestType;
import com.selbelio.restclient.global.exception.RESTSerializationException;

import java.util.List;

public interface RESTDiffRequest extends RESTRequest {

	String getIdJson();

	void setIdJson(String idJson);

	String getDiffJson();

	void setDiffJson(String diffJson);

	DiffRequestType getType();

	void setType(DiffRequestType type);

	String getRefDiffJson();

	void setRefDiffJson(String refDiffJson);
	
	/**
	 * Replaces the forward diff, built from new JSON and a property list, and may throw if
	 * serialization fails.
	 */
	void setNewJson(String newJson, List<String> propertyList) throws RESTSerializationException;

}
