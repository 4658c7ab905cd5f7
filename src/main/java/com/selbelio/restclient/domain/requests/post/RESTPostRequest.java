package com.selbelio.restclient.domain.requests.post;

import com.selbelio.restclient.domain.requests.RESTAdditionalOptionsRequest;
import com.selbelio.restclient.domain.requests.RESTPropertyFilterInBodyRequest;
import com.selbelio.restclient.domain.requests.RESTRequest;

/**
 * Represents an HTTP POST compatible REST request object. POST requests have a body content field.
 */
public interface RESTPostRequest extends RESTRequest, RESTPropertyFilterInBodyRequest, RESTAdditionalOptionsRequest
{
}
