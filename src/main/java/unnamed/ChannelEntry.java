/*
 * Holds an id, a name and a title through plain setters and getters; getIconUrl returns the title
 * field, so an icon URL has to be stored with setTitle to be read back there.
 */
package unnamed;

public final class ChannelEntry
{
	private long id;
    private String name;
    private String title;
    
	public final void setId(long id)
	{
	    this.id = id;
	}

	public final long getId()
	{
	    return id;
	}

	public final void setName(String name)
	{
	    this.name = name;
	}
    
	public final String getName()
	{
	    return name;
	}
    
	public final void setTitle(String title)
	{
	    this.title = title;
	}
    
	public final String getTitle()
	{
	    return title;
	}

	/**
	 * The title holds the THUMBNAIL_URL of an event's TARGET_SUMMARY (GetEventsTask).
	 */
	public final String getIconUrl()
	{
	    return title;
	}
}
