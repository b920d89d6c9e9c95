package unnamed;

/**
 * Place-type values of a content search (RemoteSearchTask, SearchTask): SCOPE_ALL searches places
 * and POIs of one category, SCOPE_NONE adds no place type, any other value is put into the query
 * as it is (PLACES and CHECKINS are the "zalrano" and "poi" choices of the search form).
 */
public class FilterConstants {
    /**
     * Not final, so an assignment anywhere changes what every later read of these fields sees.
     */
    public static String SCOPE_ALL = "CATEGORY";
    public static String SCOPE_NONE = "NONE";
    public static String PLACES = "places";
    public static String CHECKINS = "poi";
}
