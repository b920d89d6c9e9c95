/*
 * Holds one request's callback, connection, URI, method, version, start and end times, plus a
 * growing list of items. Setters and getters pass values through unchanged. The second group of
 * getters returns the same fields under other names, so getSummary and getAccount hand back the
 * same object as getCallback.
 */
package unnamed;

import java.util.Vector;

public final class PendingRequest
{
private PlaceRecord callback;
private  PlaceInfo2        connection;
private long             endTime;
/**
 * Only ever appended to; getItems returns this live vector, so a caller's changes show up here.
 */
private Vector           items = new Vector();
private String           method;
private long             startTime;
private String           uri;
private String           version;

public PendingRequest()
{
    new Vector();
    new Vector();
}

public final void setCallback(PlaceRecord callback)
{
    this.callback = callback;
}

public final PlaceRecord getCallback()
{
    return callback;
}

public final void setConnection(PlaceInfo2 connection)
{
    this.connection = connection;
}

public final PlaceInfo2 getConnection()
{
    return connection;
}

public final void setUri(String uri)
{
    this.uri = uri;
}

public final String getUri()
{
    return uri;
}

public final void setMethod(String method)
{
    this.method = method;
}

public final String getMethod()
{
    return method;
}

public final void setVersion(String version)
{
    this.version = version;
}

public final String getVersion()
{
    return version;
}

public final void setStartTime(long startTime)
{
    this.startTime = startTime;
}

public final long getStartTime()
{
    return startTime;
}

public final void setEndTime(long endTime)
{
    this.endTime = endTime;
}

public final long getEndTime()
{
    return endTime;
}

public final void addItem(Object obj)
{
    // Items keep insertion order, and duplicates and null are accepted as Vector allows.
    items.addElement(obj);
}

public final Vector getItems()
{
    return items;
}

/*
 * POI details (PoiFetchTask): the POI_SUMMARY is the callback, the PHONE the connection, the
 * DESCRIPTION the uri, the ADDRESS the version, the URL the method. Callers use these names.
 */
public final PlaceRecord getAccount()
{
    return callback;
}

public final PlaceRecord getSummary()
{
    return callback;
}

public final PlaceInfo2 getPhone()
{
    return connection;
}

public final String getLabel()
{
    return uri;
}

public final String getDescription()
{
    return version;
}

public final String getUrl()
{
    return method;
}
}
