package unnamed;

public final class NativeHandle
{
private static PolygonRenderer renderer = MainCanvas.getEngine();

private Object handle;

/**
 * Wraps a renderer object; measurements go through the shared static renderer.
 */
public NativeHandle(Object handle)
{
    super();
    this.handle = handle;
}

public final int findIndex(String key)
{
    return renderer.getStringWidth(handle, key);
}

public final int getCount()
{
    return renderer.getStride(handle);
}

public static Object createDefault()
{
    return renderer.newSurface();
}

/**
 * The height argument is not passed on; 0 is given in its place.
 */
public static Object create(int width, int height, int bpp)
{
    return renderer.createImage(width, 0, bpp);
}
}
