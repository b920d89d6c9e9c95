package unnamed;

/**
 * String constants for privacy levels sent in requests.
 */
public final class PrivacyLevels {

    public static String privacyNone = "NONE";
    public static String privacyFriendsOnly = "FRIENDS_ONLY";
    public static String privacyMine = "MINE";

}
