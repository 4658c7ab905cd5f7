/*
 * Static helpers for request handling: emptiness and blank checks, a Base64 HMAC of text under a
 * secret, and message digests with hex encoding. There is also a reader that pulls a stream fully
 * into memory and a null fallback. Algorithm names come from DigestConstants. A missing algorithm
 * surfaces as an unchecked exception, while a rejected key surfaces as the checked
 * RESTGeneralException.
 */
package com.selbelio.restclient.global.utilities;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.Boolean.FALSE;

import com.selbelio.restclient.global.DigestConstants;
import com.selbelio.restclient.global.exception.RESTGeneralException;
import com.selbelio.restclient.global.exception.runtime.RESTCryptoInitException;
import com.selbelio.restclient.global.exception.runtime.RESTMDAlgorithmNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Optional;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class RESTUtilities {

    private static final String LOG_PREFIX = LogUtilities.createLogPrefix(RESTUtilities.class);

    /**
     * Data, secret and encoded output are all handled as UTF-8.
     */
    private static final Charset DATA_CHARSET = StandardCharsets.UTF_8;
    private static final Charset SECRET_CHARSET = StandardCharsets.UTF_8;
    private static final Charset HMAC_CHARSET = StandardCharsets.UTF_8;
    private static final String INPUT = "input";
    private static final int INPUT_BUFFER_SIZE = 512;

    private RESTUtilities() {
    }

    public static boolean hasItems(Collection<?> col) {
        return col != null && !col.isEmpty();
    }

    public static <T> boolean hasItems(T[] array) {
        return array != null && array.length > 0;
    }

    public static boolean hasItems(Optional<? extends Collection<?>> col) {
        // An empty Optional and an empty collection both give false.
        return col.isPresent() && col.map(c -> !c.isEmpty()).orElse(FALSE);
    }

    /**
     * Keys the MAC with the secret's UTF-8 bytes, runs it over the data's UTF-8 bytes and returns
     * the raw MAC as Base64 text; null data or secret fails with a NullPointerException naming the
     * argument.
     */
    public static String calculateHMAC(final String data, final String secret) throws RESTGeneralException {

        checkNotNull(data, "data");
        checkNotNull(secret, "secret");

        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(SECRET_CHARSET), DigestConstants.HMAC);

        Mac mac;
        try {
            mac = Mac.getInstance(DigestConstants.HMAC);

            mac.init(signingKey);

            final byte[] rawHmac = mac.doFinal(data.getBytes(DATA_CHARSET));

            return new String(Base64.encodeBase64(rawHmac), HMAC_CHARSET);
        }
        catch (InvalidKeyException e) {
            throw new RESTGeneralException(LOG_PREFIX, e);
        }
        catch (NoSuchAlgorithmException e) {
            throw new RESTCryptoInitException(LOG_PREFIX, e);
        }
    }

    public static boolean isBlank(String input) {
        // Whitespace-only strings count as blank.
        return input == null || input.trim().isEmpty();
    }

    public static String convertToHexString(byte[] input) {
        checkNotNull(input, INPUT);

        StringBuilder mdContentBuffer = new StringBuilder();

        for (byte b : input) {
            // Each byte becomes two lowercase hex digits, negatives as their unsigned value, so
            // {0x0A, -1} gives "0aff" and the output is twice the input length.
            mdContentBuffer.append(String.format("%02x", b));
        }

        return mdContentBuffer.toString();
    }

    public static byte[] calculateMD(String input, Charset charSet) {
        // Encodes the text with the given charset, then digests those bytes.
        return calculateMD(checkNotNull(input, INPUT).getBytes(checkNotNull(charSet, "charSet")));
    }

    public static byte[] calculateMD(byte[] input) {
        checkNotNull(input, INPUT);

        try {
            MessageDigest md = MessageDigest.getInstance(DigestConstants.SECURE_CONTENT_ALG);

            md.update(input);

            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RESTMDAlgorithmNotFoundException(e);
        }
    }

    /**
     * Reads to end of stream in 512-byte chunks and returns everything read; the stream is not
     * closed here, and read failures propagate as IOException.
     */
    public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        checkNotNull(inputStream, "inputStream");

        byte[] buff = new byte[INPUT_BUFFER_SIZE];
        int bytesRead = 0;

        try (ByteArrayOutputStream bao = new ByteArrayOutputStream()) {
            while ((bytesRead = inputStream.read(buff)) != -1) {
                bao.write(buff, 0, bytesRead);
            }

            return bao.toByteArray();
        }
    }

    /**
     * Returns alt only when input is null; alt may itself be null.
     */
    public static <T> T nvl(T input, T alt) {
        return input != null ? input : alt;
    }
}
