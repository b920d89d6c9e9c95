package unnamed;

/**
 * Sort keys of the place list pages (EventDispatcher pages 5003/5004), passed where the people
 * lists pass PrefKeys.BY_DISTANCE / BY_TIME.
 */
public class ListKind {
    public static String PLACES = "DISTANCE";
    public static String PEOPLE = "LATEST";
}
