package unnamed;

/**
 * Holds a single string, which may be null.
 */
public final class StringHolder
{
    private String value;

    public final void setValue(String value)
    {
        this.value = value;
    }
    
    public final String getValue()
    {
        return value;
    }
    

    /**
     * The value under the name callers use where it holds a URL.
     */
    public final String getUrl()
    {
        return value;
    }
}
