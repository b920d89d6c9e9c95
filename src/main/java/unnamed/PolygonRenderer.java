package unnamed;

/**
 * The drawing, image, font and text-entry calls the widgets make, independent of the platform.
 * LcdGraphics implements them on LCDUI; each Object is of the platform type the implementation
 * expects (a Graphics target, an Image, a Font).
 */
public abstract class PolygonRenderer {
    /**
     * Each Object these methods return or take is of a platform type that only the implementation
     * knows. Pass it back to the same implementation.
     */
    public abstract Object createImage(int face, int style, int size);
    public abstract Object wrapIntArray(int[] rgb, int offset, int length);
    public abstract Object createBuffer(int width, int height);
    public abstract Object fromName(String imageName) throws java.io.IOException;
    public abstract Object fromBytes(byte[] imageData, int imageOffset, int imageLength);
    public abstract void drawBitmap(Object target, Object bitmap, int x, int y);
    public abstract void drawLine2(Object target, int startX, int startY, int endX, int endY);
    public abstract void drawRect2(Object target, int x, int y, int width, int height);
    public abstract void drawTriangle(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight);
    public abstract void drawText(Object target, String text, int left, int top);
    public abstract void clearRect(Object target, int left, int top, int width, int height);
    public abstract void fillTriangle(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight);
    public abstract void fillPolygon(Object target, int[] xs, int[] ys, int count);
    public abstract int getBottom(Object target);
    public abstract int getRight(Object target);
    public abstract int getLeft(Object target);
    public abstract int getTop(Object target);
    public abstract Object newSurface();
    public abstract int getStride(Object image);
    public abstract int getHeight2(Object image);
    public abstract int getWidth2(Object image);
    public abstract void getRGB(Object image, int[] pixels, int offset, int x, int y, int width, int height);
    public abstract void fillRect2(Object target, int x, int y, int width, int height);
    public abstract void setAlpha(Object target, int rgbColor);
    public abstract void copyInto(Object target, Object bitmap);
    public abstract int getStringWidth(Object source, String text);
    public abstract void setPixel(Object target, int red, int green, int blue);
    public abstract int colorToPixel(int colorType);
    public abstract Object renderText(String title, String initialText, int columns, int style);

    /** The text-entry constraints for the widget's input flag bits. */
    public final int getColor(int flags) {
        // The flag bits go straight to colorToPixel, so the implementation of colorToPixel is what
        // maps them to text-entry constraints.
        return colorToPixel(flags);
    }

    /** A text-entry screen with the given title, text, maximum size and constraints. */
    public final Object startRequest(String title, String text, int maxSize, int constraints) {
        // maxSize arrives at renderText as columns, and constraints arrives as style.
        return renderText(title, text, maxSize, constraints);
    }
}
