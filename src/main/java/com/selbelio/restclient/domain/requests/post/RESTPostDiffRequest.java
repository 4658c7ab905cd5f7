package com.selbelio.restclient.domain.requests.post;

import com.google.common.collect.ImmutableList;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTDiffRequestImpl;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.JSONUtilities;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.util.List;
import java.util.Optional;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * POST request whose body is a JSON array built from an object ID JSON, a diff JSON, a message
 * type ID and a reference diff JSON. The content type is always application/json.
 */
public class RESTPostDiffRequest extends RESTDiffRequestImpl<HttpPost> implements RESTPostRequest
{
    /**
     * Creates a blank request that formats the JSON content in the "application/json" format.
     */
    public RESTPostDiffRequest()
    {
        // Every other constructor reaches this one or the matching base constructor, so all of
        // them send POST with application/json.
        super(HttpMethod.POST, ContentType.APPLICATION_JSON);
    }

    /**
     * Creates a blank request with the specified API function that formats the JSON content in the "application/json" format.
     *
     * @param apiFunction URL string specifying the API's function to be called
     */
    public RESTPostDiffRequest(String apiFunction)
    {
        // Chains to the blank constructor first so the method and content type are set before the
        // API function is applied.
        this();

        setApiFunction(apiFunction);
    }

    /**
     * Creates a new request with the specified JSON object for both diffs and the reference diff and uses the "application/json"
     * content format.
     *
     * @param idJson JSON string containing the object ID
     * @param newJson JSON string containing the new JSON to diff
     * @param refJson JSON string containing the old JSON to diff
     *
     * @throws RESTSerializationException thrown if a Serialization error occurs creating the objIDJSON
     */
    public RESTPostDiffRequest(String idJson, String newJson, String refJson) throws RESTSerializationException
    {
        super(HttpMethod.POST, ContentType.APPLICATION_JSON, idJson, newJson, refJson);
    }

    /**
     * Creates a new request with the specified JSON object for both diffs and the reference diff and uses the "application/json"
     * content format.
     *
     * @param apiFunction URL string specifying the API's function to be called
     * @param idJson JSON string containing the object ID
     * @param newJson JSON string containing the new JSON to diff
     * @param refJson JSON string containing the old JSON to diff
     *
     * @throws RESTSerializationException thrown if a Serialization error occurs creating the objIDJSON
     */
    public RESTPostDiffRequest(String apiFunction, String idJson, String newJson, String refJson) throws RESTSerializationException
    {
        // The diff JSON is set by the base constructor before the API function is applied. A
        // RESTSerializationException from that step means the API function is never set.
        this(idJson, newJson, refJson);

        setApiFunction(apiFunction);
    }

    /**
     * Creates a new request with the specified JSON object for both diffs and the reference diff, using the specified list of
     * properties, and uses the "application/json" content format.
     *
     * @param idJson JSON string containing the object ID
     * @param newJson JSON string containing the new JSON to diff
     * @param refJson JSON string containing the old JSON to diff
     * @param propertyList list of properties that will also need to be included in future revision JSON content
     *
     * @throws RESTSerializationException thrown if a Serialization error occurs creating the objIDJSON
     */
    public RESTPostDiffRequest(String idJson, String newJson, String refJson, List<String> propertyList)
            throws RESTSerializationException
    {
        super(HttpMethod.POST, ContentType.APPLICATION_JSON, idJson, newJson, refJson, propertyList);
    }

    /**
     * Creates a new request with the specified JSON object for both diffs and the reference diff, using the specified list of
     * properties, and uses the "application/json" content format.
     *
     * @param apiFunction URL string specifying the API's function to be called
     * @param idJson JSON string containing the object ID
     * @param newJson JSON string containing the new JSON to diff
     * @param refJson JSON string containing the old JSON to diff
     * @param propertyList list of properties that will also need to be included in future revision JSON content
     *
     * @throws RESTSerializationException thrown if a Serialization error occurs creating the objIDJSON
     */
    public RESTPostDiffRequest(String apiFunction, String idJson, String newJson, String refJson, List<String> propertyList)
            throws RESTSerializationException
    {
        // Same order as the four-argument form: the base class handles the JSON and property list
        // first, then the API function is set.
        this(idJson, newJson, refJson, propertyList);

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
        // Re-declared only to expose the base behaviour through RESTPostRequest. It adds no logic
        // of its own.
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
        // The URL is resolved from the session on each call, so one request object can be sent
        // through different sessions.
        return new HttpPost(getFullURL(session));
    }

    /**
     * Creates the JSON string to include in a request's body from the object ID JSON, the new JSON diff, the message type, and the
     * reference JSON diff.
     *
     * @param session a REST API session object
     *
     * @return the JSON content to be added to the Http Request
     *
     * @throws RESTGeneralException if an error occurs creating the JSON array string
     * @throws RESTSerializationException if an error occurs creating the property filter list JSON string
     */
    @Override
    protected String getContent(RESTSession session) throws RESTGeneralException, RESTSerializationException
    {
        ImmutableList.Builder<String> builder = ImmutableList.builder();

        // fixed order: object ID JSON, diff JSON, type ID, reference diff JSON
        builder.add(getIdJson());
        builder.add(getDiffJson());
        // The type ID goes in as its decimal string, so type ID 3 is added as "3".
        builder.add(Integer.toString(getType().getTypeID()));
        builder.add(getRefDiffJson());

        // The options JSON, when present, always comes right after the fixed four entries. With
        // options and an in-body filter list the array has 6 entries; with neither it has 4.
        getAdditionalOptionsJson().ifPresent(builder::add);

        // The flag alone is not enough. With the flag on and no filter list set, nothing is
        // appended.
        if (isOptPropertyFilterListInBody() && (getPropertyFilterList() != null))
        {
            builder.add(serializePropertyFilterList(getPropertyFilterList()));
        }

        // The array is built from the immutable list, so the entry order above is the order sent.
        return JSONUtilities.createJSONArray(builder.build());
    }

    /**
     * Calculates a message digest of the content and returns the hex string representation of that hash.
     *
     * @param session a REST API session object
     * @param content the content to hash
     *
     * @return a string representing the hash of the content
     *
     * @throws RESTGeneralException is thrown if an error occurs hashing the content data
     */
    @Override
    protected String getContentMD(RESTSession session, String content) throws RESTGeneralException
    {
        // Hashes with the content type's charset, UTF-8 for application/json. This matches the
        // bytes StringEntity sends with the same content type, so the digest agrees with the body.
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
            httpRequest.setEntity(new StringEntity(content, getContentType()));
    }
}
