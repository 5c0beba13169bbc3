package com.mivorio.dev315366.app311032;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class for XML parsing.
 */
public final class XmlParserUtils {

    /**
     * Reads the text of the current XML element.
     * If the parser is not on an end tag afterwards, it is advanced to the next tag.
     * 
     * @param parser
     *        The XML parser to use to read the note text
     * 
     * @return The text associated with the XML node
     * 
     * @throws IOException
     *         An I/O exception occurred while reading the XML stream
     * 
     * @throws XmlPullParserException
     *         The format of the XML stream was corrupted
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // nextText leaves the parser on the element's END_TAG when it succeeds.
        String retval = parser.nextText();

        // Guards against a parser left on another event, so callers can rely on it being
        // positioned on a tag.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }

        return retval;
    }

    /**
     * Retrieves the value of the specified attribute.
     * 
     * @param parser
     *        The current XML parser
     * 
     * @param name
     *        The name of the attribute to read
     * 
     * @return The value of the attribute, or the empty string if not specified
     */
    public static String readAttribute(XmlPullParser parser, String name) {
        // A null or empty name matches nothing and yields "" instead of throwing.
        if (name == null || "".equals(name)) {
            return "";
        }

        // attributes are matched by name only, ignoring case and namespace
        int j = parser.getAttributeCount();
        for (int i = 0; i < j; i++) {
            if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
                // When several attributes match, the first one in document order wins.
                return parser.getAttributeValue(i);
            }
        }

        return "";
    }
}
