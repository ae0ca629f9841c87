package com.pririto;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BartParserUtils {

    /**
     * Consumes the current element and all its descendants, leaving the parser on its matching
     * END_TAG. Throws if not on a START_TAG.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // Counts open tags. For <a><b/></a>: b's start gives 2, b's end gives 1, a's end gives 0.
        int depth = 1;

        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Reads the string value of a tag in the form <tagname>value</tagname>. The parser must be positioned at the
     * starting tag, and it will be positioned at the closing tag after the call. The given name must match the name
     * of the starting tag, otherwise an exception is thrown.
     *
     * @param tagname The name that must match with the starting tag found.
     * @return The string value from within the tags.
     */
    public static String readTagStringValue(XmlPullParser parser, String tagname)
        throws IOException, XmlPullParserException {
        String value;
        parser.require(XmlPullParser.START_TAG, null, tagname);
        value = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagname);
        return value;
    }

    // Reads the text content of the current tag, or an empty string if there is none.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element the parser is already on its END_TAG. After text, nextTag moves
        // past it and throws if more non-whitespace text follows.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
}
