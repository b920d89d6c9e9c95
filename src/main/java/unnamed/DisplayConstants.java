package unnamed;

/** DisplayConstants
 *
 * This class defines constants that are used in the display framework.
 *
 */
public final class DisplayConstants
{
  public static String textLinkType = "TEXT_LINK";
  public static String displayType = "DISPLAY";
}
