package unnamed;

/**
 * Receives the outcome of a request: the parsed result, a ServiceException or the thrown error.
 */
public interface ResultListener {
    /**
     * Success and failure come through this one call, and listeners tell them apart with
     * instanceof.
     */
    void onResult(Object result);
}
