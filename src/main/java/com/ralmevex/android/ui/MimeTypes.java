package com.ralmevex.android.ui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File extension to MIME type table, filled by MimeTypeParser from res/xml/mimetypes.xml.
 */
public class MimeTypes {

    private final Map<String, String> mimeTypes = new HashMap<String, String>();

    public void put(String extension, String mimeType) {
        mimeTypes.put(extension.toLowerCase(Locale.US), mimeType);
    }

    /** The MIME type for the file name's extension, or the wildcard type when it is not known. */
    public String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null : mimeTypes.get(fileName.substring(dot).toLowerCase(Locale.US));
        return type != null ? type : "*/*";
    }
}
