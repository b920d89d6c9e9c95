/*
 * Holds a latitude and longitude, the tile keys covering it at levels 0 to 17, and its pixel
 * position at one level. The constructor fills samples through sampleAt and then calls
 * computeTile. equals lets a point be matched against a TileKey by looking up the sample at that
 * key's zoom. When approximate is set and the source is a ResponseHolder, the stored position is
 * jittered level by level before each sample is taken.
 */
package unnamed;

import java.util.Random;

public final class MapPoint {
    private double latitude;
    private double longitude;
    /**
     * Pixel coordinates from MapTiles.latLonToPixel at the level last given to computeTile.
     */
    int tileX;
    int tileY;
    private boolean approximate;
    /**
     * One tile key per level, indexed by level, 0 through 17.
     */
    private TileKey[] samples = new TileKey[18];
    private Object source;
    private static Random random;

    public MapPoint(double latitude, double longitude,
            int level, Object source, boolean approximate) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source;
        this.approximate = approximate;
        if (this.approximate) {
            if (source instanceof ResponseHolder) {
                // shift the position by a small random amount that shrinks with each level
                for (int i = 0; i < samples.length; i++) {
                    latitude = this.latitude
                            + MathOps.pow(10.0, -i) * 0.0001
                            * randomOffset(100)
                            + MathOps.pow(10.0, -i) * 0.00001
                            * randomOffset(100)
                            + MathOps.pow(10.0, -i) * 0.000001
                            * randomOffset(100)
                            + MathOps.pow(10.0, -i) * 0.0000001
                            * randomOffset(100);
                    // Writing the value back makes the shifts accumulate, so each level starts
                    // from the already shifted point. At level 0 each random term is at most 99 in
                    // size, so the shift stays below 99 × 0.0001111, about 0.011; level 1 allows a
                    // tenth of that.
                    this.latitude = latitude;
                    longitude = this.longitude
                            + MathOps.pow(10.0, -i) * 0.0001
                            * randomOffset(100)
                            + MathOps.pow(10.0, -i) * 0.00001
                            * randomOffset(100)
                            + MathOps.pow(10.0, -i) * 0.000001
                            * randomOffset(100)
                            + MathOps.pow(10.0, -i) * 0.0000001
                            * randomOffset(100);
                    this.longitude = longitude;
                    samples[i] = MapPoint.sampleAt(latitude, longitude, i);
                }
            } else
                for (int i = 0; i < samples.length; i++)
                    samples[i] = MapPoint.sampleAt(this.latitude,
                            this.longitude, i);
        } else {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = MapPoint.sampleAt(this.latitude, this.longitude, i);
            }
        }
        computeTile(level);
    }

    private static int randomOffset(int range) {
        // Java's % keeps the sign of nextInt, so the result lies in -99..99.
        return MapPoint.random.nextInt() % 100;
    }

    public final Object getSource() {
        return source;
    }

    private static TileKey sampleAt(double latitude, double longitude, int level) {
        int[] temp = MapTiles.latLonToTile(latitude, longitude, level);
        int tileX = temp[0];
        int tileY = temp[1];
        return new TileKey(tileX, tileY, level);
    }

    final void computeTile(int level) {
        int[] temp = MapTiles.latLonToPixel(latitude, longitude, level);
        tileX = temp[0];
        tileY = temp[1];
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && obj instanceof TileKey) {
            TileKey tile1 = (TileKey) obj;
            TileKey tile0 = null;
            // Keys above zoom 17 are checked against the level-17 sample; x, y and zoom must all
            // match.
            if (tile1.zoom > 17) {
                tile0 = samples[17];
            } else {
                tile0 = samples[tile1.zoom];
            }
            if (tile0.x == tile1.x && tile0.y == tile1.y
                    && tile0.zoom == tile1.zoom) {
                return true;
            }
        }
        return false;
    }

    static {
        // Seeded from the clock, so the jitter differs between runs.
        random = new Random(System.currentTimeMillis());
    }
}
