/*
 * Describes a request that carries a document's raw bytes, file name, and JSON charset and content
 * type. It also holds document objects, a data source and a list of earlier versions, and gets
 * optional extra options JSON from its parent contract.
 */
package com.selbelio.restclient.domain.requests;

import com.selbelio.lwcapp.v2.core.domain.vita.DataDocument;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.hc.core5.http.ContentType;

public interface RESTDocumentRequest extends RESTRequest, RESTAdditionalOptionsRequest {

	Charset getJsonCharSet();

	void setJsonCharSet(Charset jsonCharSet);

	byte[] getDocumentData();

	void setDocumentData(byte[] documentData);

	String getFileName();

	void setFileName(String fileName);

	/**
	 * No getter is declared here, so callers can set the JSON part's content type but cannot read
	 * it back through this contract.
	 */
	void setJsonContentType(ContentType jsonContentType);

	DataDocument getDocument();

	void setDocument(DataDocument document);

	DataDocument getDataSource();

	void setDataSource(DataDocument dataSource);

	List<DataDocument> getPreviousVersionList();

	void setPreviousVersionList(List<DataDocument> previousVersionList);
}
