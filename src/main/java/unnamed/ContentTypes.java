package unnamed;

/**
* String keys for content fields.
*/
public final class ContentTypes
{
  /**
   * These fields are not final, so any code can reassign them.
   */
  public static String ICON_64 = "ICON64";
  public static String PHONE = "PHONE";
}
