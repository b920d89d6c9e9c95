/*
 * Checks that TileKey works as a hash key by the value of its column, row and zoom, and that
 * MapTiles.latLonToTile gives the expected tile column and row for a latitude, longitude and zoom.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;

import org.junit.Test;

public class MapTilesTest {

    @Test
    public void tileKeysAreEqualByColumnRowAndZoom() {
        Hashtable tiles = new Hashtable();
        tiles.put(new TileKey(3429, 1676, 5), "tile");
        // A new but equal key finds the stored value, so equals and hashCode must both depend on
        // the three numbers.
        assertEquals("tile", tiles.get(new TileKey(3429, 1676, 5)));
        assertFalse(new TileKey(3429, 1676, 5).equals(new TileKey(3429, 1676, 6)));
        // Swapping column and row gives a different key, so their order counts.
        assertFalse(new TileKey(3429, 1676, 5).equals(new TileKey(1676, 3429, 5)));
    }

    // Expected numbers from the ellipsoidal Mercator of protocol.md §3: x = floor((mx + 20037508.34)
    // / res), y = floor((20037508.34 - my) / res), res = 40075016.68 / 2^(17 - zoom).
    @Test
    public void tileNumbersForKnownPositions() {
        assertArrayEquals(new int[] { 3429, 1676 }, MapTiles.latLonToTile(31.18816117009171, 121.43645524978638, 5));
        // From zoom 5 to 10 the resolution grows by 2^12 / 2^7 = 32, so 3429 / 32 = 107.2 gives
        // 107 and 1676 / 32 = 52.4 gives 52.
        assertArrayEquals(new int[] { 107, 52 }, MapTiles.latLonToTile(31.18816117009171, 121.43645524978638, 10));
        assertArrayEquals(new int[] { 2046, 1365 }, MapTiles.latLonToTile(51.5, -0.1, 5));
    }
}
