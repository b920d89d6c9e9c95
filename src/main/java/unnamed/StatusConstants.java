/*
 * Two shared, reassignable status strings; ATTACHED holds the text TAKEN.
 */
package unnamed;

public class StatusConstants {

    public static String SINGLE = "SINGLE";

    public static String ATTACHED = "TAKEN";

    public StatusConstants() {
    }
}
