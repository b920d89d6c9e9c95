/*
 * A plain holder that pairs a UserSummary with a long id; the id stays 0 until setId is called.
 */
package unnamed;

public final class UserIdEntry {

    private UserSummary user;

    private long id;

    public UserIdEntry() {
    }

    public final void setUser(final UserSummary user) {
        this.user = user;
    }

    public final UserSummary getUser() {
        return user;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }
}
