/*
 * Base for non-document requests that send a JSON diff. Constructors compute the forward and
 * reverse diffs from new and reference JSON, using either a whole-object diff or property
 * filtering, and record which kind was used. At send time, generateHttpRequest lets the superclass
 * build the request and asks the subclass for the body text. It then adds an authentication header
 * built from the subclass's digest of that text and hands the same text back to the subclass to
 * attach.
 */
package com.selbelio.restclient.domain.requests.base;

import com.google.common.base.MoreObjects;
import com.selbelio.restclient.domain.DiffRequestType;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTDiffRequest;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.JSONUtilities;

import java.util.Date;
import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RESTDiffRequestImpl<HTTP_REQUEST extends HttpUriRequest>
		extends RESTRequestImpl<HTTP_REQUEST>
		implements RESTDiffRequest {
	
	private static final Logger logger = LoggerFactory
			.getLogger(RESTDiffRequestImpl.class);

	private String idJson;
	private String diffJson;
	private String refDiffJson;
	private DiffRequestType type;
	
	protected RESTDiffRequestImpl(HttpMethod httpMethod,
			ContentType contentType) {
		super(httpMethod, contentType);
	}
	
	/**
	 * ZJSON mode holds both directions: diffJson is new against reference and refDiffJson is the
	 * reverse. A serialization failure in either call aborts construction.
	 */
	protected RESTDiffRequestImpl(HttpMethod httpMethod,
			ContentType contentType, String idJson, String newJson,
			String refJson) throws RESTSerializationException {
		this(httpMethod, contentType);
		this.idJson = idJson;
		this.diffJson = JSONUtilities.createZJsonDiff(newJson, refJson);
		this.refDiffJson = JSONUtilities.createZJsonDiff(refJson, newJson);

		this.type = DiffRequestType.ZJSON_LIB_DIFF;
	}
	
	/**
	 * Property-filter mode reduces each side to the listed properties on its own, rather than
	 * comparing one side against the other.
	 */
	protected RESTDiffRequestImpl(HttpMethod httpMethod,
			ContentType contentType, String idJson, String newJson,
			String refJson, List<String> propertyList)
			throws RESTSerializationException {
		this(httpMethod, contentType);
		this.idJson = idJson;
		this.diffJson = JSONUtilities.createPropertyFilterDiff(newJson, propertyList);
		this.refDiffJson = JSONUtilities.createPropertyFilterDiff(refJson, propertyList);

		this.type = DiffRequestType.PROPERTY_FILTER_DIFF;
	}

	public String getIdJson() {
		return idJson;
	}

	public void setIdJson(String idJson) {
		this.idJson = idJson;
	}

	public String getDiffJson() {
		return diffJson;
	}
	
	public void setDiffJson(String diffJson) {
		this.diffJson = diffJson;
	}

	/**
	 * Recomputes only the forward diff, using property filtering. refDiffJson and type keep their
	 * earlier values, even if the object was built in ZJSON mode.
	 */
	public void setNewJson(String newJson, List<String> propertyList) throws RESTSerializationException {
		this.diffJson = JSONUtilities.createPropertyFilterDiff(newJson, propertyList);
	}

	public DiffRequestType getType() {
		return type;
	}
	public void setType(DiffRequestType type) {
		this.type = type;
	}

	public String getRefDiffJson() {
		return refDiffJson;
	}

	public void setRefDiffJson(String refDiffJson) {
		this.refDiffJson = refDiffJson;
	}
	
	@Override
	public HTTP_REQUEST generateHttpRequest(RESTSession session, Date timeStamp )
			throws RESTGeneralException, RESTSerializationException {
		HTTP_REQUEST httpRequest = super.generateHttpRequest(session, timeStamp);

		// The body is built once, and the same string feeds both the header digest and the
		// attached content, so the two cannot drift apart.
		String content = getContent(session);
		
		// Create and add authentication header
		httpRequest.addHeader(createAuthenticationHeader(session,
				getContentMD(session, content), 
				getContentType() != null ? getContentType().toString() : null,
				timeStamp, getContextURL(session)));

		// Add content to request
		addContentToHttpRequest(httpRequest, content);
		
		return httpRequest;
	}

	protected abstract String getContent(RESTSession session)
			throws RESTGeneralException, RESTSerializationException;

	/**
	 * Receives the exact body text that getContent returned, and its result goes into the
	 * authentication header.
	 */
	protected abstract String getContentMD(RESTSession session, String content) 
			throws RESTGeneralException;

	protected abstract void addContentToHttpRequest(HTTP_REQUEST httpRequest,
			String content)
			throws RESTGeneralException;

	@Override
	protected MoreObjects.ToStringHelper toStringHelper() {
		// The type is always logged, while the three JSON payloads are added only at debug level.
		MoreObjects.ToStringHelper h = super.toStringHelper().add("type", type);
		
		if (logger.isDebugEnabled()) {
			return h
					.add("idJson", idJson)
					.add("diffJson", diffJson)
					.add("refDiffJson", refDiffJson);
		}

		return h;
	}

}
