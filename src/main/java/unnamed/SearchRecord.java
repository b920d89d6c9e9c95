/*
 * Plain holder of an id, a timestamp, a title and a TextHolder category. A second set of setters
 * writes the same four fields under message names, so a value set by either name is read back by
 * the matching getter. Example: setSenderId(42) followed by getTimestamp() returns 42, and
 * setBody(b) followed by getCategory() returns b.
 */
package unnamed;

public final class SearchRecord {
    
    private long id;
    private long timestamp;
    private String title;
    private TextHolder category;

    public final void setId(long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setCategory(TextHolder category) {
        this.category = category;
    }

    public final TextHolder getCategory() {
        return category;
    }

    /*
     * A message (SendMessageTask): TO is the id, FROM the timestamp, SUBJECT the title and BODY
     * the category. Callers use these names.
     */
    public final void setRecipientId(long recipientId) {
        this.id = recipientId;
    }

    public final void setSenderId(long senderId) {
        this.timestamp = senderId;
    }

    public final void setSubject(String subject) {
        this.title = subject;
    }

    public final void setBody(TextHolder body) {
        this.category = body;
    }
}
