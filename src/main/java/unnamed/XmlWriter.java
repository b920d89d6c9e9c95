/*
 * Extends kXML2's KXmlSerializer with methods that each forward to one of its write calls, adding
 * no state of their own. The serializer's usual order still holds: output is set, the document is
 * started, content is written, then the document is ended.
 */
package unnamed;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * The kXML2 serializer, with the write calls under the names XmlNode uses.
 */
public class XmlWriter extends KXmlSerializer {

    /**
     * startDocument and endDocument under the short names XmlResponse.write uses.
     */
    public final void a(String encoding, Boolean standalone) throws IOException {
        startDocument(encoding, standalone);
    }

    /**
     * Shares the name a with the start overload and differs from it only by taking no arguments.
     */
    public final void a() throws IOException {
        endDocument();
    }

    public final void writeText(String text) throws IOException {
        text(text);
    }

    public final void writeCData(String text) throws IOException {
        cdsect(text);
    }

    public final void writeEntityRef(String name) throws IOException {
        entityRef(name);
    }

    public final void writeIgnorable(String text) throws IOException {
        ignorableWhitespace(text);
    }

    public final void writeProcessingInstruction(String text) throws IOException {
        processingInstruction(text);
    }

    public final void writeComment(String text) throws IOException {
        comment(text);
    }

    public final void writeDocType(String text) throws IOException {
        docdecl(text);
    }
}
