/*
 * Names one message digest algorithm and one HMAC algorithm as standard Java cryptography
 * algorithm strings.
 */
package com.selbelio.restclient.global;

public class DigestConstants {
    public static final String   SECURE_CONTENT_ALG =   "SHA-256";
    public static final String   HMAC               =   "HmacSHA512";


    private DigestConstants() {}
}
