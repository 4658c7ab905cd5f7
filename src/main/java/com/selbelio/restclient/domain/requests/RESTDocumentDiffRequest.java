/*
 * Joins the document request and diff request contracts into one type.
 */
package com.selbelio.restclient.domain.requests;

public interface RESTDocumentDiffRequest extends RESTDocumentRequest, RESTDiffRequest {

}
