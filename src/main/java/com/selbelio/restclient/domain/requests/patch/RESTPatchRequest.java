/*
 * Marker type for PATCH requests: joins the base request contract with in-body property filter
 * support and declares nothing itself.
 */
package com.selbelio.restclient.domain.requests.patch;

import com.selbelio.restclient.domain.requests.RESTPropertyFilterInBodyRequest;
import com.selbelio.restclient.domain.requests.RESTRequest;

public interface RESTPatchRequest extends RESTRequest, RESTPropertyFilterInBodyRequest {
}
