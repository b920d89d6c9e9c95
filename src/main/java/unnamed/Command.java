package unnamed;

/**
 * The subject and text typed on the share page (page type 68), kept until the friend to share
 * with is picked on page type 59.
 */
public final class Command {

    public static String shareSubject = null;

    public static String shareText = null;

    /**
     * Never created; the two fields are static state shared by pages 68 and 59.
     */
    private Command() {
    }
}
