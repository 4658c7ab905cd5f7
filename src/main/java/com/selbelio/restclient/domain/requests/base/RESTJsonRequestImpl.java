package com.selbelio.restclient.domain.requests.base;

import com.google.common.base.MoreObjects;
import com.selbelio.restclient.domain.HttpMethod;
import com.selbelio.restclient.domain.RESTSession;
import com.selbelio.restclient.domain.requests.RESTJsonRequest;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.RESTSerializationException;

import java.util.Date;
import java.util.Optional;

import lombok.Getter;

import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.core5.http.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This specifies if the method is safe. A method is safe if it’s read-only i.e., the client does not request, and does not expect any change to the state of the application.
 * <ul>
 * <li>GET method: Read-only, Safe
 * <li>POST method: Not Read-only, Unsafe
 * <li>PUT method: Not Read-only, Unsafe
 * <li>PATCH method: Not Read-only, Unsafe
 * </ul>
 */
public abstract class RESTJsonRequestImpl<HTTP_REQUEST extends HttpUriRequest>
	extends RESTRequestImpl<HTTP_REQUEST>
	implements RESTJsonRequest
	{
	/** Logger */
	private static final Logger logger=LoggerFactory.getLogger(RESTJsonRequestImpl.class);

	/** ID: JSON */
	private String idJson=null;

	/** Body: JSON */
	private String json=null;
	
	/** referenz Path */
	@Getter private Optional<String> refJson=Optional.empty();

	/**
	 * The subclass supplies the content type. It may be null, in which case a null content type is
	 * signed rather than an error raised.
	 */
	protected RESTJsonRequestImpl(HttpMethod httpMethod,ContentType contextContentType){
		super(httpMethod,contextContentType);
		}

	@Override
	public String getIdJson(){
		return this.idJson;
		}

	@Override
	public void setIdJson(String idJson){
		this.idJson=idJson;
		}

	@Override
	public String getJson(){
		return this.json;
		}

	@Override
	public void setJson(String json){
		this.json=json;
		}
	
	/**
	 * A null argument leaves refJson empty instead of holding null.
	 */
	public void setRefJson(String refJson) {
		this.refJson=Optional.ofNullable(refJson);
	}

	@Override
	public HTTP_REQUEST generateHttpRequest(RESTSession session,Date timeStamp)
	throws RESTGeneralException,RESTSerializationException{

		// HTTP-Request
		HTTP_REQUEST httpRequest=super.generateHttpRequest(session,timeStamp);

		// Content erzeugen: z.B. JSON
		String content=getContent(session);

		// Authentication Header aus Content-MD, ContentType und Context URL erzeugen
		String contentMD=getContentMD(session,content);
		// The content is created before signing because its MD goes into the signature. The header
		// is added before the body is attached.
		String restContextUrl=getContextURL(session);
		httpRequest.addHeader(createAuthenticationHeader(session,contentMD,getContentType()!=null?getContentType().toString():null,timeStamp,
		restContextUrl));

		// HTTP Request befuellen
		addContentToHttpRequest(httpRequest,content);

		return httpRequest;
		}

	/**
	 * Content fuer den Body, (z.B. JSON Content)
	 * 
	 */
	protected abstract String getContent(RESTSession session)
	throws RESTGeneralException,RESTSerializationException;

	/**
	 * MD Content
	 * 
	 */
	protected abstract String getContentMD(RESTSession session,String content);

	/**
	 * Must send exactly this string, because its MD is already in the authorization header.
	 */
	protected abstract void addContentToHttpRequest(HTTP_REQUEST httpRequest,String content)
	throws RESTGeneralException;

	/**
	 * ID and JSON body are only included when debug logging is on, so request bodies stay out of
	 * other log output.
	 */
	@Override
	protected MoreObjects.ToStringHelper toStringHelper(){
		return (logger.isDebugEnabled())
				?super.toStringHelper().add("id",this.getIdJson()).add("json",this.getJson())
				:super.toStringHelper();
		}
	}
