/*
 * Exposes optional extra options JSON that a request can carry and replace.
 */
package com.selbelio.restclient.domain.requests;

import java.util.Optional;

public interface RESTAdditionalOptionsRequest {

	Optional<String> getAdditionalOptionsJson();
	
	void setAdditionalOptionsJson(String additionalOptionsJson);

}
