/*
 * Holds a place's numeric id and name. The accessors a() and b() return the same two fields as
 * getPlaceId and getPlaceName, and the setters store values without checks.
 */
package unnamed;

public final class PlaceInfo3 {

    private long placeId;
    private String placeName;

    public final void setPlaceId(long i) {
        placeId = i;
    }

    public final long getPlaceId() {
        return placeId;
    }

    public final void setPlaceName(String s) {
        placeName = s;
    }

    public final String getPlaceName() {
        return placeName;
    }

    /*
     * The ad session (ID, SESSION_ID) under the short names RpcFetchTask uses.
     */
    public final long a() {
        return placeId;
    }

    public final String b() {
        return placeName;
    }
}
