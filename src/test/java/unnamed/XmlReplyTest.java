package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Replies in the shapes of protocol.md §1.4, parsed the way XmlRpcClient.post parses them and read
 * back with the accessor names the tasks use.
 */
public class XmlReplyTest {

    private static XmlNode parse(String reply) throws Exception {
        XmlParser parser = new XmlParser();
        parser.setInput(new ByteArrayInputStream(reply.getBytes("UTF-8")), "UTF-8");
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
        XmlRpcResponse response = new XmlRpcResponse();
        response.parse(parser);
        return response.getMainNode();
    }

    @Test
    public void dataReplyGivesStatusAndNamedFields() throws Exception {
        XmlNode root = parse("<?xml version='1.0' ?><response status='SUCCESS'><result>"
                + "<field name='STATUS'>SUCCESS</field><field name='COUNT'><int>2</int></field>"
                + "<field name='NAME'><string>Cafe</string></field></result></response>");
        assertEquals("SUCCESS", root.child(0).child(0).text(0));
        assertEquals("STATUS", root.getChild(0).getChild(0).getName(0));
        assertEquals(3, root.child(0).childCount());
        assertEquals("COUNT", root.childAt(0).b(1).attribute(0));
        assertEquals(2, root.getChild(0).getChild(1).getChild(0).getNumber(0));
        assertEquals("Cafe", root.child(0).child(2).child(0).getValue(0));
    }

    @Test
    public void batchReplyHoldsOneResponsePerRequestInOrder() throws Exception {
        XmlNode root = parse("<responses><response status='SUCCESS'>SUCCESS</response>"
                + "<response status='SUCCESS'><result><field name='STATUS'>ACCESS_DENIED</field></result></response>"
                + "</responses>");
        assertEquals(2, root.getChildCount());
        assertEquals("SUCCESS", root.child(0).valueAt(0));
        assertEquals("SUCCESS", root.child(0).getAttribute(0));
        assertEquals(1, root.child(1).child(0).childCount());
        assertEquals("ACCESS_DENIED", root.child(1).child(0).child(0).getText(0));
        // a VOID reply has text where a getter expects its result element
        assertNull(root.child(0).child(0));
    }

    @Test
    public void openCloseElementReadsAsEmptyTextButSelfClosedHasNone() throws Exception {
        XmlNode root = parse("<response><result><field name='A'></field><field name='B'/></result></response>");
        assertEquals("", root.child(0).child(0).text(0));
        assertEquals(0, root.child(0).child(1).childCount());
    }
}
