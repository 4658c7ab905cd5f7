package com.selbelio.restclient.domain.requests.post;

import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTDocumentJsonRequestImpl;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.HttpEntity;

/**
 * POST request for a document with JSON, sent as an HttpEntity built by the base class. Only the
 * method is fixed here.
 */
public class RESTPostDocumentJsonRequest extends RESTDocumentJsonRequestImpl<HttpPost> implements RESTPostRequest
{
    /**
     * Creates a blank request.
     */
    public RESTPostDocumentJsonRequest()
    {
        super(HttpMethod.POST);
    }

    /**
     * Creates a blank request with the specified API function.
     *
     * @param apiFunction URL string specifying the API's function to be called
     */
    public RESTPostDocumentJsonRequest(String apiFunction)
    {
        // Chains to the blank constructor so the method is set before the API function is applied.
        this();

        setApiFunction(apiFunction);
    }

    /**
     * Returns the list of properties to be filtered out from the HTTP response.
     *
     * @return an array of property names to be filtered out
     */
    @Override
    public String[] getPropertyFilterList()
    {
        return super.getPropertyFilterList();
    }

    /**
     * Sets the list of properties to be filtered out from the HTTP response.
     *
     * @param propertyFilterList an array of property names to be filtered out
     */
    @Override
    public void setPropertyFilterList(String[] propertyFilterList)
    {
        super.setPropertyFilterList(propertyFilterList);
    }

    /**
     * Returns whether the list of properties to be filtered out should get added as part of the JSON body.
     *
     * @return boolean indicating whether a filter property includes the property filter list in the JSON body or not
     */
    @Override
    public boolean isOptPropertyFilterListInBody()
    {
        return super.isOptPropertyFilterListInBody();
    }

    /**
     * Sets whether the list of properties to be filtered out should get added as part of the JSON body.
     *
     * @param optPropertyFilterListInBody boolean indicating whether the property filter list should be included in the JSON body or
     * not
     */
    @Override
    public void setOptPropertyFilterListInBody(boolean optPropertyFilterListInBody)
    {
        super.setOptPropertyFilterListInBody(optPropertyFilterListInBody);
    }

    /**
     * Inserts the Http entity into the specified HttpPost object for transmission to the server.
     *
     * @param httpRequest a concrete HttpRequestBase object that supports an embedded body (ex: HttpPost, HttpPut)
     * @param content the HTTP entity to be added to the POST's body
     *
     * @throws RESTGeneralException if an error occurs adding the Http entity to the HTTP object
     */
    @Override
    protected void addContentToHttpRequest(HttpPost httpRequest, HttpEntity content) throws RESTGeneralException
    {
        // The entity is attached as given, with its own content type. Null content leaves the
        // request without a body.
        if (content != null)
            httpRequest.setEntity(content);
    }

    /**
     * Creates a properly configured concrete HttpRequest object for this request.
     *
     * @param session a REST API session object
     *
     * @return the concrete Http request object
     *
     * @throws RESTGeneralException if the full URL is malformed or otherwise cannot be connected to
     */
    @Override
    protected HttpPost createHttpRequestObject(RESTSession session) throws RESTGeneralException
    {
        // The URL is resolved from the session on each call.
        return new HttpPost(getFullURL(session));
    }

    /**
     * Returns the JSON content provided by the parent request.
     *
     * @return the JSON content of this request
     *
     * @throws RESTSerializationException if an error occurs creating the JSON content
     */
    @Override
    protected String getJsonContentType() throws RESTSerializationException
    {
        // Returns the JSON content built by the base class, not a content type value.
        return super.getJsonContent();
    }

    /**
     * Calls here never store document data on this request.
     */
    @Override
    public void setDocumentData(byte[] documentData)
    {
        // this function does nothing here
    }

    /**
     * Calls here never store a file name on this request.
     */
    @Override
    public void setFileName(String fileName)
    {
        // this function does nothing here
    }
}
