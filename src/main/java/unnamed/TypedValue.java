package unnamed;

/**
 * Holds a name, a value and a type as strings. All three are null until set.
 */
public final class TypedValue
{
	private String name;
	private String value;
	private String type;

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return this.name;
	}

	public final void setValue(String value)
	{
		this.value = value;
	}

	public final String getValue()
	{
		return this.value;
	}

	public final void setType(String type)
	{
		this.type = type;
	}

	public final String getType()
	{
		return this.type;
	}
}
