/*
 * Holds the settings shared by every REST request (API function, fixed HTTP method and content
 * type, expand flag, property filter list and optional extra options JSON) and turns them into
 * headers. generateHttpRequest is the first stage that subclasses call through super: it has the
 * subclass create the request object, then adds date, session ID, request counter and expand
 * headers, plus at most one of the two property-filter headers. Subclasses then add the body and
 * call createAuthenticationHeader, which signs method, timestamp, context URL, counter, content
 * digest and content type with the session secret. getContextURL supplies the URL that goes into
 * that signature.
 */
package com.selbelio.restclient.domain.requests.base;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTRequest;
import com.selbelio.restclient.global.RESTConstants;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;
import com.selbelio.restclient.global.utilities.LogUtilities;
import com.selbelio.restclient.global.utilities.RESTSignatureBuilder;
import com.selbelio.restclient.global.utilities.RESTUtilities;

import java.util.Date;
import java.util.Optional;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Programmschnittstelle für Request
 */
public abstract class RESTRequestImpl<HTTP_REQUEST extends HttpUriRequest>
	implements RESTRequest
	{
	/** Logger */
	private static final Logger logger=LoggerFactory.getLogger(RESTRequestImpl.class);

	/** Log Prefix */
	private static final String LOG_PREFIX=LogUtilities.createLogPrefix(RESTRequestImpl.class);

	/** Liefert die gewuenschte REST API-Funktion (z.B. order) */
	private String apiFunction;

	/** HTTP-Request (GET, POST, PATCH, PUT, DELETE) */
	private final HttpMethod httpMethod;

	/** ContentType des Eingangs */
	private final ContentType contentType;

	/** optPropertyFilterListInBody */
	private boolean optPropertyFilterListInBody=false;

	/** propertyFilterList */
	private String[] propertyFilterList=null;

	/** optExpand */
	private boolean optExpand=false;

	/** Data: JSON (optional) */
	private Optional<String> additionalOptionsJson=Optional.empty();

	/**
	 * HTTP Request
	 * 
	 */
	protected RESTRequestImpl(HttpMethod httpMethod,ContentType contentType){
		// Method and content type are final and set only here; the API function is set later
		// through its setter and must be set before the URL methods run.
		super();
		this.httpMethod=httpMethod;
		this.contentType=contentType;
		}

	@Override
	public String getApiFunction(){
		return this.apiFunction;
		}

	@Override
	public void setApiFunction(String apiFunction){
		this.apiFunction=apiFunction;
		}

	@Override
	public HttpMethod getHttpMethod(){
		return this.httpMethod;
		}

	@Override
	public ContentType getContentType(){
		return this.contentType;
		}

	protected String[] getPropertyFilterList(){
		return this.propertyFilterList;
		}

	protected void setPropertyFilterList(String[] propertyFilterList){
		this.propertyFilterList=propertyFilterList;
		}

	protected boolean isOptPropertyFilterListInBody(){
		return this.optPropertyFilterListInBody;
		}

	protected void setOptPropertyFilterListInBody(boolean optPropertyFilterListInBody){
		this.optPropertyFilterListInBody=optPropertyFilterListInBody;
		}

	@Override
	public boolean isOptExpand(){
		return this.optExpand;
		}

	@Override
	public void setOptExpand(boolean optExpand){
		this.optExpand=optExpand;
		}

	protected Optional<String> getAdditionalOptionsJson(){
		return this.additionalOptionsJson;
		}

	protected void setAdditionalOptionsJson(String optionParamJson){
		this.additionalOptionsJson=Optional.ofNullable(optionParamJson);
		}

	/**
	 * Every request gets the date, session ID, counter and expand headers; the filter headers
	 * depend on the two filter fields, as traced at the helper methods below.
	 */
	@Override
	public HTTP_REQUEST generateHttpRequest(RESTSession session,Date timeStamp)
	throws RESTGeneralException,RESTSerializationException{

		// A missing session or timestamp fails here with NullPointerException, before the subclass
		// creates any request object.
		Preconditions.checkNotNull(session,"session");
		Preconditions.checkNotNull(timeStamp,"timeStamp");

		// HTTP Request erstellen (zusaetzliche Header koennen angehangen werden)
		HTTP_REQUEST httpRequest=createHttpRequestObject(session);

		// DateHeader hinzufuegen
		httpRequest.addHeader(createDateHeader(timeStamp));

		// SessionID hinzufuegen
		httpRequest.addHeader(createSessionHeader(session));

		// RequestCounter hinzufuegen
		httpRequest.addHeader(createRequestCounterHeader(session));
		
		// Option: expand
		httpRequest.addHeader(createOptExpandHeader());

		// Option: optPropertyFilterListInPostData
		createOptionalOptPropertyFilterListInPostDataHeader().ifPresent(httpRequest::addHeader);

		// Option: PropertyFilterList
		createOptionalPropertyFilterListHeader().ifPresent(httpRequest::addHeader);

		return httpRequest;
		}

	/**
	 * HTTP Request Objekt erstellen (zusaetzliche Header koennen angehangen werden)
	 * 
	 */
	protected abstract HTTP_REQUEST createHttpRequestObject(RESTSession session)
	throws RESTGeneralException;

	@Override
	public final String toString(){
		return toStringHelper().toString();
		}

	/**
	 * Subclasses extend this helper instead of toString, which is final and always prints through
	 * it.
	 */
	protected MoreObjects.ToStringHelper toStringHelper(){
		return MoreObjects.toStringHelper(this)
				.add("apiFunction",this.apiFunction)
				.add("httpMethod",this.httpMethod)
				.add("contentType",this.contentType)
				.add("optPropertyFilterListInBody",this.optPropertyFilterListInBody)
				.add("propertyFilterList",this.propertyFilterList)
				.add("optExpand",this.optExpand)
				.add("additionalOptionsJson",this.additionalOptionsJson)
				;
		}

	/**
	 * Authentication Header erstellen: HMAC ueber die Signatur aus httpMethod, timestamp, Context URL,
	 * RequestCounter, contentMD und contentType, mit dem Session Secret.
	 */
	protected BasicHeader createAuthenticationHeader(RESTSession session,String contentMD,String contentType,Date timestamp,String restContextUrl)
	throws RESTGeneralException{

		// Authentication Header erstellen
		RESTSignatureBuilder sigBuilder=new RESTSignatureBuilder()
				.setRequestMethod(this.httpMethod)
				.setTimestampMS(String.valueOf(timestamp.getTime()))
				.setRequestURL(restContextUrl)
				.setRequestCounter(session.getRequestCounter())
				.setMdContent(contentMD)
				.setContentType(contentType);

		// The timestamp is signed as epoch milliseconds, the same value the date header carries,
		// so both sides compute the signature from identical numbers.
		String requestSignature=sigBuilder.build();
		logger.trace("{}Request Signature: [\n{}\n]",LOG_PREFIX,requestSignature);

		// The header value is username:hmac, e.g. with user U and HMAC H it reads U:H.
		String authHMAC=session.getCredentials().getUsername()+":"
				+RESTUtilities.calculateHMAC(requestSignature,session.getSessionSecret());
		logger.trace("{}Request Signature HMAC [{}]",LOG_PREFIX,authHMAC);

		return new BasicHeader(RESTConstants.HEADER_REQUEST_AUTHORIZATION,authHMAC);
		}

	/**
	 * reqDateTime: Datum
	 */
	protected BasicHeader createDateHeader(Date date){
		// Sends the timestamp as epoch milliseconds, not as a formatted HTTP date.
		return new BasicHeader(RESTConstants.HEADER_DATE,String.valueOf(date.getTime()));
		}

	/**
	 * sessionID: SessionID
	 */
	protected BasicHeader createSessionHeader(RESTSession session){
		return new BasicHeader(RESTConstants.HEADER_SESSION_ID,session.getSessionID());
		}

	/**
	 * requestCounter: RequestCounter
	 */
	protected BasicHeader createRequestCounterHeader(RESTSession session){
		// The counter read here is the same value that goes into the signature, as long as the
		// session does not change it between the two calls.
		return new BasicHeader(RESTConstants.HEADER_REQUEST_COUNTER,String.valueOf(session.getRequestCounter()));
		}

	/**
	 * expand=Expand
	 */
	protected BasicHeader createOptExpandHeader(){
		return new BasicHeader(RESTConstants.HEADER_REQUEST_EXPAND,String.valueOf(this.optExpand));
		}

	/**
	 * optPropertyFilterListInPostData=optPropertyFilterListInBody
	 */
	protected Optional<BasicHeader> createOptionalOptPropertyFilterListInPostDataHeader(){
		// Only when the list is to travel in the body and a list is set; with a null list neither
		// filter header is added.
		if(this.optPropertyFilterListInBody&&(this.propertyFilterList!=null))
			return Optional.of(new BasicHeader(RESTConstants.HEADER_REQUEST_OPT_PROPERTY_FILTER_LIST_IN_POST_DATA,String.valueOf(this.optPropertyFilterListInBody)));
		else
			return Optional.empty();
		}

	/**
	 * propertyFilterList=getPropertyFilterList()
	 */
	protected Optional<BasicHeader> createOptionalPropertyFilterListHeader()
	throws RESTSerializationException{
		// The reverse case of the header above, so at most one of the two is sent: with the
		// in-body flag false and the list {"id","name"} the header value is the JSON array
		// ["id","name"].
		if(!this.optPropertyFilterListInBody&&(this.propertyFilterList!=null))
			return Optional.of(new BasicHeader(RESTConstants.HEADER_REQUEST_PROPERTY_FILTER_LIST,serializePropertyFilterList(this.propertyFilterList)));
		else
			return Optional.empty();
		}

	/**
	 * RelativeContext URL (API URL + API-Funktion).
	 */
	protected String getContextURL(RESTSession session)
	throws RESTGeneralException{

		// ContextUrl Erzeugen
		try{
			// Concatenates API URL and function, e.g. /api/v1/ and order give /api/v1/order; this
			// relative URL, not the full one, is what the signature uses.
			return String.format("%s%s",
			session.getServerSettings().getApiUrl(),
			getApiFunction());
			}
		catch(Exception e1){
			// Any exception while reading the settings is turned into RESTGeneralException with a
			// fixed message.
			throw new RESTGeneralException(LOG_PREFIX+"CONTEXT_URL not created.");
			}

		}

	/**
	 * Full URL (Server URL + API URL + API-Funktion).
	 */
	protected String getFullURL(RESTSession session)
	throws RESTGeneralException{

		// FullUrl erzeugen
		try{
			// Prepends the server URL to the context URL, e.g. a server URL, then /api/v1/ and
			// order.
			return String.format("%s%s%s",
			session.getServerSettings().getServerUrl(),
			session.getServerSettings().getApiUrl(),
			getApiFunction());
			}
		catch(Exception e1){
			throw new RESTGeneralException(LOG_PREFIX+"FULL_URL not created.");
			}
		}

	/**
	 * PropertyFilterList als JSON-Array
	 */
	protected static String serializePropertyFilterList(String[] propertyFilterList)
	throws RESTSerializationException{

		// A null list gives a null result instead of the JSON text null.
		if(propertyFilterList==null)
			return null;

		// Parse PropertyFilterList as JSON Array
		ObjectMapper objectMapper=new ObjectMapper();
		try{
			// Jackson writes a String array as a JSON array of strings.
			return objectMapper.writeValueAsString(propertyFilterList);
			}
		catch(JsonProcessingException e1){
			throw new RESTSerializationException(LOG_PREFIX+"PropertyFilterList konnte nicht erfolgreich geparsed werden");
			}
		}

	}
