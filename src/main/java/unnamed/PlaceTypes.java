/*
 * Holds two content type names as public static strings.
 */
package unnamed;

/**
 * Content type names.
 */
public class PlaceTypes
{
    public static String ICON_TYPE  = "ICON";

    public static String PHONE_TYPE = "PHONE";
}
