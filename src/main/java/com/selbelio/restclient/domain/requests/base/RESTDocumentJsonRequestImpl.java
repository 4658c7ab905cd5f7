/*
 * Base for document requests whose JSON part is a plain JSON string with an optional identifier.
 * getJsonContent packs the identifier, the JSON, extra options and the property filter list into
 * one array. The string helper shows the JSON only at debug level.
 */
package com.selbelio.restclient.domain.requests.base;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.requests.RESTDocumentJsonRequest;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.JSONUtilities;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RESTDocumentJsonRequestImpl<HTTP_REQUEST extends HttpUriRequest>
		extends RESTDocumentRequestImpl<HTTP_REQUEST> implements
		RESTDocumentJsonRequest {
	
	private static final Logger logger = LoggerFactory
			.getLogger(RESTDocumentJsonRequestImpl.class);

	private String idJson;
	private String json;

	protected RESTDocumentJsonRequestImpl(HttpMethod httpMethod) {
		super(httpMethod);
	}

	public String getIdJson() {
		return idJson;
	}

	public void setIdJson(String idJson) {
		this.idJson = idJson;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	@Override
	protected String getJsonContent() throws RESTSerializationException {

		ImmutableList.Builder<String> messageHeaderBuilder = ImmutableList.builder();

		// Add id json if not null
		if (getIdJson() != null) {
			messageHeaderBuilder.add(idJson);
		}

		// Add json
		messageHeaderBuilder.add(json);
		getAdditionalOptionsJson().ifPresent(messageHeaderBuilder::add);

		// The filter list is appended only when the in-body flag is set and a list exists. A null
		// json would already have failed earlier, because the Guava builder rejects null elements.
		if (isOptPropertyFilterListInBody() && getPropertyFilterList() != null) {
			messageHeaderBuilder.add(serializePropertyFilterList(getPropertyFilterList()));
		}
			

		// Generate the JSON string
		return JSONUtilities.createJSONArray(messageHeaderBuilder.build());

	}
	
	@Override
	protected MoreObjects.ToStringHelper toStringHelper() {
		return logger.isDebugEnabled() ? super.toStringHelper().add("json",
				getJson()) : super.toStringHelper();
	}
}
