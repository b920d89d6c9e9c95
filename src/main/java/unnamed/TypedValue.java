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

	/*
	 * A new user's registration data (RegisterUserTask): EMAIL_ADDRESS is the name, DISPLAY_NAME
	 * the value, PASSWORD the type. Callers use these names.
	 */
	public final void setEmail(String email)
	{
		this.name = email;
	}

	public final void setDisplayName(String displayName)
	{
		this.value = displayName;
	}

	public final void setPassword(String password)
	{
		this.type = password;
	}
}
