/*
 * Mutable record for a place: a long key, update value and rank plus name, URL and address
 * strings, each reached through a plain getter and setter with no checks.
 */
package unnamed;

public final class Place
{

    public Place()
    {
    }

    public final void setKey(long l)
    {
        key = l;
    }

    public final long getKey()
    {
        return key;
    }

    public final void setUpdated(long l)
    {
        updated = l;
    }

    public final long getUpdated()
    {
        return updated;
    }

    public final void setName(String s)
    {
        name = s;
    }

    public final String getName()
    {
        return name;
    }

    public final void setUrl(String s)
    {
        url = s;
    }

    public final String getUrl()
    {
        return url;
    }

    public final void setAddress(String s)
    {
        address = s;
    }

    public final String getAddress()
    {
        return address;
    }

    public final void setRank(long l)
    {
        rank = l;
    }

    public final long getRank()
    {
        return rank;
    }

    /**
     * Numeric fields start at 0 and string fields at null until set, since the constructor assigns
     * nothing.
     */
    private long key;
    private long updated;
    private String name;
    private String url;
    private String address;
    private long rank;
}
