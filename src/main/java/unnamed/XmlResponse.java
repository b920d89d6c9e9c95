/*
 * Holds a whole parsed XML document as a node. It tracks which child is the root element, along
 * with the declared encoding and standalone flag, so that write can emit them back.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResponse
    extends XmlNode
{

    private int rootIndex;
    private String encoding;
    private Boolean standalone;

    public XmlResponse()
    {
        rootIndex = -1;
    }

    /**
     * Keeps rootIndex pointing at the same child as children shift: with the root at 3, an insert
     * at 1 moves it to 4, while an insert at 5 leaves it at 3.
     */
    public final void insertElement(int idx, int operation, Object param)
    {
        // remember where the root element was added
        if(operation == 2)
            rootIndex = idx;
        else
        if(rootIndex >= idx)
            rootIndex++;
        super.insertElement(idx, operation, param);
    }

    public final void parse(XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        // The parser must be at the document start (event 0). After the children are read it must
        // reach the document end (event 1), or a RuntimeException is thrown.
        parser.require(0, null, null);
        parser.nextToken();
        encoding = parser.getInputEncoding();
        standalone = (Boolean)parser.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");
        super.parse(parser);
        if(parser.getEventType() != 1)
            throw new RuntimeException("Document end expected!");
        else
            return;
    }

    public final TagNode getRoot()
    {
        // rootIndex stays -1 until an insert with operation 2, so a document without one fails
        // here.
        if(rootIndex == -1)
            throw new RuntimeException("Document has no root element!");
        else
            return (TagNode)getChild(rootIndex);
    }

    public final void write(XmlWriter writer)
    	throws IOException
    {
        writer.a(encoding, standalone);
        writeChildren(writer);
        writer.a();
    }
}
