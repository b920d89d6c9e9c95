/*
 * Mutable record of a message: its UserProfile type, numeric id, title, url and owning
 * ChannelEntry. It has plain setters and getters and no checks; references start null and the id 0
 * until set.
 */
package unnamed;

public final class MessageRecord {
    private UserProfile type;
    private long id;
    private String title;
    private String url;
    private ChannelEntry owner;

    public final void setType(UserProfile type) {
        this.type = type;
    }

    public final UserProfile getType() {
        return type;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return url;
    }

    public final void setOwner(ChannelEntry owner) {
        this.owner = owner;
    }

    public final ChannelEntry getOwner() {
        return owner;
    }
}
