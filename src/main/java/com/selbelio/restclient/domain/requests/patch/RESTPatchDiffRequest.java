/*
 * Builds an HTTP PATCH request in a custom merge-patch content type. Its body is a JSON array of
 * positional entries: the id JSON, the diff JSON, the type id, the reference diff, then optional
 * extras. The id JSON also forms the last URL segment, as in the merge-patch variant, and a hex
 * digest of the body is computed in the content type's charset. Public accessors delegate to the
 * base class so callers can attach extra options JSON and choose whether the property filter list
 * travels in the body.
 */
package com.selbelio.restclient.domain.requests.patch;

import com.google.common.collect.ImmutableList;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTAdditionalOptionsRequest;
import com.selbelio.restclient.domain.requests.base.RESTDiffRequestImpl;
import com.selbelio.restclient.global.RESTConstants;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.JSONUtilities;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.util.List;
import java.util.Optional;

import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class RESTPatchDiffRequest extends RESTDiffRequestImpl<HttpPatch> implements RESTPatchRequest, RESTAdditionalOptionsRequest {

    public RESTPatchDiffRequest() {
        // The constructors without JSON leave the id, new and reference JSON to the base class.
        // The three-argument form passes no property list, and the four-argument form passes one
        // through.
        super(HttpMethod.PATCH, RESTConstants.MERGE_PATCH_SELBELIO_JSON_CONTENT_TYPE);
    }

    public RESTPatchDiffRequest(final String apiFunction) {
        this();

        this.setApiFunction(apiFunction);
    }

    public RESTPatchDiffRequest(final String idJson, final String newJson, final String refJson) throws RESTSerializationException {
        super(HttpMethod.PATCH, RESTConstants.MERGE_PATCH_SELBELIO_JSON_CONTENT_TYPE, idJson, newJson, refJson);
    }

    public RESTPatchDiffRequest(final String apiFunction, final String idJson, final String newJson, final String refJson) throws RESTSerializationException {
        this(idJson, newJson, refJson);

        this.setApiFunction(apiFunction);
    }

    public RESTPatchDiffRequest(final String idJson, final String newJson, final String refJson, final List<String> propertyList) throws RESTSerializationException {
        super(HttpMethod.PATCH, RESTConstants.MERGE_PATCH_SELBELIO_JSON_CONTENT_TYPE, idJson, newJson, refJson, propertyList);
    }

    public RESTPatchDiffRequest(final String apiFunction, final String idJson, final String newJson, final String refJson, final List<String> propertyList)
            throws RESTSerializationException {

        this(idJson, newJson, refJson, propertyList);

        this.setApiFunction(apiFunction);
    }

    @Override
    public String[] getPropertyFilterList() {
        return super.getPropertyFilterList();
    }

    @Override
    public void setPropertyFilterList(final String[] propertyFilterList) {
        super.setPropertyFilterList(propertyFilterList);
    }

    @Override
    public boolean isOptPropertyFilterListInBody() {
        return super.isOptPropertyFilterListInBody();
    }

    @Override
    public void setOptPropertyFilterListInBody(final boolean optPropertyFilterListInBody) {
        // When true, getContent appends the serialized filter list to the body array, provided a
        // list is set.
        super.setOptPropertyFilterListInBody(optPropertyFilterListInBody);
    }

    @Override
    public Optional<String> getAdditionalOptionsJson() {
        return super.getAdditionalOptionsJson();
    }

    @Override
    public void setAdditionalOptionsJson(final String optionJson) {
        // Options JSON, when present, becomes its own array entry directly after the reference
        // diff.
        super.setAdditionalOptionsJson(optionJson);
    }

    @Override
    protected HttpPatch createHttpRequestObject(final RESTSession session) throws RESTGeneralException {
        return new HttpPatch(this.getFullURL(session));
    }

    @Override
    protected String getContent(final RESTSession session) throws RESTGeneralException, RESTSerializationException {
        // Guava's ImmutableList builder rejects null elements, so a null id, diff or reference
        // diff ends in a NullPointerException here rather than producing a null array entry.
        final ImmutableList.Builder<String> listBuilder = ImmutableList.builder();
        // The order of these four entries is fixed, and the type id is added as decimal text; for
        // example, type id 3 is added as "3".
        listBuilder.add(this.getIdJson(), this.getDiffJson(), Integer.toString(this.getType().getTypeID()), this.getRefDiffJson());
        this.getAdditionalOptionsJson().ifPresent(listBuilder::add);
        // Both conditions are needed: with the flag on but no list, nothing is added. Without
        // options the filter list takes the fifth slot, and with options it takes the sixth. A
        // five-entry array therefore holds one extra, but its length alone does not say which.
        if (this.isOptPropertyFilterListInBody() && this.getPropertyFilterList() != null) {
            listBuilder.add(this.serializePropertyFilterList(this.getPropertyFilterList()));
        }
        return JSONUtilities.createJSONArray(listBuilder.build());
    }

    @Override
    protected String getContentMD(final RESTSession session, final String content) throws RESTGeneralException {
        // The digest covers the whole array text, encoded in the content type's charset and
        // rendered as hex.
        return RESTUtilities.convertToHexString(RESTUtilities.calculateMD(content, this.getContentType().getCharset()));
    }

    @Override
    protected void addContentToHttpRequest(final HttpPatch httpRequest, final String content) throws RESTGeneralException {
        // A null body leaves the request without an entity.
        if (content != null) {
            httpRequest.setEntity(new StringEntity(content, this.getContentType()));
        }
    }

}
