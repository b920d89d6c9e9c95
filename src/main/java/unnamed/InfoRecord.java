/*
 * Holds five independent strings (a label, title, description, URL and thumbnail URL), each stored
 * and returned through its own accessor pair without checks, so any of them may stay null.
 */
package unnamed;

public final class InfoRecord
{
	private String label;
	private String title;
	private String description;
	private String url;
	private String thumbnailUrl;

	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final String getLabel()
	{
		return this.label;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getTitle()
	{
		return this.title;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final String getDescription()
	{
		return this.description;
	}

	public final void setUrl(String url)
	{
		this.url = url;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final void setThumbnailUrl(String thumbnailUrl)
	{
		this.thumbnailUrl = thumbnailUrl;
	}

	public final String getThumbnailUrl()
	{
		return this.thumbnailUrl;
	}
}
