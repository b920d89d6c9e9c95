/*
 * A Runnable that loads a map tile through TileLoader.loadTile only if canLoad allows it and the
 * tile holds no bytes yet, so a tile that is already loaded is not fetched again.
 */
package unnamed;

final class RefreshItemTask implements Runnable {

    private final MapTile item;
    private final TileLoader owner;

    RefreshItemTask(final TileLoader owner, final MapTile item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        if (TileLoader.canLoad(owner, item) && item.bytes == null) {
            TileLoader.loadTile(owner, item);
        }
    }
}
