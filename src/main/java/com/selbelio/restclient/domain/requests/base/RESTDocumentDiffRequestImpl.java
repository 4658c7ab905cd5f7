/*
 * Base for document requests whose JSON part is a diff. Constructors fill in the identifier, the
 * forward diff, the diff kind and, where a reference is given, the reverse diff. getJsonContent
 * packs these, with optional extra options and a property filter list, into one JSON array and
 * switches the JSON part's content type to the merge-patch constant. Logging always shows the type
 * and shows the JSON only at debug level.
 */
package com.selbelio.restclient.domain.requests.base;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selbelio.restclient.domain.DiffRequestType;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.requests.RESTDocumentDiffRequest;
import com.selbelio.restclient.global.RESTConstants;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.JSONUtilities;

import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RESTDocumentDiffRequestImpl<HTTP_REQUEST extends HttpUriRequest>
		extends RESTDocumentRequestImpl<HTTP_REQUEST> implements
		RESTDocumentDiffRequest {
	
	private static final Logger logger = LoggerFactory
			.getLogger(RESTDocumentDiffRequestImpl.class);
	
	private String idJson;
	private String diffJson;
	private DiffRequestType type;
	private String refDiffJson;
	
	
	protected RESTDocumentDiffRequestImpl(HttpMethod httpMethod) {
		super(httpMethod);
	}
	
	protected RESTDocumentDiffRequestImpl(HttpMethod httpMethod, String idJson,
			String newJson, String refJson) throws RESTSerializationException {
		this(httpMethod);
		this.idJson = idJson;
		this.diffJson = JSONUtilities.createZJsonDiff(newJson, refJson);
		this.type = DiffRequestType.ZJSON_LIB_DIFF;
		this.refDiffJson = JSONUtilities.createZJsonDiff(refJson, newJson);

	}
	
	/**
	 * No reference is given here, so refDiffJson stays null and the body later carries the literal
	 * "null" in its place.
	 */
	protected RESTDocumentDiffRequestImpl(HttpMethod httpMethod, String idJson,
			String newJson, List<String> propertyList)
			throws RESTSerializationException {
		this(httpMethod);
		this.idJson = idJson;
		this.diffJson = JSONUtilities.createPropertyFilterDiff(newJson, propertyList);
		this.type = DiffRequestType.PROPERTY_FILTER_DIFF;
	}

	/**
	 * A null refJson skips the filter call and leaves refDiffJson null instead of failing.
	 */
	protected RESTDocumentDiffRequestImpl(HttpMethod httpMethod, 
			String idJson, String newJson, String refJson, 
			List<String> propertyList) throws RESTSerializationException {
		this(httpMethod);
		this.idJson = idJson;
		this.diffJson = JSONUtilities.createPropertyFilterDiff(newJson, propertyList);
		this.type = DiffRequestType.PROPERTY_FILTER_DIFF;
		
		// refJson may be null
		this.refDiffJson = refJson != null ? JSONUtilities.createPropertyFilterDiff(refJson,
				propertyList) : null;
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
	
	public void setNewJson(String newJson, List<String> propertyList) throws RESTSerializationException{
		this.diffJson = JSONUtilities.createPropertyFilterDiff(newJson, propertyList);
	}

	public DiffRequestType getType() {
		return type;
	}

	public void setType(DiffRequestType type) {
		this.type = type;
	}
	
	public String getRefDiffJson() {
		return this.refDiffJson;
	}

	public void setRefDiffJson(String refDiffJson) {
		this.refDiffJson = refDiffJson;
	}

	@Override
	protected MoreObjects.ToStringHelper toStringHelper() {
		MoreObjects.ToStringHelper h = super.toStringHelper().add("type", type);
		
		if (logger.isDebugEnabled()) {
			return h
					.add("idJson", idJson)
					.add("diffJson", diffJson)
					.add("refDiffJson", getRefDiffJson());
		}

		return h;
	}

	@Override
	protected String getJsonContent() throws RESTSerializationException {
		ImmutableList.Builder<String> messageHeaderBuilder = ImmutableList.builder();

		// The JSON part's content type is overwritten on every body build, replacing any value a
		// caller set earlier.
		setJsonContentType(RESTConstants.MERGE_PATCH_SELBELIO_JSON_CONTENT_TYPE);

		// Positions 0 to 2 hold the id, the diff and the numeric type id as text. Guava's
		// ImmutableList builder rejects null elements, so a null idJson or diffJson fails here,
		// and a null type fails on getTypeID.
		messageHeaderBuilder.add(idJson, diffJson, Integer.toString(type
				.getTypeID()));

		// Position 3 is always present, because a null or empty reverse diff becomes the string
		// "null". For example, a request built without refJson yields [id, diff, typeId, "null"].
		if (refDiffJson != null && !refDiffJson.isEmpty()) {
			messageHeaderBuilder.add(refDiffJson);
		} else {
			messageHeaderBuilder.add("null");
		}

		// Optional entries follow, so their positions shift: without extra options the filter list
		// sits at index 4, and with them at index 5.
		getAdditionalOptionsJson().ifPresent(messageHeaderBuilder::add);

		if (isOptPropertyFilterListInBody() && getPropertyFilterList() != null) {
			// Add property filter list
			messageHeaderBuilder.add(serializePropertyFilterList(getPropertyFilterList()));
		}

		return JSONUtilities.createJSONArray(messageHeaderBuilder.build());

	}
	
}
