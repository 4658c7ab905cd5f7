package com.selbelio.restclient.domain;

/**
 * The HTTP methods the client sends. The constant's name is the method name on the wire and the
 * first line of the signed string.
 */
public enum HttpMethod {

    DELETE,
    GET,
    PATCH,
    POST,
    PUT
}
