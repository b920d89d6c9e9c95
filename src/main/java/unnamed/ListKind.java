package unnamed;

/**
 * Sort keys of the place list pages (EventDispatcher pages 5003/5004), passed where the people
 * lists pass PrefKeys.BY_DISTANCE / BY_TIME: PLACES sorts page 10's "new" and "mine" tabs by time,
 * PEOPLE its "nearby" and "friends'" tabs by distance.
 */
public class ListKind {
    /**
     * Non-final statics: reassigning one changes the sort key that every later caller passes.
     */
    public static String PLACES = "LATEST";
    public static String PEOPLE = "DISTANCE";
}
