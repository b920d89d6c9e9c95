package unnamed;

/**
 * What RequestDispatcher.createHandle returns; nothing calls createHandle, so the handle keeps
 * nothing of its arguments.
 */
public final class RequestHandle {

    /**
     * All four arguments are ignored, so every handle is an empty object.
     */
    public RequestHandle(HandleOwner owner, int index, HandleCallback callback, boolean flag) {
    }
}
