/*
 * Read-only view of an HTTP result: its status code and its body text.
 */
package com.selbelio.restclient.domain.response;

import com.selbelio.restclient.domain.HttpStatusCode;

public interface RESTResponse
{

  HttpStatusCode getStatusCode();

  String getEntity();
}
