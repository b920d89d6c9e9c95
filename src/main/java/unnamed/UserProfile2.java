/*
 * Holds a user's id, name, location and avatar URL with get/set pairs; getId, getName and
 * getImageUrl return the same fields as getUserId, getUserName and getAvatarUrl.
 */
package unnamed;

public class UserProfile2 {
	/**
	 * Defaults to 0, and the other fields default to null until they are set.
	 */
	private long userId;
	private String userName;
	private GeoLocation location;
	private String avatarUrl;

	public final void setUserId(long userId) {
		this.userId = userId;
	}

	public final long getUserId() {
		return this.userId;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final void setLocation(GeoLocation location) {
		this.location = location;
	}

	public final GeoLocation getLocation() {
		return this.location;
	}

	public final void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public final String getAvatarUrl() {
		return this.avatarUrl;
	}

	/*
	 * Other names callers use for the fields above.
	 */
	public final long getId() {
		return userId;
	}

	public final String getName() {
		return userName;
	}

	public final String getImageUrl() {
		return avatarUrl;
	}
}
