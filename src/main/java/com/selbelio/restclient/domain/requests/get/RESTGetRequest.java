/*
 * Marker type for GET requests: joins the base request contract with property filtering and
 * declares nothing itself.
 */
package com.selbelio.restclient.domain.requests.get;

import com.selbelio.restclient.domain.requests.RESTPropertyFilterRequest;
import com.selbelio.restclient.domain.requests.RESTRequest;

public interface RESTGetRequest extends RESTRequest, RESTPropertyFilterRequest {
}
