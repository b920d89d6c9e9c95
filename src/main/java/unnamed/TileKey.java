package unnamed;

/**
 * Identifies one map tile by its column, row and zoom value; used as the tile cache's hashtable
 * key, so equal keys must give equal hash codes.
 */
public class TileKey {
    final int x;
    final int y;
    final int zoom;

    public TileKey(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /**
     * Compares the same three fields that hashCode mixes.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TileKey)) {
            return false;
        }
        TileKey other = (TileKey) obj;
        return other.x == x && other.y == y && other.zoom == zoom;
    }

    /**
     * Example: x=1, y=2, zoom=3 gives (33 << 5) ^ 3 = 1056 ^ 3 = 1059.
     */
    public int hashCode() {
        // Zoom stays below 32, so it takes the low 5 bits and the column and row are mixed above it.
        return ((x * 31 + y) << 5) ^ zoom;
    }

    /**
     * Gives "x,y,zoom", for example "1,2,3".
     */
    public String toString() {
        return new StringBuffer().append(x).append(",").append(y).append(",").append(zoom).toString();
    }
}
