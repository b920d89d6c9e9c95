/*
 * Holds one map tile's key, a hash fixed from that key at construction, the decoded payload and
 * raw bytes, and loading and failed flags.
 */
package unnamed;

final class MapTile {
  final TileKey key;
  final int hash;
  Object payload;
  byte[] bytes;
  boolean loading = false;
  boolean failed = false;

  MapTile(TileKey key) {
    this.key = key;
    this.hash = this.key.hashCode();
  }

  public final String toString() {
    // Missing bytes print as -1, a missing payload as null, otherwise as width x height.
    return new StringBuffer().append("MapTile[").append(this.key).append(",")
        .append(this.bytes == null ? -1 : this.bytes.length).append(",")
        .append(this.hash).append(",").append(0).append(",").append(this.payload == null
        ? "null"
        : new StringBuffer().append("").append((new Bitmap(this.payload)).getWidth())
          .append("x").append((new Bitmap(this.payload)).getHeight()).toString())
        .append(",").append(this.loading).append(",").append(this.failed).append(",")
        .append(System.identityHashCode(this)).append("]").toString();
  }
}
