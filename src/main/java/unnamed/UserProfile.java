/*
 * Holds one user's id, display name, timed location, thumbnail link and status, with several alias
 * getters that return the same fields. getStatus normalises the stored status when it is read, so
 * later reads and toString see the changed value.
 */
package unnamed;

public class UserProfile
{

	private long userId;
	private String displayName;
	private TimedLocation currentLocation;
	private String thumbnailUrl;
	private String status;

	public final void setUserId(long userId)
	{
		this.userId = userId;
	}

	public final long getUserId()
	{
		return userId;
	}

	public final void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setCurrentLocation(TimedLocation currentLocation) {
		this.currentLocation = currentLocation;
	}

	public final TimedLocation getCurrentLocation() {
		return currentLocation;
	}

	public final void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public final String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Writes the field back: once a null or "TRUE" status has been read, the stored status is "",
	 * so toString then prints STATUS: with nothing after it instead of null.
	 */
	public final String getStatus() {
		if (status== null || status.equals("TRUE")) // a missing status or "TRUE" is shown as empty
			status = "";
		return status;
	}

	public final String toString() {
		return "USER_ID:" + userId + " DISPLAY_NAME:" + displayName + " CURRENT_LOCATION:" + currentLocation + " THUMBNAIL_URL:" + thumbnailUrl + " STATUS:" + status;
	}

	/*
	 * Other names callers use for the fields above.
	 */
	public final String getName() {
		return displayName;
	}

	public final long getId() {
		return userId;
	}

	public final String getUrl() {
		return thumbnailUrl;
	}

	public final String getAvatarUrl() {
		return thumbnailUrl;
	}

	public final String getIconUrl() {
		return thumbnailUrl;
	}

	/**
	 * Returns the status through getStatus, so the same normalisation and write-back apply.
	 */
	public final String getEmail() {
		return getStatus();
	}

	/**
	 * Writes the same field as setCurrentLocation.
	 */
	public final void setLocation(TimedLocation currentLocation) {
		this.currentLocation = currentLocation;
	}

	public final TimedLocation getLocation() {
		return currentLocation;
	}

	public final TimedLocation getLastSeen() {
		return currentLocation;
	}

	public final TimedLocation getLocator() {
		return currentLocation;
	}

	public final TimedLocation getPosition() {
		return currentLocation;
	}

	public final TimedLocation getArea() {
		return currentLocation;
	}

	public final TimedLocation getPlace() {
		return currentLocation;
	}

	public final TimedLocation getProfile() {
		return currentLocation;
	}

	/**
	 * The description sent with the last own location update (setLocation).
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Set only by setDescription and not part of the toString output.
	 */
	private String description;

	/**
	 * The status text under the name LoginCallback uses after a status update.
	 */
	public final void setUserName(String status) {
		// Sets status, the field that getStatus and getEmail read, not the display name.
		this.status = status;
	}
}
