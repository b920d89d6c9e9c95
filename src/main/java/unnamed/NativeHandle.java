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

/** Line height of the font; the same as getCount. */
public final int getLineHeight()
{
    return getCount();
}

public final int getHeight()
{
    return getCount();
}

/** Width of the text in the font; the same as findIndex. */
public final int textWidth(String text)
{
    return findIndex(text);
}

public final int stringWidth(String text)
{
    return findIndex(text);
}

public final int measureText(String text)
{
    return findIndex(text);
}

public static Object createDefault()
{
    return renderer.newSurface();
}

public static Object create(int width, int height, int bpp)
{
    return renderer.createImage(width, height, bpp);
}
}
