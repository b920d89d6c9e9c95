/*
 * Accepts every result and does nothing with it, nor with the canvas.
 */
package unnamed;

public final class NullResultCallback implements ResultListener {

    public NullResultCallback(MainCanvas main) {
        return;
    }

    public final void onResult(Object result) {
        return;
    }
}
