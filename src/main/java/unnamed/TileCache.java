/*
 * Holds MapTile objects in an in-memory insertion-ordered table, backed by a RecordStore whose
 * record 1 indexes (hash, record id) pairs. The constructor reads that index once. getTile and
 * putTile re-put tiles into the table, and putTile then runs evict, which trims payloads, byte
 * arrays and empty entries against fixed budgets. Each store access opens and closes the store
 * around it.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class TileCache {
  private static final int TILE_CACHE_MAX_BYTES = 307200;
  private static final int TILE_RECORD_MAX_BYTES = 512000;
  private static final int TILE_REMOVE_CONSTANT = 100;
  private static final int TILE_ALLOCATION_FACTOR = 10;

  private final InsertionOrderedTable cache;
  private String storeName;
  private RecordStore recordStore;
  /**
   * The whole index record must fit here: a 2-byte count plus 6 bytes per entry allows at most
   * 10666 entries.
   */
  private byte[] buffer = new byte[64000];
  /**
   * Alternating decimal strings: a hash at each even position, its record id at the next odd one.
   */
  private Vector index;
  private int recordCount;
  /**
   * Number of tiles allowed to keep a payload; left at 0, evict clears every payload.
   */
  int capacity;
  private final Vector evictable = new Vector();
  private int dataBytes = 0;
  private int recordBytes = 0;
  private int dataCount = 0;
  private int recordTileCount = 0;

  public TileCache(MapView mapView) {
    TileKey key;

    key = new TileKey(0, 0, 0);

    cache = new InsertionOrderedTable(key.getClass(), (new MapTile(key)).getClass());
    storeName = "GMapTileCache";
    index = new Vector(1);

    loadIndex();
  }

  private boolean loadIndex() {
    boolean ret = false;

    try {
      if (openStore()) {
        ret = true;
        try {
          // Any RMS failure reading record 1 discards the store and recreates it empty, still
          // returning true.
          recordStore.getRecord(1, buffer, 0);
        } catch (RecordStoreNotOpenException rne) {
          System.out.println("rne:" + rne.getMessage());
          closeStore();
          resetStore();
          return true;
        } catch (InvalidRecordIDException iride) {
          System.out.println("iride:" + iride.getMessage());
          closeStore();
          resetStore();
          return true;
        } catch (RecordStoreException re) {
          System.out.println("re:" + re.getMessage());
          closeStore();
          resetStore();
          return true;
        }

        int ri;
        
        ri = 0;

        recordCount = readShort(buffer, ri);

        ri += 2;

        for (int i = 0; i < recordCount; i++) {
          // Each entry is a 4-byte little-endian hash followed by a 2-byte record id.
          index.addElement(""+((buffer[ri+3]&0xff)<<24|(buffer[ri+2]&0xff)<<16|(buffer[ri+1]&0xff)<<8|buffer[ri]&0xff));//as int

          ri += 4;

          index.addElement(""+readShort(buffer, ri));//record id

          ri += 2;
        }
      } else {
        createStore();
      }

      closeStore();

    } catch (IOException e) {
       System.out.println("IOE:"+e.getMessage());
      try {
        closeStore();
        resetStore();
      } catch (Exception ee) {
        recordStore = null;
        try {
          recordStore = RecordStore.openRecordStore(storeName, true);
        } catch (Exception eee) {
        }
      }
    } catch (Exception e) {
      System.out.println("E:"+e.getMessage());
      try {
        resetStore();
      } catch (Exception ee) {
        recordStore = null;
        try {
          recordStore = RecordStore.openRecordStore(storeName, true);
        } catch (Exception eee) { }
      }
    }

    return ret;
  }

  private boolean openStore() {
    try {
      recordStore = RecordStore.openRecordStore(storeName, false);
    } catch (Exception e) { }

    if (recordStore == null) return false;
    
    return true;
  }

  private boolean createStore() throws Exception {
    try {
      recordStore = RecordStore.openRecordStore(storeName, true);
    } catch (Exception e) { }
    if (recordStore == null) return false;

    buffer[0] = 0;
    buffer[1] = 0;

    // The first record added to a new store gets id 1, where loadIndex reads the index.
    recordStore.addRecord(buffer, 0, 6);

    return true;
  }

  private void closeStore() {
    if (recordStore != null) {
      try {
        recordStore.closeRecordStore();
      } catch (Exception e) {
        System.out.println("close exception");
        System.out.println(e.toString());
      }
    }
  }

  private static int readShort(byte[] b, int i) {
    // Little-endian: bytes 0x34, 0x12 give 0x1234, that is 4660.
    return (b[i+1]&0xff)<<8|b[i]&0xff;//as short
  }
  
  final synchronized MapTile getTile(TileKey key) {
    MapTile tile;

    tile = (MapTile) cache.get(key);

    if (tile == null) return null;

    cacheTile(tile);

    return tile;
  }

  final synchronized void putTile(MapTile tile) {
    cacheTile(tile);
    evict();
  }

  private synchronized void deleteTile(int hash) {
    int rid = -1;

    for (int i = 0; i < recordCount; i++) {
      // Linear scan of the pairs. Record ids start at 1, so rid stays -1 for an unindexed hash and
      // nothing is deleted.
      if (Integer.parseInt((String)index.elementAt(i*2)) == hash) {
        rid = Integer.parseInt((String)index.elementAt(i*2+1));
        break;
      }
    }

    if (rid > 0) {
      try {
        openStore();
        recordStore.deleteRecord(rid);
        closeStore();
      } catch (Exception e) { }
    }
  }

  private void cacheTile(MapTile tile) { cache.put(tile.key, tile); }

  final synchronized void removeTile(MapTile tile) {
    deleteFromStore(tile);
    tile.bytes = null;
    tile.payload = null;
  }

  private void deleteFromStore(MapTile tile) {
    // A hash of -1 marks a tile with no stored record.
    if (tile.hash != -1 && recordStore != null) {
      try {
        deleteTile(tile.hash);
      } catch (Exception e) {
      }
    }
  }

  private synchronized void evict() {
    evictable.removeAllElements();

    int pc = 0;
    int dc = 0;
    int dbc = 0;
    int rphc = 0;
    int rpbc = 0;

    Enumeration k = cache.keys();

    while (k.hasMoreElements()) {
      MapTile tile = (MapTile)k.nextElement();

      if (tile.payload != null) {
        pc++;
        // Counts payload-holding tiles in enumeration order. With capacity 20, the 21st and every
        // later one lose their payload.
        if (pc > capacity) {
          pc--;
          tile.payload = null;
        }
      }

      if (tile.bytes != null) {
        dc++;
        dbc += tile.bytes.length;
        // Bytes that would push the running total past 307200 are dropped and subtracted again, so
        // later smaller tiles can still fit. At 300000, a 10000-byte tile is dropped but a
        // 5000-byte one is kept.
        if (dbc > TILE_CACHE_MAX_BYTES) {
          dc--;
          dbc -= tile.bytes.length;
          tile.bytes = null;
        }
      }

      if (tile.hash != -1) {
        rphc++;
        if (rpbc > TILE_RECORD_MAX_BYTES) {
          rphc--;
          deleteFromStore(tile);
        }
      }

      if (tile.payload == null && tile.bytes == null && tile.hash == -1
          && !tile.loading && !tile.failed) {
        evictable.addElement(tile);
      }
    }

    this.dataCount = dc;
    this.dataBytes = dbc;
    this.recordTileCount = rphc;
    this.recordBytes = rpbc;

    // The first 100 + 10·capacity empty tiles found are kept (300 with capacity 20); only later
    // ones leave the table.
    for (int i = TILE_REMOVE_CONSTANT + capacity * TILE_ALLOCATION_FACTOR; i < evictable.size(); i++) {
      MapTile tile = (MapTile)evictable.elementAt(i);
      // Rechecked under the tile's own lock, so a tile that started loading or gained data since
      // the scan stays.
      synchronized(tile) {
        if (tile.payload == null && tile.bytes == null && tile.hash == -1
            && !tile.loading && !tile.failed) {
          cache.remove(tile.key);
        }
      }
    }

    evictable.removeAllElements();
  }

  final synchronized void clear() throws RecordStoreException {
    cache.clear();
    openStore();
    closeStore();
    // After deletion, loadIndex ends with an empty store and index.
    RecordStore.deleteRecordStore(storeName);
    index.removeAllElements();
    recordCount = 0;
    loadIndex();
  }

  private synchronized void resetStore() throws Exception {
    RecordStore.deleteRecordStore(storeName);
    createStore();
    closeStore();
  }

}
