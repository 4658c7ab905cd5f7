/*
 * Builds HTTP GET requests with no body. The stored JSON text, or an empty string when that text
 * is blank, goes after the base URL as one more path segment. The segment is escaped only in the
 * full URL, as in the DELETE request. The property filter list accessors delegate to the base
 * class unchanged, so this type meets the filter contract of RESTGetRequest.
 */
package com.selbelio.restclient.domain.requests.get;

import com.google.common.base.Verify;
import com.google.common.net.UrlEscapers;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTJsonRequestImpl;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import org.apache.hc.client5.http.classic.methods.HttpGet;

public class RESTGetJsonRequest extends RESTJsonRequestImpl<HttpGet> implements RESTGetRequest {

    public RESTGetJsonRequest() {
        // The content type is null because no body is sent. The check below throws a
        // VerifyException if the filter list is set to travel in the body, since this class never
        // builds a body to carry it.
        super(HttpMethod.GET, null);

        Verify.verify(!this.isOptPropertyFilterListInBody(), "isOptPropertyFilterListInBody is true");
    }

    public RESTGetJsonRequest(final String apiFunction) {
        this();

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
    protected String getContextURL(final RESTSession session) throws RESTGeneralException {
        return super.getContextURL(session) + '/' + this.getContent(session);
    }

    @Override
    protected String getFullURL(final RESTSession session) throws RESTGeneralException {
        // Only the full URL escapes the segment, so slashes or braces in the JSON cannot split the
        // path. Blank JSON yields a URL ending in a slash.
        return super.getFullURL(session) + '/' + UrlEscapers.urlPathSegmentEscaper().escape(this.getContent(session));
    }

    @Override
    protected String getContent(final RESTSession session) throws RESTGeneralException {
        return RESTUtilities.isBlank(this.getJson()) ? "" : this.getJson();
    }

    @Override
    protected String getContentMD(final RESTSession session, final String content) {
        // Returns null because no body exists; addContentToHttpRequest below likewise adds
        // nothing.
        return null;
    }

    @Override
    protected void addContentToHttpRequest(final HttpGet httpRequest, final String content) throws RESTGeneralException {
        // nothing to do
    }

    @Override
    protected HttpGet createHttpRequestObject(final RESTSession session) throws RESTGeneralException {
        return new HttpGet(this.getFullURL(session));
    }

}
