/*
 * PUT request whose body is a JSON array that leads with the id and the payload, followed by
 * optional reference, extra-options and property-filter entries. createHttpRequestObject uses the
 * base class URL unchanged, getContent assembles the array, addContentToHttpRequest attaches it
 * with the custom content type, and getContentMD hashes the same string. Set idJson and the JSON
 * before sending, because the Guava list builder rejects null elements.
 */
package com.selbelio.restclient.domain.requests.put;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTAdditionalOptionsRequest;
import com.selbelio.restclient.domain.requests.base.RESTJsonRequestImpl;
import com.selbelio.restclient.global.RESTConstants;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.JSONUtilities;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.util.Optional;

import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PUT request that carries the id inside a JSON array body rather than in the URL, using
 * RESTConstants.PUT_SELBELIO_JSON_CONTENT_TYPE.
 */
public class RESTPutJsonRequest  extends RESTJsonRequestImpl<HttpPut> implements RESTPutRequest, RESTAdditionalOptionsRequest
{
  private static final Logger logger = LoggerFactory.getLogger(RESTPutJsonRequest.class);


  // ----------------------------------------------------------------------
  // definition

  private String idJson;

  /**
   * Uses the project's own PUT content type rather than plain application/json, and
   * addContentToHttpRequest labels the entity with it.
   */
  public RESTPutJsonRequest()
  {
    super(HttpMethod.PUT, RESTConstants.PUT_SELBELIO_JSON_CONTENT_TYPE );
  }

  public RESTPutJsonRequest(String apiFunction)
  {
    this();
    setApiFunction(apiFunction);
  }


  @Override
  public String getIdJson()
  {
    return idJson;
  }


  @Override
  public void setIdJson(String idJson)
  {
    this.idJson = idJson;
  }


  @Override
  public String[] getPropertyFilterList()
  {
    return super.getPropertyFilterList();
  }


  @Override
  public void setPropertyFilterList(String[] propertyFilterList)
  {
    super.setPropertyFilterList(propertyFilterList);
  }


  @Override
  public boolean isOptPropertyFilterListInBody()
  {
    return super.isOptPropertyFilterListInBody();
  }


  /**
   * When false, the filter list is never written into the body array, even if one is set.
   */
  @Override
  public void setOptPropertyFilterListInBody(boolean optPropertyFilterListInBody)
  {
    super.setOptPropertyFilterListInBody(optPropertyFilterListInBody);
  }


  @Override
  public Optional<String> getAdditionalOptionsJson()
  {
    return  super.getAdditionalOptionsJson();
  }


  @Override
  public void setAdditionalOptionsJson(String optionJson)
  {
    super.setAdditionalOptionsJson(optionJson);
  }


  /**
   * No id segment is added here; the id travels only inside the array body.
   */
  @Override
  protected HttpPut createHttpRequestObject(RESTSession session) throws RESTGeneralException
  {
    return new HttpPut(getFullURL(session));
  }

  /**
   * Builds the body in a fixed order because the receiver reads entries by position, so reordering
   * the add calls changes their meaning.
   */
  @Override
  protected String getContent(RESTSession session) throws RESTGeneralException, RESTSerializationException
  {
    //build array
    ImmutableList.Builder<String> builder = ImmutableList.builder();

    // 0 - idJson
    // 1 - json
    // 2 - refJson, optional  OR  empty-string if optional properties required
    // 3 - additionalOptionsJson, optional
    // 4 - propertyFilterList, optional

    builder.add(idJson);
    // A null from getJson() or a null idJson makes ImmutableList.Builder throw
    // NullPointerException, so the body can't be built without both.
    builder.add(getJson());

    // The trailing entries are added only if a reference, extra options or a filter list exists;
    // otherwise the array stays at two elements.
    if (getRefJson().isPresent() || getAdditionalOptionsJson().isPresent() || getPropertyFilterList() != null)
    {
      //add reference object
      Optional<String> refJson = getRefJson();
      // With no reference, the JSON empty-string literal "\"\"" holds index 2 so later entries
      // keep their positions; for example, options with no ref give [id, json, "", options].
      if (refJson.isPresent())
        builder.add(refJson.get());
      else
        builder.add("\"\"");

      // add custom configuration parameters
      getAdditionalOptionsJson().ifPresent(builder::add);

      // optional property-filter
      if ((isOptPropertyFilterListInBody()) && (getPropertyFilterList() != null))
        builder.add(serializePropertyFilterList(getPropertyFilterList()));

    }


    // create array to generate JSON
    return JSONUtilities.createJSONArray(builder.build());
  }

  /**
   * Hashes the assembled array string, the exact bytes that are sent, in the content type's
   * charset, and returns the digest as hex.
   */
  @Override
  protected String getContentMD(RESTSession session, String content)
  {
    return RESTUtilities.convertToHexString(RESTUtilities.calculateMD(content, getContentType().getCharset()));
  }

  /**
   * The entity carries the custom content type, so the server sees that type, not
   * application/json.
   */
  @Override
  protected void addContentToHttpRequest(HttpPut httpRequest, String content) throws RESTGeneralException
  {
    if (content != null)
    {
      httpRequest.setEntity(new StringEntity(content, getContentType()));
    }

  }

  /**
   * idJson is added to toString only when debug logging is enabled.
   */
  @Override
  protected MoreObjects.ToStringHelper toStringHelper()
  {
    if (logger.isDebugEnabled())
      return super.toStringHelper()
          .add("idJson", idJson);
    else
      return super.toStringHelper();

  }


}
