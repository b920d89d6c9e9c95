package unnamed;

/**
 * Posts a request body to the service like XmlRpcClient.post.
 */
public final class RpcUtil {

    public static XmlRpcResponse post(String body) {
        return XmlRpcClient.post(body);
    }
}
