/*
 * Stores a node's children for a small XML tree as a Vector of children next to a StringBuffer
 * holding one type code per child. The codes follow XmlPullParser event numbers: 2 element, 4
 * text, 5 CDATA, 6 entity reference, 7 ignorable whitespace, and 8 to 10 processing instruction,
 * comment and doctype. readFrom fills the list from a pull parser and passes TagNode children on
 * to their own readFrom. getText and its aliases read it back with entity unescaping, and
 * writeElements replays it to an XmlWriter by type code. All insertions go through insertElement,
 * which keeps both containers the same length with matching positions.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlNode {
    /**
     * Null until the first insertion; size() treats null as zero, and writeElements treats it as
     * nothing to write.
     */
    private Vector children;
    /**
     * types.charAt(i) is the code of children.elementAt(i).
     */
    private StringBuffer types;

    public void insertElement(final int index, final int type, final Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
        // Both containers are created together, so one is null exactly when the other is.
        if (children == null) {
            children = new Vector();
            types = new StringBuffer();
        }
        // Only code 2 is checked against its object's type. Any other code is accepted with a
        // String, and an unknown one fails later in writeElements.
        if (type == 2) {
            if (!(o instanceof TagNode)) {
                throw new RuntimeException("Element obj expected)");
            }
            ((TagNode) o).setParent(this);
        } else if (!(o instanceof String)) {
            throw new RuntimeException("String expected");
        }
        // The Vector insert goes first: an index past the end throws there before types changes,
        // which keeps the two in step.
        children.insertElementAt(o, index);
        types.insert(index, (char) type);
    }

    public final void addElement(final int type, final Object o) {
        // Appending at size() also works on an empty node, since size() returns 0 while children
        // is null.
        insertElement(size(), type, o);
    }

    /**
     * addElement under the name TagNode uses.
     */
    public final void addChild(final int type, final Object o) {
        addElement(type, o);
    }

    public TagNode createElement(final String namespace, final String localName) {
        final TagNode tagNode = new TagNode();
        // A null namespace is stored as an empty string, so this field is never null.
        tagNode.namespace = ((namespace == null) ? "" : namespace);
        tagNode.localName = localName;
        return tagNode;
    }

    public final Object elementAt(final int index) {
        return children.elementAt(index);
    }

    public final int size() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    public final TagNode getElement(final int index) {
        // Returns null rather than throwing when the child is text, so a chained call on a text
        // position fails at the next dereference.
        final Object elementAt = elementAt(index);
        if (elementAt instanceof TagNode) {
            return (TagNode) elementAt;
        }
        return null;
    }

    /*
     * The tasks read replies through these names. Child accessors return the element at the raw
     * child index (text nodes counted), text accessors the text of child 0 as getText does, and
     * attribute accessors the value of an element's attribute by position.
     */
    public final TagNode getChild(final int index) {
        return getElement(index);
    }

    public final TagNode child(final int index) {
        return getElement(index);
    }

    public final TagNode childAt(final int index) {
        return getElement(index);
    }

    public final TagNode b(final int index) {
        return getElement(index);
    }

    public final int getChildCount() {
        return size();
    }

    public final int childCount() {
        return size();
    }

    public final String text(final int index) {
        return getText(index);
    }

    public final String getValue(final int index) {
        return getText(index);
    }

    public final String value(final int index) {
        return getText(index);
    }

    public final String valueAt(final int index) {
        return getText(index);
    }

    public final String getString(final int index) {
        return getText(index);
    }

    public final String c(final int index) {
        return getText(index);
    }

    public final int getNumber(final int index) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a node
        // whose first child is not text also fails here.
        return Integer.parseInt(getText(index));
    }

    public final int getIntValue(final int index) {
        return Integer.parseInt(getText(index));
    }

    public final int intValue(final int index) {
        return Integer.parseInt(getText(index));
    }

    /**
     * Only elements have attributes, so these fail with ClassCastException on any other node.
     */
    public final String getAttribute(final int index) {
        return ((TagNode) this).getAttributeValue(index);
    }

    public final String attribute(final int index) {
        return ((TagNode) this).getAttributeValue(index);
    }

    public final String getName(final int index) {
        return ((TagNode) this).getAttributeValue(index);
    }

    public final String name(final int index) {
        return ((TagNode) this).getAttributeValue(index);
    }

    public final String tagName(final int index) {
        return ((TagNode) this).getAttributeValue(index);
    }

    /**
     * The index argument is not used; the result always comes from child 0, which is why every
     * alias gives the same answer for any index. It returns the unescaped text when child 0 is
     * text, CDATA or ignorable whitespace, and otherwise null. For example, a first child "a &lt;
     * b" gives "a < b".
     */
    public final String getText(final int index) {
        String unescape = "";
        if (isTextual(0)) {
            final String s = (String) elementAt(0);

            unescape = unescape(new StringBuffer(s));
        }
        if (isTextual(0)) {
            return unescape;
        }
        return null;
    }

    /**
     * Single pass, so "&amp;lt;" gives "&lt;", not "<". Only the five named entities and "&#"
     * followed by a literal newline, tab or CR and ";" are replaced. Anything else, such as
     * "&#10;", is copied as is. Each length check comes before charAt so a match near the end
     * cannot overrun.
     */
    private static String unescape(final StringBuffer sb) {
        final StringBuffer sb2 = new StringBuffer();
        final String string = sb.toString();
        final int length = string.length();
        // i moves past a whole matched entity or past one plain character. In "x&amp;y", x is
        // copied at 0, the entity at 1 consumes five characters and y is copied at 6, giving
        // "x&y".
        for (int i = 0; i < length; ) {
            if (i + 4 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == '#' && string.charAt(i + 2) == '\n'
                    && string.charAt(i + 3) == ';') {
                sb2.append('\n');
                i += 4;
            } else if (i + 4 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == '#' && string.charAt(i + 2) == '\t'
                    && string.charAt(i + 3) == ';') {
                sb2.append('\t');
                i += 4;
            } else if (i + 4 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == '#' && string.charAt(i + 2) == '\r'
                    && string.charAt(i + 3) == ';') {
                sb2.append('\r');
                i += 4;
            } else if (i + 4 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == 'l' && string.charAt(i + 2) == 't'
                    && string.charAt(i + 3) == ';') {
                sb2.append('<');
                i += 4;
            } else if (i + 4 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == 'g' && string.charAt(i + 2) == 't'
                    && string.charAt(i + 3) == ';') {
                sb2.append('>');
                i += 4;
            } else if (i + 5 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == 'a' && string.charAt(i + 2) == 'm'
                    && string.charAt(i + 3) == 'p' && string.charAt(i + 4) == ';') {
                sb2.append('&');
                i += 5;
            } else if (i + 6 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == 'a' && string.charAt(i + 2) == 'p'
                    && string.charAt(i + 3) == 'o' && string.charAt(i + 4) == 's'
                    && string.charAt(i + 5) == ';') {
                sb2.append('\'');
                i += 6;
            } else if (i + 6 <= length && string.charAt(i) == '&'
                    && string.charAt(i + 1) == 'q' && string.charAt(i + 2) == 'u'
                    && string.charAt(i + 3) == 'o' && string.charAt(i + 4) == 't'
                    && string.charAt(i + 5) == ';') {
                sb2.append('\"');
                i += 6;
            } else {
                sb2.append(string.charAt(i));
                ++i;
            }
        }
        return sb2.toString();
    }

    public final int typeAt(final int index) {
        // The code comes back as the numeric value of the stored char.
        return types.charAt(index);
    }

    private boolean isTextual(final int index) {
        final int typeAt;
        return (typeAt = typeAt(index)) == 4 || typeAt == 7 || typeAt == 5;
    }

    public void readFrom(final XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException {
        // Each pass reads the current event before any advance, so reading starts at whatever
        // event the caller left the parser on.
        boolean done = false;
        do {
            final int eventType;
            switch (eventType = xmlPullParser.getEventType()) {
                // end of document or of the enclosing element
                case 1:
                case 3: {
                    // The end event is not consumed, so it stays current for whoever called
                    // readFrom.
                    done = true;
                    break;
                }
                case 2: {
                    final TagNode element = createElement(xmlPullParser.getNamespace(),
                            xmlPullParser.getName());
                    // The element joins the list before its own content is read, so its parent is
                    // already set when its readFrom runs.
                    addElement(2, element);
                    element.readFrom(xmlPullParser);
                    break;
                }
                default: {
                    if (xmlPullParser.getText() != null) {
                        // An entity reference that the parser resolved to text is stored as plain
                        // text with code 4. Other events with text keep their own code, so CDATA
                        // and comments are written back as such.
                        addElement((eventType == 6) ? 4 : eventType, xmlPullParser.getText());
                    } else if (eventType == 6
                            && xmlPullParser.getName() != null) {
                        // Without resolved text, an entity reference keeps its name under code 6
                        // so that the writer can emit the reference; other events without text are
                        // dropped.
                        addElement(6, xmlPullParser.getName());
                    }
                    // Only this branch advances the parser itself.
                    xmlPullParser.nextToken();
                    break;
                }
            }
        } while (!done);
    }

    /**
     * readFrom under the name XmlResponse.parse calls on its superclass.
     */
    public void parse(final XmlPullParser xmlPullParser)
            throws IOException, XmlPullParserException {
        readFrom(xmlPullParser);
    }

    /**
     * writeElements under the name TagNode and XmlResponse use.
     */
    public final void writeChildren(final XmlWriter xmlWriter) throws IOException {
        writeElements(xmlWriter);
    }

    public void write(final XmlWriter xmlWriter) throws IOException {
        writeElements(xmlWriter);
        // Closes the writer's document after the children, so this serves a whole document, while
        // nested content uses writeElements alone.
        xmlWriter.endDocument();
    }

    public final void writeElements(final XmlWriter xmlWriter)
            throws IOException {
        if (children == null) {
            return;
        }
        // Each child is dispatched on its stored code. A code that readFrom never stores, such as
        // 1 or 3 added through insertElement, reaches the default and throws.
        for (int size = children.size(), i = 0; i < size; ++i) {
            final int typeAt;
            final Object elementAt = children.elementAt(i);
            switch (typeAt = typeAt(i)) {
                case 2: {
                    ((TagNode) elementAt).writeTo(xmlWriter);
                    break;
                }
                case 4: {
                    xmlWriter.writeText((String) elementAt);
                    break;
                }
                case 5: {
                    xmlWriter.writeCData((String) elementAt);
                    break;
                }
                case 6: {
                    xmlWriter.writeEntityRef((String) elementAt);
                    break;
                }
                case 7: {
                    xmlWriter.writeIgnorable((String) elementAt);
                    break;
                }
                case 8: {
                    xmlWriter.writeProcessingInstruction((String) elementAt);
                    break;
                }
                case 9: {
                    xmlWriter.writeComment((String) elementAt);
                    break;
                }
                case 10: {
                    xmlWriter.writeDocType((String) elementAt);
                    break;
                }
                default: {
                    throw new RuntimeException("Illegal type: " + typeAt);
                }
            }
        }
    }
}
