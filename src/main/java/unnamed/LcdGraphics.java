/*
 * Implements the PolygonRenderer operations on MIDP lcdui. Object parameters are cast to Graphics
 * for drawing and state calls, and to Image for size and pixel reads; each method then forwards to
 * a single library call. Text measuring and font setting all use the Font from getFont, not a font
 * passed in. An argument of the wrong type fails with ClassCastException.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class LcdGraphics extends PolygonRenderer {

    // Graphics API implementations
    private static Font getFont() {
        // Casts whatever NativeHandle.create(0, 0, 8) returns to Font. It is called anew on every
        // use, so nothing is cached here.
        return (Font) NativeHandle.create(0, 0, 8);
    }
    
    /**
     * Returns a Font from Font.getFont for the given face, style and size.
     */
    public final Object createImage(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }

    /**
     * The two ints are passed to createRGBImage as width and height, so rgb needs at least
     * offset*length entries, e.g. 12 for 4 by 3. Alpha is processed.
     */
    public final Object wrapIntArray(int[] rgb, int offset, int length) {
        return Image.createRGBImage(rgb, offset, length, true);
    }

    /**
     * Returns a new mutable Image. createImage throws IllegalArgumentException if either size is
     * zero or negative.
     */
    public final Object createBuffer(int width, int height) {
        return Image.createImage(width, height);
    }

    public final Object fromName(String imageName) throws java.io.IOException {
        return Image.createImage(imageName);
    }

    /**
     * Decodes encoded image bytes from imageData, starting at imageOffset and spanning imageLength
     * bytes.
     */
    public final Object fromBytes(byte[] imageData, int imageOffset, int imageLength) {
        return Image.createImage(imageData, imageOffset, imageLength);
    }

    /**
     * Anchor 20 is Graphics.TOP|LEFT (16|4), so x and y place the image's top-left corner;
     * drawText uses the same anchor.
     */
    public final void drawBitmap(Object target, Object bitmap, int x, int y) {
        ((Graphics) target).drawImage((Image) bitmap, x, y, 20);
    }

    public final void drawLine2(Object target, int startX, int startY, int endX, int endY) {
        ((Graphics) target).drawLine(startX, startY, endX, endY);
    }

    public final void drawRect2(Object target, int x, int y, int rectwidth, int rectheight) {
        ((Graphics) target).drawRect(x, y, rectwidth, rectheight);
    }

    /**
     * Draws a rounded-rectangle outline, with arcWidth and arcHeight setting the corner curves.
     */
    public final void drawTriangle(Object target, int rectX, int rectY, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        ((Graphics) target).drawRoundRect(rectX, rectY, rectWidth, rectHeight, arcWidth, arcHeight);
    }

    public final void drawText(Object target, String text, int left, int top) {
        ((Graphics) target).drawString(text, left, top, 20);
    }

    /**
     * Fills with the Graphics object's current colour, so set it first through setAlpha or
     * setPixel.
     */
    public final void clearRect(Object bitmap, int left, int top, int canvasWidth, int canvasHeight) {
        ((Graphics) bitmap).fillRect(left, top, canvasWidth, canvasHeight);
    }

    /**
     * xs and ys need at least three entries each, or this throws ArrayIndexOutOfBoundsException.
     */
    public final void fillPolygon(Object target, int[] xs, int[] ys, int count) {
        // Only triangles are drawn: the first three points.
        ((Graphics) target).fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
    }

    public final void fillTriangle(Object target, int rectX, int rectY, int rectWidth, int rectHeight, int arcWidth, int arcHeight) {
        ((Graphics) target).fillRoundRect(rectX, rectY, rectWidth, rectHeight, arcWidth, arcHeight);
    }

    /**
     * Returns the clip height, so the clip's bottom edge is getTop(t) + getBottom(t); getRight
     * likewise returns the clip width.
     */
    public final int getBottom(Object target) {
        return ((Graphics) target).getClipHeight();
    }

    public final int getRight(Object target) {
        return ((Graphics) target).getClipWidth();
    }

    public final int getLeft(Object target) {
        return ((Graphics) target).getClipX();
    }

    public final int getTop(Object target) {
        return ((Graphics) target).getClipY();
    }

    /**
     * Returns the device default Font.
     */
    public final Object newSurface() {
        return Font.getDefaultFont();
    }

    /**
     * Returns the line height of the font from getFont, the same font copyInto installs, so rows
     * laid out with it match the drawn text.
     */
    public final int getStride(Object image) {
        return getFont().getHeight();
    }

    public final int getHeight2(Object image) {
        return ((Image) image).getHeight();
    }

    public final int getWidth2(Object image) {
        return ((Image) image).getWidth();
    }

    /**
     * width also serves as scanlength, so rows are packed: pixel (col, row) lands at pixels[offset
     * + row*width + col], e.g. width 10, row 2, col 3 gives offset+23.
     */
    public final void getRGB(Object image, int[] pixels, int offset, int x, int y, int width, int height) {
        ((Image) image).getRGB(pixels, offset, width, x, y, width, height);
    }

    /**
     * Sets the clip to this rectangle rather than filling it; later draws are limited to it until
     * the clip changes.
     */
    public final void fillRect2(Object target, int x, int y, int rectwidth, int rectheight) {
        ((Graphics) target).setClip(x, y, rectwidth, rectheight);
    }

    /**
     * rgbColor is 0xRRGGBB, and setColor ignores the top byte.
     */
    public final void setAlpha(Object target, int rgbColor) {
        ((Graphics) target).setColor(rgbColor);
    }

    public final void copyInto(Object target, Object bitmap) {
        ((Graphics) target).setFont(getFont());
    }

    public final int getStringWidth(Object source, String text) {
        return getFont().stringWidth(text);
    }

    /**
     * Each component must be 0..255, or setColor throws IllegalArgumentException.
     */
    public final void setPixel(Object target, int red, int green, int blue) {
        ((Graphics) target).setColor(red, green, blue);
    }

    // maps input flag bits to text input constraint values
    public final int colorToPixel(int colorType) {
        int colorKey = 0;
        // Flag bits 1 to 0x20 give the values 0 to 5, but bit 2 assigns while the later bits OR
        // in: 0x06 gives 1|2 = 3. Bits 0x40 to 0x800 add 0x10000 to 0x200000, e.g. 0x42 gives
        // 0x10001.
        if ((colorType & 1) > 0) colorKey = 0;
        if ((colorType & 2) > 0) colorKey = 1;
        if ((colorType & 4) > 0) colorKey = colorKey | 2;
        if ((colorType & 8) > 0) colorKey = colorKey | 3;
        if ((colorType & 0x10) > 0) colorKey = colorKey | 4;
        if ((colorType & 0x20) > 0) colorKey = colorKey | 5;
        if ((colorType & 0x40) > 0) colorKey = colorKey | 0x010000;
        if ((colorType & 0x80) > 0) colorKey = colorKey | 0x020000;
        if ((colorType & 0x100) > 0) colorKey = colorKey | 0x040000;
        if ((colorType & 0x200) > 0) colorKey = colorKey | 0x080000;
        if ((colorType & 0x800) > 0) colorKey = colorKey | 0x200000;
        return colorKey;
    }

    public final Object renderText(String title, String initialText, int columns, int style) {
        // A null title becomes the empty string. columns goes to TextBox as its maximum size and
        // style as its constraints, so TextBox's own argument checks apply.
        return new TextBox(title == null ? "" : title, initialText, columns, style);
    }
}
