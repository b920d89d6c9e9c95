package unnamed;

/**
 * The callback type RequestDispatcher.createHandle takes.
 */
public interface HandleCallback {
}
