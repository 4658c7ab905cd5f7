/*
 * Contract for the PUT request classes: an id string together with the property-filter-in-body
 * options.
 */
package com.selbelio.restclient.domain.requests.put;

import com.selbelio.restclient.domain.requests.RESTPropertyFilterInBodyRequest;
import com.selbelio.restclient.domain.requests.RESTRequest;

public interface RESTPutRequest extends RESTRequest, RESTPropertyFilterInBodyRequest
{

  public String getIdJson();

  public void setIdJson(String idJson);

}
