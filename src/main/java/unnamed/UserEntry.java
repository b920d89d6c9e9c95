/*
 * A plain holder that pairs a UserSummary with a display name; PlaceResultHandler reads both to
 * build each row.
 */
package unnamed;

public final class UserEntry {

    private UserSummary user;
    
    private String name;
    
    public UserEntry() {
    }

	public final void setUser(final UserSummary user) {
		this.user = user;
	}

	public final UserSummary getUser() {
		return user;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
