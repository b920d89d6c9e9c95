package unnamed;

/**
 * Status text values compared against server strings; the fields are mutable statics, so a change
 * affects every reader.
 */
public final class StatusConstants {

    public static String statusSingle = "SINGLE";

    public static String statusTaken = "TAKEN";

    public StatusConstants() {
    }
}
