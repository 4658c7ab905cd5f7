/*
 * Builds an HTTP PATCH request whose body is the merge-patch diff that the base class derives from
 * the new and reference JSON. The id JSON does not go in the body; it becomes the last URL path
 * segment, escaped only in the full URL. A hex digest of the body is computed in the charset of
 * the content type. The base class drives the request through the overrides below, passing the
 * content it obtained from getContent into the digest and entity steps.
 */
package com.selbelio.restclient.domain.requests.patch;

import com.google.common.net.UrlEscapers;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTDiffRequestImpl;
import com.selbelio.restclient.global.RESTConstants;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.util.List;

import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class RESTMergePatchDiffRequest extends RESTDiffRequestImpl<HttpPatch> implements RESTPatchRequest {

    public RESTMergePatchDiffRequest() {
        // Uses the merge-patch content type; no JSON is supplied here, so the id and diff come
        // from whatever the base class holds.
        super(HttpMethod.PATCH, RESTConstants.MERGE_PATCH_JSON_CONTENT_TYPE);
    }

    public RESTMergePatchDiffRequest(final String apiFunction) {
        this();

        this.setApiFunction(apiFunction);
    }

    public RESTMergePatchDiffRequest(final String idJson, final String newJson, final String refJson,
            final List<String> propertyList) throws RESTSerializationException {

        // The base constructor declares RESTSerializationException, which is raised while it
        // processes the given JSON. The property list is passed through unchanged.
        super(HttpMethod.PATCH, RESTConstants.MERGE_PATCH_JSON_CONTENT_TYPE, idJson, newJson, refJson, propertyList);
    }

    public RESTMergePatchDiffRequest(final String apiFunction, final String idJson, final String newJson,
            final String refJson, final List<String> propertyList) throws RESTSerializationException {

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
    protected HttpPatch createHttpRequestObject(final RESTSession session) throws RESTGeneralException {
        return new HttpPatch(this.getFullURL(session));
    }

    @Override
    protected String getContent(final RESTSession session) throws RESTGeneralException, RESTSerializationException {
        // The body is the diff JSON alone. RESTPatchDiffRequest instead wraps the id, diff, type
        // and reference diff in an array.
        return this.getDiffJson();
    }

    @Override
    protected String getContextURL(final RESTSession session) throws RESTGeneralException {
        return super.getContextURL(session) + '/' + this.getIdJson();
    }

    @Override
    protected String getFullURL(final RESTSession session) throws RESTGeneralException {
        // The id JSON is escaped as a single path segment. For example, the id "42" with its
        // quotes becomes %2242%22.
        return super.getFullURL(session) + '/' + UrlEscapers.urlPathSegmentEscaper().escape(this.getIdJson());
    }

    @Override
    protected String getContentMD(final RESTSession session, final String content) throws RESTGeneralException {
        // The digest is taken over the body encoded in the content type's charset and rendered as
        // hex. The same text in another charset would give a different result.
        return RESTUtilities.convertToHexString(RESTUtilities.calculateMD(content, this.getContentType().getCharset()));
    }

    @Override
    protected void addContentToHttpRequest(final HttpPatch httpRequest, final String content) throws RESTGeneralException {
        // A null body leaves the request without an entity instead of building one from null.
        if (content != null) {
            httpRequest.setEntity(new StringEntity(content, this.getContentType()));
        }
    }

}
