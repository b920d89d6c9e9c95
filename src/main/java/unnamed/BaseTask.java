package unnamed;

/**
 * AbstractRpcTask under the name some tasks use; getRequestType is their name for getKind.
 */
public abstract class BaseTask extends AbstractRpcTask {

    public BaseTask(int kind, ResultListener listener) {
        super(kind, listener);
    }

    /**
     * Same value as getKind; final so the two names cannot differ.
     */
    public final int getRequestType() {
        return getKind();
    }
}
