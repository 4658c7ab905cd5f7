/*
 * Assembles the newline-separated text to be signed, from request fields set through the
 * constructor or the chaining setters. The method always comes first. Every other part is included
 * only when present, so absent fields shift later parts up rather than leaving empty lines.
 */
package com.selbelio.restclient.global.utilities;

import com.selbelio.restclient.domain.HttpMethod;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class RESTSignatureBuilder {

    /**
     * Appended by its string form, so an unset method writes "null".
     */
    private HttpMethod requestMethod;
    private String mdContent;
    private String contentType;
    private String timestampMS;
    private String requestURL;
    private Integer requestCounter;

    public RESTSignatureBuilder(
            HttpMethod requestMethod,
            String mdContent,
            String contentType,
            String timestampMS,
            String requestURL,
            Integer requestCounter) {

        this.requestMethod = requestMethod;
        this.mdContent = mdContent;
        this.contentType = contentType;
        this.timestampMS = timestampMS;
        this.requestURL = requestURL;
        this.requestCounter = requestCounter;
    }

    public RESTSignatureBuilder setRequestMethod(HttpMethod requestMethod){
        this.requestMethod = requestMethod;
        return this;
    }

    public RESTSignatureBuilder setMdContent(String mdContent){
        this.mdContent = mdContent;
        return this;
    }

    public RESTSignatureBuilder setContentType(String contentType){
        this.contentType = contentType;
        return this;
    }

    public RESTSignatureBuilder setTimestampMS(String timestampMS){
        this.timestampMS = timestampMS;
        return this;
    }

    public RESTSignatureBuilder setRequestURL (String requestURL){
        this.requestURL = requestURL;
        return this;
    }

    public RESTSignatureBuilder setRequestCounter (Integer requestCounter){
        this.requestCounter = requestCounter;
        return this;
    }

    /**
     * GET, content "abc", no content type, timestamp "1700", URL "/x" and counter 3 give
     * "GET\nabc\n1700\n/x\n3"; without a usable counter the text ends with the newline of the last
     * part present.
     */
    public String build (){
        final StringBuilder toSign = new StringBuilder();

        toSign.append(requestMethod).append("\n");

        if (!RESTUtilities.isBlank(mdContent)) {
            toSign.append(mdContent).append("\n");
        }

        if (!RESTUtilities.isBlank(contentType)) {
            toSign.append(contentType).append("\n");
        }

        if (!RESTUtilities.isBlank(timestampMS)) {
            toSign.append(timestampMS).append("\n");
        }

        if (!RESTUtilities.isBlank(requestURL)) {
            toSign.append(requestURL).append("\n");
        }

        // A null or negative counter is left out entirely.
        if (requestCounter != null && requestCounter >= 0) {
            toSign.append(requestCounter);
        }

        return toSign.toString();
    }
}
