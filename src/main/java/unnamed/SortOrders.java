/*
 * Holds the two sort-order strings as public static fields assigned once at class load.
 */
package unnamed;

public final class SortOrders
{
public static String latestOrder;
public static String distanceOrder;

static
{
    latestOrder   = "LATEST";
    distanceOrder = "DISTANCE";
}
}
