/*
 * PUT request that addresses one resource by putting its id in the URL as a final path segment and
 * sends the plain JSON from getJson() as an application/json body. createHttpRequestObject builds
 * the HttpPut from getFullURL, getContent supplies the body and addContentToHttpRequest attaches
 * it, and getContentMD hashes that same content. setIdJson must be called before the URL is built;
 * a null id is read as "", so the URL then ends in a bare "/".
 */
package com.selbelio.restclient.domain.requests.put;

import com.google.common.base.MoreObjects;
import com.google.common.net.UrlEscapers;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTJsonRFCRequestImpl;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RESTPutIdJsonRFCRequest  extends RESTJsonRFCRequestImpl<HttpPut> implements RESTPutRequest
{
  private static final Logger logger = LoggerFactory.getLogger(RESTPutIdJsonRFCRequest.class);

  /**
   * Id for the target resource, used only in the URL paths and in debug toString output, never in
   * the body.
   */
  private String idJson;

  public RESTPutIdJsonRFCRequest()
  {
    super(HttpMethod.PUT, ContentType.APPLICATION_JSON);
  }

  /**
   * this() runs first so the PUT method and JSON content type are set before the api function is
   * stored.
   */
  public RESTPutIdJsonRFCRequest(String apiFunction)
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
   * The URL is fixed when the object is created, so a later change to idJson does not reach a
   * request that already exists.
   */
  @Override
  protected HttpPut createHttpRequestObject(RESTSession session) throws RESTGeneralException
  {
    // http request
    return new HttpPut(getFullURL(session));
  }

  /**
   * The body is only the JSON payload; the id goes in the path, not in the body.
   */
  @Override
  protected String getContent(RESTSession session) throws RESTGeneralException, RESTSerializationException
  {
    return getJson();
  }

  /**
   * Appends the id raw, while getFullURL escapes it: for id "a b" this gives ".../a b" here and
   * ".../a%20b" in the full URL.
   */
  @Override
  protected String getContextURL(RESTSession session) throws RESTGeneralException
  {
    return super.getContextURL(session) + "/"
        + RESTUtilities.nvl(idJson, "");
  }

  @Override
  protected String getFullURL(RESTSession session) throws RESTGeneralException
  {
    return super.getFullURL(session)
        + "/" + UrlEscapers.urlPathSegmentEscaper().escape(RESTUtilities.nvl(idJson, ""));
  }

  /**
   * Hashes exactly the string that becomes the body, using the content type's charset (UTF-8 for
   * application/json), and returns the digest as hex text.
   */
  @Override
  protected String getContentMD(RESTSession session, String content)
  {
    return RESTUtilities.convertToHexString(RESTUtilities.calculateMD(content, getContentType().getCharset()));
  }

  /**
   * A null body leaves the HttpPut with no entity at all rather than an empty one.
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
   * idJson is added to the toString output only when debug logging is on, so normal log lines
   * leave the id out.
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
