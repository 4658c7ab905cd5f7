/*
 * Marker type for delete requests; declares nothing beyond RESTRequest.
 */
package com.selbelio.restclient.domain.requests.delete;

import com.selbelio.restclient.domain.requests.RESTRequest;

public interface RESTDeleteRequest extends RESTRequest {
}
