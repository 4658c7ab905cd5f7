/*
 * Builds HTTP DELETE requests that carry no body. The stored JSON text is appended to the base URL
 * as one more path segment, or an empty string is appended when that text is blank. The segment is
 * escaped in the full URL and left raw in the context URL. The overrides below supply the URL,
 * content, digest and request object to the base class, and the digest and body steps here do
 * nothing.
 */
package com.selbelio.restclient.domain.requests.delete;

import com.google.common.base.Verify;
import com.google.common.net.UrlEscapers;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTJsonRequestImpl;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import org.apache.hc.client5.http.classic.methods.HttpDelete;

public class RESTDeleteJsonRequest extends RESTJsonRequestImpl<HttpDelete> implements RESTDeleteRequest {

    public RESTDeleteJsonRequest() {
        // Null is passed where the PATCH classes pass a content type, because nothing is sent as a
        // body. The check below throws a VerifyException if the base class has set the property
        // filter list to go in the body, since this class never builds one.
        super(HttpMethod.DELETE, null);

        Verify.verify(!this.isOptPropertyFilterListInBody(), "isOptPropertyFilterListInBody is true");
    }

    public RESTDeleteJsonRequest(final String apiFunction) {
        this();

        this.setApiFunction(apiFunction);
    }

    @Override
    protected String getContextURL(final RESTSession session) throws RESTGeneralException {
        return super.getContextURL(session) + '/' + this.getContent(session);
    }

    @Override
    protected String getFullURL(final RESTSession session) throws RESTGeneralException {
        // Guava's path segment escaper keeps the JSON inside one segment. For example, {"id":1}
        // becomes %7B%22id%22:1%7D, and blank JSON leaves only a trailing slash.
        return super.getFullURL(session) + '/' + UrlEscapers.urlPathSegmentEscaper().escape(this.getContent(session));
    }

    @Override
    protected String getContent(final RESTSession session) throws RESTGeneralException {
        return RESTUtilities.isBlank(this.getJson()) ? "" : this.getJson();
    }

    @Override
    protected String getContentMD(final RESTSession session, final String content) {
        // Returns null because there is no body to digest.
        return null;
    }

    @Override
    protected void addContentToHttpRequest(final HttpDelete httpRequest, final String content) throws RESTGeneralException {
        // nothing to do
    }

    @Override
    protected HttpDelete createHttpRequestObject(final RESTSession session) throws RESTGeneralException {
        return new HttpDelete(this.getFullURL(session));
    }
}
