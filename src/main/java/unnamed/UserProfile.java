package unnamed;

/**
 * Plain holder for one user's id, name, location, thumbnail and status; every field starts unset.
 */
public final class UserProfile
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
	 * A null status or the literal "TRUE" is replaced by "" and stored back, so after the first
	 * call the field itself holds "".
	 */
	public final String getStatus() {
		if (status== null || status.equals("TRUE")) // a missing status or "TRUE" is shown as empty
			status = "";
		return status;
	}

	/**
	 * Reads the status field directly, so it shows null or "TRUE" until getStatus has rewritten
	 * it.
	 */
	public final String toString() {
		return "USER_ID:" + userId + " DISPLAY_NAME:" + displayName + " CURRENT_LOCATION:" + currentLocation + " THUMBNAIL_URL:" + thumbnailUrl + " STATUS:" + status;
	}
}
