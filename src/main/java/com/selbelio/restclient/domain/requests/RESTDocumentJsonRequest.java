/*
 * Joins the document request and JSON request contracts into one type.
 */
package com.selbelio.restclient.domain.requests;

public interface RESTDocumentJsonRequest extends RESTDocumentRequest, RESTJsonRequest {

}
