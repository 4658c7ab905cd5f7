/*
 * Captures an HTTP response eagerly: the status code is mapped through HttpStatusCode and the
 * whole body is read into a String in the constructor. After that the getters only return stored
 * fields and do no I/O.
 */
package com.selbelio.restclient.domain.response.impl;

import com.google.common.base.Preconditions;
import com.selbelio.restclient.domain.HttpStatusCode;
import com.selbelio.restclient.domain.response.RESTResponse;
import com.selbelio.restclient.global.exception.RESTGeneralException;

import java.io.IOException;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;

public class RESTResponseImpl  implements RESTResponse
{

  private final HttpStatusCode statusCode;

  private final String entity;

  public RESTResponseImpl(HttpResponse httpResponse) throws RESTGeneralException
  {
    Preconditions.checkNotNull(httpResponse, "httpResponse");

    statusCode = HttpStatusCode.getHttpStatusCode(httpResponse.getCode());

    // Only classic (blocking) responses carry an entity here; any other HttpResponse type fails
    // this cast with ClassCastException.
    ClassicHttpResponse classicHttpResponse = (ClassicHttpResponse)httpResponse;

    if (classicHttpResponse.getEntity() != null)
    {
      try
      {
        // Reads and consumes the whole entity stream, so the body can't be read again from
        // httpResponse afterwards.
        entity = EntityUtils.toString(classicHttpResponse.getEntity());
      }
      catch (IOException | ParseException e)
      {
        // Read and parse failures are wrapped, so callers handle one checked exception type.
        throw new RESTGeneralException(e);
      }
    }
    else
      entity = "";
  }


  @Override
  public HttpStatusCode getStatusCode()
  {
    return statusCode;
  }

  @Override
  public String getEntity()
  {
    return entity;
  }
}
