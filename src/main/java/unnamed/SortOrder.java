/*
 * Holds the string names "latest" and "distance" for sort orders.
 */
package unnamed;

public final class SortOrder
{

    public SortOrder()
    {
    }

    public static String LATEST = "latest";
    public static String sortDistance = "distance";

}
