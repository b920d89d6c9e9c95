/*
 * A Runnable that hands one map tile to TileLoader.decodeTile for its owning loader, so decoding
 * runs on whichever thread executes it.
 */
package unnamed;

final class DispatchTask implements Runnable {

    private final MapTile item;
    private final TileLoader owner;

    DispatchTask(final TileLoader owner, final MapTile item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        TileLoader.decodeTile(owner, item);
    }
}
