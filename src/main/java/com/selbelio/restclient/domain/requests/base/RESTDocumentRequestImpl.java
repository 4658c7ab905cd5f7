/*
 * Builds a signed multipart/related HTTP request that carries a JSON part, a required document, an
 * optional data source and any previous versions. generateHttpRequest checks the document, lets
 * the base class create the request with its common headers, asks the subclass for the JSON, and
 * computes a digest for each binary part, storing it on that DataDocument. It then adds two
 * headers: the base authorization header, signed over the whole entity's content type with a null
 * content digest, and a multipart header holding one HMAC per part, built from the stored digests.
 * The subclass supplies the JSON and attaches the finished entity. The digests must be stored
 * before the multipart header is built.
 */
package com.selbelio.restclient.domain.requests.base;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selbelio.lwcapp.v2.core.domain.vita.DataDocument;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTDocumentRequest;
import com.selbelio.restclient.global.RESTConstants;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.LogUtilities;
import com.selbelio.restclient.global.utilities.RESTSignatureBuilder;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.Setter;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This specifies if the method is safe. A method is safe if it’s read-only i.e., the client does not request, and does not expect any
 * change to the state of the application.
 * <ul>
 * <li>GET method: Read-only, Safe
 * <li>POST method: Not Read-only, Unsafe
 * <li>PUT method: Not Read-only, Unsafe
 * <li>PATCH method: Not Read-only, Unsafe
 * </ul>
 */
public abstract class RESTDocumentRequestImpl<HTTP_REQUEST extends HttpUriRequest>
	extends RESTRequestImpl<HTTP_REQUEST>
	implements RESTDocumentRequest
	{
	/** Logger */
	private static final Logger logger=LoggerFactory.getLogger(RESTDocumentRequestImpl.class);

	/** Log Prefix */
	private static final String LOG_PREFIX=LogUtilities.createLogPrefix(RESTDocumentRequestImpl.class);

	/** Multipart Konstanten */
	private static final String MULTIPART_BOUNDARY="-------selbelio------boundary-----";

	/** Multipart Content Type (multipart/related) */
	private static final ContentType MULTIPART_CONTENT_TYPE=ContentType.create("multipart/related",StandardCharsets.UTF_8);
	
	/**
	 * Part names of the multipart body; the same strings are the keys of the multipart
	 * authorization header, so renaming one here changes both.
	 */
	private static final String MULTIPART_PART_JSON="json";
	private static final String MULTIPART_PART_DOCUMENT="document";
	private static final String MULTIPART_PART_DATA_SOURCE="datasource";

	/** Content Signatur beim Senden von Dokumenten */
	private static final String CONTENT_MD=null;

	/** JSON Zeichensatz */
	private Charset jsonCharSet=StandardCharsets.UTF_8;

	/** Content Type des JSON Parts (default application/json) */
	@Setter private ContentType jsonContentType=ContentType.APPLICATION_JSON;

	/** Byte Array mit den zu sendenen Daten */
	private byte[] documentData=null;

	/** Name der Datei */
	private String fileName="";

	/** Document */
	private DataDocument document;
	
	/** DataSource */
	private DataDocument dataSource;
	/** PreviousVersion List */
	private List<DataDocument> previousVersionList;

	/**
	 * The content type is fixed to multipart/related with UTF-8, so subclasses choose only the
	 * HTTP method.
	 */
	protected RESTDocumentRequestImpl(HttpMethod httpMethod){
		super(httpMethod,MULTIPART_CONTENT_TYPE);
		}

	@Override
	public Charset getJsonCharSet(){
		return this.jsonCharSet;
		}

	@Override
	public void setJsonCharSet(Charset jsonCharSet){
		this.jsonCharSet=jsonCharSet;
		}

	@Override
	public byte[] getDocumentData(){
		return this.documentData;
		}

	@Override
	public String getFileName(){
		return this.fileName;
		}

	@Override
	public Optional<String> getAdditionalOptionsJson(){
		return super.getAdditionalOptionsJson();
		}

	@Override
	public void setAdditionalOptionsJson(String optionJson){
		super.setAdditionalOptionsJson(optionJson);
		}

	@Override
	public DataDocument getDocument(){
		return this.document;
		}

	@Override
	public void setDocument(DataDocument document){
		this.document=document;
		}

	@Override
	public DataDocument getDataSource(){
		return this.dataSource;
		}

	@Override
	public void setDataSource(DataDocument dataSource){
		this.dataSource=dataSource;
		}

	/**
	 * Creating the list on first access lets callers add versions to the returned list directly; a
	 * null passed to the setter is replaced by a new empty list on the next get.
	 */
	@Override
	public List<DataDocument> getPreviousVersionList(){
		// Liste bei Bedarf anlegen
		if(this.previousVersionList==null)
			this.previousVersionList=new ArrayList<>();
		return this.previousVersionList;
		}

	@Override
	public void setPreviousVersionList(List<DataDocument> previousVersionList){
		this.previousVersionList=previousVersionList;
		}

	/**
	 * Order matters here: each part digest is written onto its DataDocument while the entity is
	 * built, and createAuthenticationMultipartHeader later reads those stored digests, so the
	 * multipart header must be created after the parts are added.
	 */
	@Override
	public HTTP_REQUEST generateHttpRequest(RESTSession session,Date timeStamp)
	throws RESTGeneralException,RESTSerializationException{

		// CharSet
		Preconditions.checkNotNull(this.jsonCharSet,"jsonCharSet ist null");
		
		// Document
		Preconditions.checkNotNull(this.document,"document ist null");
		// These checks throw Guava's NullPointerException or IllegalArgumentException before any
		// header is built: the document needs data and a filename that is not blank.
		Preconditions.checkNotNull(this.document.getData(),"document ist null");
		Preconditions.checkNotNull(this.document.getFilename(),"fileName ist null");
		Preconditions.checkArgument(!RESTUtilities.isBlank(this.document.getFilename()),"fileName ist leer.");

		// HTTP Request
		HTTP_REQUEST httpRequest=super.generateHttpRequest(session,timeStamp);

		// This check runs after the base headers are created; a document without a content type
		// ends the build with RESTGeneralException, because that content type is used both for the
		// document part and for its signature.
		if(this.document.getContentType()==null)
			throw new RESTGeneralException(LOG_PREFIX+"Es konnte kein mimeType anhand des Dateinamens ermittelt werden.");
		
		// Multipart JSON
		String json=getJsonContent();
		// MD-Content erzeugen
		String mdJSONContent=RESTUtilities.convertToHexString(RESTUtilities.calculateMD(json,this.jsonCharSet));
		// The JSON MD above is computed with jsonCharSet, and the JSON part below is encoded with
		// the same charset. Changing one without the other makes the signed bytes differ from the
		// sent bytes.
		MultipartEntityBuilder builder=MultipartEntityBuilder.create();
		// The boundary is fixed, so the entity's content type string, which is signed in the
		// authentication header below, is the same for every request.
		builder.setCharset(this.jsonCharSet);
		builder.setContentType(MULTIPART_CONTENT_TYPE);
		builder.setMode(HttpMultipartMode.EXTENDED);
		builder.setBoundary(MULTIPART_BOUNDARY);
		
		// jsonContentType, with jsonCharSet as its charset, is used here and again in the JSON part
		// signature. The setters change both.
		ContentType partJsonContentType=this.jsonContentType.withCharset(this.jsonCharSet);
		builder.addTextBody(MULTIPART_PART_JSON,json,partJsonContentType);
		
		// Document
		if(this.document!=null) {
			// The digest is taken over the raw document bytes, hex-encoded, and stored on the
			// caller's DataDocument, where the multipart header reads it back.
			this.document.setMdContent(RESTUtilities.convertToHexString(RESTUtilities.calculateMD(this.document.getData())));
			builder.addBinaryBody(MULTIPART_PART_DOCUMENT,this.document.getData(),this.document.getContentType(),
					this.document.getFilename());
		}
		
		// DataSource
		if(this.dataSource!=null) {
			// The data source is optional; when present it needs data and a non-null content type,
			// since the multipart header calls toString on that content type.
			this.dataSource.setMdContent(RESTUtilities.convertToHexString(RESTUtilities.calculateMD(this.dataSource.getData())));
			builder.addBinaryBody(MULTIPART_PART_DATA_SOURCE,this.dataSource.getData(),this.dataSource.getContentType(),
					this.dataSource.getFilename());
		}
		
		// Previous Version List
		if(this.previousVersionList!=null && !this.previousVersionList.isEmpty()) {
			// Each previous version becomes a part named by its version name, and that same name
			// keys its HMAC in the multipart header.
			for(DataDocument pVersion:this.previousVersionList) {
				pVersion.setMdContent(RESTUtilities.convertToHexString(RESTUtilities.calculateMD(pVersion.getData())));
				builder.addBinaryBody(pVersion.getVersionName(),pVersion.getData(),pVersion.getContentType(),
						pVersion.getFilename());
			}
		}
		
		// HttpEntity aufbauen
		HttpEntity httpEntity=builder.build();

		// Context URL
		String restContextUrl=getContextURL(session);
		// Authentication Header erstellen
		httpRequest.addHeader(createAuthenticationHeader(session,CONTENT_MD,httpEntity.getContentType(),timeStamp,restContextUrl));

		// Multipart-JSON Authentication Header erstellen
		httpRequest.addHeader(createAuthenticationMultipartHeader(session,timeStamp,restContextUrl,mdJSONContent,partJsonContentType));

		// HTTP Request befuellen
		addContentToHttpRequest(httpRequest,httpEntity);

		return httpRequest;
		}

	/**
	 * JSON Content
	 * 
	 */
	protected abstract String getJsonContent()
	throws RESTSerializationException;

	/**
	 * JSON Content Type
	 * 
	 */
	protected abstract String getJsonContentType()
	throws RESTSerializationException;

	/**
	 * Called last, after both authorization headers are on the request; the subclass attaches the
	 * built entity here.
	 */
	protected abstract void addContentToHttpRequest(HTTP_REQUEST httpRequest,HttpEntity httpEntity)
	throws RESTGeneralException;

	/**
	 * Byte arrays are shown only by length, e.g. a 2048-byte array prints as <2048 bytes>.
	 */
	@Override
	protected MoreObjects.ToStringHelper toStringHelper(){
		return super.toStringHelper()
				.add("jsonCharSet",this.jsonCharSet)
				.add("fileName",this.fileName)
				.add("documentData",this.documentData==null?"null":"<"+this.documentData.length+" bytes>")
				.add("fileName2",this.fileName)
				.add("documentData2",this.documentData==null?"null":"<"+this.documentData.length+" bytes>")
				;
		}

	/**
	 * Header mit den HMACs der einzelnen Multipart-Teile erstellen.
	 */
	private BasicHeader createAuthenticationMultipartHeader(RESTSession session,Date timeStamp,
	String restContextUrl,String mdJSONContent,ContentType jsonContentType)
	throws RESTGeneralException{

		// Header erstellen:
		RESTSignatureBuilder sigBuilder=new RESTSignatureBuilder()
				.setRequestMethod(getHttpMethod())
				.setTimestampMS(String.valueOf(timeStamp.getTime()))
				.setRequestURL(restContextUrl)
				.setRequestCounter(session.getRequestCounter());

		// JSON Signatur

		String jsonSignature=sigBuilder.setMdContent(mdJSONContent)
				.setContentType(jsonContentType.toString())
				.build();
		// The builder keeps method, timestamp, URL and counter from above; each part then sets
		// only its digest and content type before build, so the part signatures differ only in
		// those two fields.
		logger.trace("{}JSON Part Signature: [\n{}]",LOG_PREFIX,jsonSignature);

		// Document Signatur
		String docSignature=sigBuilder.setMdContent(this.document.getMdContent())
				.setContentType(this.document.getContentType().toString())
				.build();
		logger.trace("{}Document Part Signature: [\n{}]",LOG_PREFIX,docSignature);
		
		// JSON HMAC
		String jsonHMAC=session.getCredentials().getUsername()+":"
				+RESTUtilities.calculateHMAC(jsonSignature,session.getSessionSecret());
		// Each HMAC value has the form username:hmac, keyed with the session secret.
		logger.trace("{}JSON Part HMAC: [{}]",LOG_PREFIX,jsonHMAC);
		
		// Document HMAC
		String docHMAC=createPartHMAC(session,docSignature);
		logger.trace("{}Document Part HMAC: [{}]",LOG_PREFIX,docHMAC);
		
		// json=hmac;document=hmac;...
		String multiPartHmac=MULTIPART_PART_JSON+"="+jsonHMAC+";"+MULTIPART_PART_DOCUMENT+"="+docHMAC;
		
		// DataSource
		if(dataSource!=null) {
			// Signature and HMAC for the data source are added only when it is set, so the header
			// lists parts in the same order as the body: json, document, datasource, then previous
			// versions.
			String dataSourceSignatur=createPartSignature(sigBuilder,dataSource.getMdContent(),dataSource.getContentType());
			String dataSourceHMAC=createPartHMAC(session,dataSourceSignatur);
			multiPartHmac=multiPartHmac.concat(";"+MULTIPART_PART_DATA_SOURCE+"="+dataSourceHMAC);
		}
		
		// Previous Version List
		if(previousVersionList!=null && !previousVersionList.isEmpty()) {
			for(DataDocument pVersion:previousVersionList) {
				String pVersionSignatur=createPartSignature(sigBuilder,pVersion.getMdContent(),pVersion.getContentType());
				String pVersionHMAC=createPartHMAC(session,pVersionSignatur);
				multiPartHmac=multiPartHmac.concat(";"+pVersion.getVersionName()+"="+pVersionHMAC);
			}
		}
		
		// With a data source and one previous version named v1 the value reads
		// json=U:H1;document=U:H2;datasource=U:H3;v1=U:H4, where U is the username and H1 to H4
		// are the part HMACs.
		return new BasicHeader(RESTConstants.HEADER_AUTHORIZATION_MULTIPART,multiPartHmac);
	}
	
	/**
	 * Reuses the caller's builder, overwriting its digest and content type; the content type must
	 * not be null.
	 */
	private String createPartSignature(RESTSignatureBuilder sigBuilder,String mdContent,ContentType contentType) {
		return sigBuilder.setMdContent(mdContent)
				.setContentType(contentType.toString())
				.build();
	}
	
	private String createPartHMAC(RESTSession session,String signature)
	throws RESTGeneralException {
		return session.getCredentials().getUsername()+":"
				+RESTUtilities.calculateHMAC(signature,session.getSessionSecret());
	}
	}
