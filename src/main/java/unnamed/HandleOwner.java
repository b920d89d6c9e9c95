package unnamed;

/**
 * The owner type RequestDispatcher.createHandle takes.
 */
public interface HandleOwner {
}
