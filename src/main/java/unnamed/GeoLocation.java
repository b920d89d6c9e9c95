/*
 * Plain holder for a position: latitude and longitude through their getter and setter pairs, plus
 * one boolean flag. Fields start at 0.0 and false until set, so an unset location reads as 0,0 and
 * not from the service.
 */
package unnamed;

/**
 * A latitude/longitude pair and whether the position came from the service (FROM_ZALRANO).
 * The flag is set and read under several names; they all share the one field.
 */
public class GeoLocation {
    private double latitude;
    private double longitude;
    /**
     * The one flag behind three readers and fourteen writers. Whichever writer ran last wins, so
     * setValid(true) followed by setFromZalrano(false) makes isFromService, isFromProvider and
     * isFromZalrano all return false.
     */
    private boolean fromService;

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The three readers return the same field, so they never disagree.
     */
    public final boolean isFromZalrano() {
        return fromService;
    }

    public final boolean isFromService() {
        return fromService;
    }

    public final boolean isFromProvider() {
        return fromService;
    }

    public final void setFromZalrano(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setFromService(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setFromServer(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setFromPlatform(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setFromProvider(boolean fromService) {
        this.fromService = fromService;
    }

    /**
     * Whatever its name, this writes the same flag as setFromService and is read back through
     * isFromService; each writer below it does the same.
     */
    public final void setValid(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setExact(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setEnabled(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setAccurate(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setVerified(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setFlagged(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setFlag(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setFixed(boolean fromService) {
        this.fromService = fromService;
    }

    public final void setPrecise(boolean fromService) {
        this.fromService = fromService;
    }
}
