/*
 * Names three privacy levels by the string codes their mutable static fields hold.
 */
package unnamed;

public final class PrivacyLevels {

    public static String PUBLIC = "NONE";
    public static String FRIENDS = "FRIENDS_ONLY";
    public static String PRIVATE = "MINE";

}
