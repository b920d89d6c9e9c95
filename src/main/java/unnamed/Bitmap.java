/*
 * Wraps an opaque image handle and forwards every image operation to one renderer shared by the
 * class, obtained from MainCanvas.getEngine() when the class is initialized. The static factories
 * return raw handles rather than Bitmap objects, so callers pass those handles to the constructor
 * to get size and pixel access.
 */
package unnamed;

public final class Bitmap {

    private static PolygonRenderer renderer = MainCanvas.getEngine();
    private Object handle;

    public Bitmap(final Object handle) {
        this.handle = handle;
    }

    public final void getRGB(final int[] pixels, 
			final int offset, final int x, 
			final int y, final int width, final int height) {
    	
    	renderer.getRGB(handle, pixels, offset, x, y, width, height);
    }

    public static Object createImage(final int[] rgb, final int width, final int height) {
    	return renderer.wrapIntArray(rgb, width, height);
    }

    public static Object createImage(final int width, final int height) {
    	return renderer.createBuffer(width, height);
    }
    
    public static Object loadImage(final String name) throws java.io.IOException {
       return renderer.fromName(name);
    }
    
	public static Object createImageFromBytes(final byte[] data, final int offset, final int length) {
	   // TODO: offset is ignored
       return renderer.fromBytes(data, 0, length);
    }
    
	public final int getWidth() {
    	return renderer.getWidth2(handle);
    }
	
    public final int getHeight() {
    	return renderer.getHeight2(handle);
    }

}
