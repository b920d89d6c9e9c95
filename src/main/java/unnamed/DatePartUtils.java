package unnamed;

/** TimeFormat.timeAgo under the name the list handlers use. */
public final class DatePartUtils {
    /**
     * The time passes through unchanged; the formatting rules are TimeFormat's.
     */
    public static String timeAgo(long time) {
        return TimeFormat.timeAgo(time);
    }
}
