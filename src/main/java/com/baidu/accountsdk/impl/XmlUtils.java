/*
 * Streams an XML file through a pull parser and stops at the first start tag whose name matches,
 * at any depth, returning that element's trimmed text.
 */
package com.baidu.accountsdk.impl;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {

    /**
     * The trimmed text of the first element named tag in the file, or null when there is none.
     */
    public static String parseValue(File file, String tag) throws XmlPullParserException, IOException {
        // Opened outside the try, so a missing file throws FileNotFoundException before there is
        // anything to close.
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    // nextText throws XmlPullParserException if the element holds child elements;
                    // an empty element gives "".
                    return parser.nextText().trim();
                }
            }
            return null;
        } finally {
            // Also runs on the early return, so the stream is closed on every path.
            in.close();
        }
    }
}
