package unnamed;

/** DisplayConstants
 *
 * This class defines constants that are used in the display framework.
 *
 */
public class DisplayConstants
{
  /**
   * These are non-final statics, so any class can reassign them at runtime.
   */
  public static String ASCENDING = "TEXT_LINK";
  public static String DESCENDING = "DISPLAY";
}
