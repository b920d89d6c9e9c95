package unnamed;

/**
 * Holds a person's id, name and title; this is a plain value class with no checks on what is
 * stored.
 */
public class PersonEntry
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
	 * The image URL of a place image (PlaceFetchTask keeps URL as the name).
	 */
	public final String getImageUrl()
	{
	    return name;
	}
}
