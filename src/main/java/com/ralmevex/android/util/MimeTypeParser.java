/*
 * Walks an XML resource parser event by event and collects the extension and mimetype attributes
 * of each type element into a MimeTypes map, which it returns once the document ends.
 */
package com.ralmevex.android.util;

import android.content.res.XmlResourceParser;

import com.ralmevex.android.ui.MimeTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a mimetypes XML resource: &lt;type extension=".pdf" mimetype="application/pdf"/&gt; entries.
 */
public class MimeTypeParser {

    public MimeTypes fromXmlResource(XmlResourceParser parser) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        // The loop starts at the parser's current event, so elements the parser has already passed
        // are not read.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "type".equals(parser.getName())) {
                String extension = parser.getAttributeValue(null, "extension");
                String mimeType = parser.getAttributeValue(null, "mimetype");
                // An element missing either attribute is skipped rather than stored with a null.
                if (extension != null && mimeType != null) {
                    mimeTypes.put(extension, mimeType);
                }
            }
        }
        return mimeTypes;
    }
}
