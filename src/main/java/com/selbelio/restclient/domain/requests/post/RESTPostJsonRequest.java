package com.selbelio.restclient.domain.requests.post;

import com.google.common.collect.ImmutableList;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTJsonRequestImpl;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.JSONUtilities;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.util.Optional;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * REST POST request class used for application/json REST API calls.
 */
public final class RESTPostJsonRequest extends RESTJsonRequestImpl<HttpPost> implements RESTPostRequest
{
    /**
     * Creates a blank request that formats the JSON content in an "application/json" content format.
     */
    public RESTPostJsonRequest()
    {
        // Every constructor reaches this one, so all of them send POST with application/json.
        super(HttpMethod.POST, ContentType.APPLICATION_JSON);
    }

    /**
     * Creates a blank request with the specified API function that formats the JSON content in an "application/json" content format.
     *
     * @param apiFunction URL string specifying the API's function to be called
     */
    public RESTPostJsonRequest(String apiFunction)
    {
        // Chains to the blank constructor so the method and content type are set before the API
        // function is applied.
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
     * Returns the custom Options JSON included in the request.
     *
     * @return an optional string containing the additional options JSON
     */
    @Override
    public Optional<String> getAdditionalOptionsJson()
    {
        return super.getAdditionalOptionsJson();
    }

    /**
     * Sets the custom Options JSON to be included in the request.
     *
     * @param optionJson string containing the additional options JSON
     */
    @Override
    public void setAdditionalOptionsJson(String optionJson)
    {
        super.setAdditionalOptionsJson(optionJson);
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
        // The URL is resolved from the session on each call, so one request can go through
        // different sessions.
        return new HttpPost(this.getFullURL(session));
    }

    /**
     * Creates a JSON string containing the JSON set in this request.
     *
     * @param session a REST API session object (not used in this method)
     *
     * @return the JSON string for this request
     *
     * @throws RESTGeneralException if an error occurs creating the JSON array string
     * @throws RESTSerializationException if an error occurs creating the property filter list JSON string
     */
    @Override
    protected String getContent(RESTSession session) throws RESTGeneralException, RESTSerializationException
    {
        ImmutableList.Builder<String> builder = ImmutableList.builder();

        // The request JSON is always the first array entry, with optional entries after it. With
        // options and an in-body filter list the array has 3 entries; with neither it has 1.
        builder.add(this.getJson());

        // The options JSON, when present, always sits between the request JSON and the filter
        // list.
        getAdditionalOptionsJson().ifPresent(builder::add);

        // Both the flag and a non-null filter list are needed. With the flag on and no list set,
        // nothing is appended.
        if (this.isOptPropertyFilterListInBody() && (this.getPropertyFilterList() != null))
        {
            builder.add(this.serializePropertyFilterList(this.getPropertyFilterList()));
        }

        // Built from the immutable list, so the entry order above is the order sent.
        return JSONUtilities.createJSONArray(builder.build());
    }

    /**
     * Calculates a message digest of the content and returns the hex string representation of that hash.
     *
     * @param session a REST API session object
     * @param content the content to hash
     *
     * @return a string representing the hash of the content
     */
    @Override
    protected String getContentMD(RESTSession session, String content)
    {
        // Hashes with the content type's charset, UTF-8 for application/json. This matches the
        // bytes StringEntity sends, so the digest agrees with the body.
        return RESTUtilities.convertToHexString(RESTUtilities.calculateMD(content, getContentType().getCharset()));
    }

    /**
     * Inserts the specified JSON string into the specified HttpPost object for transmission to the server.
     *
     * @param httpRequest a concrete HttpRequestBase object that supports an embedded body (ex: HttpPost, HttpPut)
     * @param content the JSON string to be added to the POST's body
     *
     * @throws RESTGeneralException if an error occurs adding the JSON content string to the Http POST object
     */
    @Override
    protected void addContentToHttpRequest(HttpPost httpRequest, String content) throws RESTGeneralException
    {
        // Null content leaves the request without an entity rather than sending an empty body.
        if (content != null)
            httpRequest.setEntity(new StringEntity(content, this.getContentType()));
    }
}
