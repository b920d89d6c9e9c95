package unnamed;

/**
 * A ServiceException under the name some callers use; the code is translated the same way.
 */
public class ErrorResult extends ServiceException {

    /**
     * Catchers of ServiceException also receive this; the message passes through unchanged.
     */
    public ErrorResult(String message) {
        super(message);
    }
}
