/*
 * Plain holder for three strings, key, value and label, each with its own setter and getter; unset
 * fields stay null.
 */
package unnamed;

public final class StringTriple
{
	private String key;
	private String value;
	private String label;

	public final void setKey(String value)
	{
		this.key = value;
	}
	public final void setValue(String value)
	{
		this.value = value;
	}
	public final void setLabel(String label)
	{
		this.label = label;
	}

	public final String getKey()
	{
		return this.key;
	}
	public final String getValue()
	{
		return this.value;
	}
	public final String getLabel()
	{
		return this.label;
	}

}
