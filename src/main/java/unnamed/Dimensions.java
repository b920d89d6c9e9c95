/*
 * Adds a width and height to the x, y and z of a TileKey.
 */
package unnamed;

public final class Dimensions extends TileKey {

	int width, height;

	public Dimensions(int x, int y, int z, int width, int height) {
		super(x, y, z);
		this.width = width;
		this.height = height;
	}

}
