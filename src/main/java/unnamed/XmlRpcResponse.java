package unnamed;

/**
 * The parsed reply of an XML-RPC post, as XmlRpcClient.post returns it.
 */
public class XmlRpcResponse extends XmlResponse {

    /**
     * Both accessors return the root node itself.
     */
    public final TagNode getMainNode() {
        return getRoot();
    }

    public final TagNode getResult() {
        return getRoot();
    }
}
