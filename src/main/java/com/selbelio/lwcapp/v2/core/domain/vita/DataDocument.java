package com.selbelio.lwcapp.v2.core.domain.vita;

import java.net.URLConnection;

import lombok.Getter;
import lombok.Setter;

import org.apache.hc.core5.http.ContentType;

/**
 * A document sent as one part of a multipart request: its bytes, file name and, for a previous
 * version, the version name that names its part. The request stores the digest of the data here.
 */
@Getter
@Setter
public class DataDocument {

    private byte[] data;
    private String filename;
    private String versionName;
    private String mdContent;

    /**
     * The MIME type the JDK derives from the file name, or null where it knows none.
     */
    public ContentType getContentType() {
        final String mimeType = URLConnection.guessContentTypeFromName(this.filename);
        return mimeType == null ? null : ContentType.create(mimeType);
    }
}
