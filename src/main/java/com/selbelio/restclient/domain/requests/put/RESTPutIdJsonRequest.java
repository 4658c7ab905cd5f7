/*
 * PUT request built on RESTJsonRequestImpl that sends the id as an escaped last path segment and
 * the bare JSON from getJson() as an application/json body. createHttpRequestObject takes its URL
 * from getFullURL, then getContent and addContentToHttpRequest supply and attach the body, and
 * getContentMD hashes that same string. Set the id first, because a null id becomes "" and leaves
 * a trailing "/".
 */
package com.selbelio.restclient.domain.requests.put;

import com.google.common.base.MoreObjects;
import com.google.common.net.UrlEscapers;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.base.RESTJsonRequestImpl;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RESTPutIdJsonRequest extends RESTJsonRequestImpl<HttpPut> implements RESTPutRequest
{
  private static final Logger logger = LoggerFactory.getLogger(RESTPutIdJsonRequest.class);

  /**
   * Resource id; it appears only in the URL and in debug toString output.
   */
  private String idJson;


  public RESTPutIdJsonRequest()
  {
    super(HttpMethod.PUT, ContentType.APPLICATION_JSON);
  }

  /**
   * Calls the default constructor first so the method and content type exist before
   * setApiFunction.
   */
  public RESTPutIdJsonRequest(String apiFunction)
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
   * The escaped full URL is read once, here, so the id must already be set.
   */
  @Override
  protected HttpPut createHttpRequestObject(RESTSession session) throws RESTGeneralException
  {
    // http request
    return new HttpPut(getFullURL(session));
  }

  /**
   * Only the JSON document is sent; nothing about the id is repeated in the body.
   */
  @Override
  protected String getContent(RESTSession session) throws RESTGeneralException, RESTSerializationException
  {
    return getJson();
  }

  /**
   * Here the id stays unescaped, unlike getFullURL: "x/y" stays "x/y" here but becomes "x%2Fy" in
   * the full URL.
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
   * Computes the digest over the exact body string in the content type's charset and renders it as
   * hex.
   */
  @Override
  protected String getContentMD(RESTSession session, String content)
  {
    return RESTUtilities.convertToHexString(RESTUtilities.calculateMD(content, getContentType().getCharset()));
  }

  /**
   * With null content no entity is set, so the PUT goes out without a body.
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
   * The id shows up in toString only at debug log level.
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
