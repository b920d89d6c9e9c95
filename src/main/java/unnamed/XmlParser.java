package unnamed;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The kXML2 pull parser that replies are read with.
 */
public class XmlParser extends KXmlParser {

    /**
     * setInput under the short name FetchAuthTask uses.
     */
    public final void a(InputStream in, String encoding) throws XmlPullParserException {
        // Exceptions from setInput pass straight through.
        setInput(in, encoding);
    }

    /**
     * setFeature under the short name FetchAuthTask uses.
     */
    public final void a(String name, boolean state) throws XmlPullParserException {
        // XmlPull lets features change only before parsing begins.
        setFeature(name, state);
    }
}
