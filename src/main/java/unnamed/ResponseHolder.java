package unnamed;

import java.util.Vector;

/**
 * The details of one place, as the place parsers fill them and the place page shows them: the
 * PLACE_SUMMARY (account), the creator (profile), two texts (label and description), the phone,
 * the URL, two numbers (createdAt holds the distance, updatedAt the creation time), the tags
 * (extras) and the images (entries).
 */
public class ResponseHolder {
    /**
     * Every field except the two Vectors is null, or zero for the longs, until it is set.
     */
    private UserProfile2 account;
    private UserProfile profile;
    private String label;
    private String description;
    private PlaceInfo2 phone;
    private String url;
    private long createdAt;
    private long updatedAt;
    /**
     * extras and entries start empty and are never null. The getters hand out these same Vectors,
     * so changes made by callers show here.
     */
    private Vector extras = new Vector();
    private Vector entries = new Vector();

    public final void setAccount(UserProfile2 account) {
        this.account = account;
    }

    public final UserProfile2 getAccount() {
        return account;
    }

    public final void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public final UserProfile getProfile() {
        return profile;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final void setPlace(PlaceInfo2 phone) {
        this.phone = phone;
    }

    public final PlaceInfo2 getPhone() {
        return phone;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final void addExtra(Object tag) {
        extras.addElement(tag);
    }

    public final Vector getExtras() {
        return extras;
    }

    public final void addEntry(Object image) {
        entries.addElement(image);
    }

    public final Vector getEntries() {
        return entries;
    }

    /*
     * Other names callers use for the members above.
     */
    public final UserProfile getOwner() {
        return profile;
    }

    public final UserProfile2 getSummary() {
        return account;
    }

    /**
     * getAddress returns the description field, not a field of its own.
     */
    public final String getAddress() {
        return description;
    }

    public final Vector getTags() {
        return extras;
    }

    public final Vector getPhotos() {
        return entries;
    }

    /**
     * addEntry and addPhoto append to the same list, and clearPhotos empties it for both
     * getEntries and getPhotos.
     */
    public final void addPhoto(Object image) {
        entries.addElement(image);
    }

    public final void clearPhotos() {
        entries.removeAllElements();
    }
}
