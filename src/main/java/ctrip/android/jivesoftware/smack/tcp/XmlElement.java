/*
 * Builds a small in-memory tree from a pull parser. read() is called while the parser sits on a
 * start tag: it copies the attributes, recurses into each nested start tag and appends any text
 * until the matching end tag. Afterwards the helpers read the finished tree: attribute() by name,
 * child() for a named child, and allText() for all the text below.
 */
package ctrip.android.jivesoftware.smack.tcp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element read whole from the stream: name, attributes, text and child elements.
 */
final class XmlElement {

    final String name;
    /**
     * Keeps the attributes in the order they appear in the tag.
     */
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<XmlElement> children = new ArrayList<>();
    /**
     * Holds only the text directly inside this element, with the text of all TEXT events joined.
     */
    final StringBuilder text = new StringBuilder();

    private XmlElement(String name) {
        this.name = name;
    }

    /** Reads the element whose start tag the parser is on, up to its end tag. */
    static XmlElement read(XmlPullParser parser) throws XmlPullParserException, IOException {
        XmlElement element = new XmlElement(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        // Events other than the four handled here are passed over.
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                // The recursive call consumes the child's whole subtree, including its end tag.
                element.children.add(read(parser));
            } else if (event == XmlPullParser.TEXT) {
                element.text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                // Only this element's own end tag reaches here, because nested end tags are
                // consumed by the recursive calls; the parser is left on that end tag.
                return element;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("stream ended inside <" + element.name + ">");
            }
        }
    }

    String attribute(String attributeName) {
        return attributes.get(attributeName);
    }

    /**
     * Returns the first child with that name, or null when there is none.
     */
    XmlElement child(String childName) {
        for (XmlElement child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** The text of this element and all below it. */
    String allText() {
        // Puts this element's own text first and then each child's text in order, so text after a
        // child moves before it: <a>x<b>y</b>z</a> gives "xzy".
        StringBuilder all = new StringBuilder(text);
        for (XmlElement child : children) {
            all.append(child.allText());
        }
        return all.toString();
    }
}
