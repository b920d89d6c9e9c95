/*
 * Supplies map tiles for the owning MapView. getTile finds or creates a tile in the shared
 * TileCache and queues a task on one of the owner's queues. loadTile downloads the tile's bytes
 * over HTTP, and decodeTile turns those bytes into an image. The cache is locked for lookup and
 * each tile for its state flags. An unexpected download error clears owner.active, which blocks
 * further downloads while it stays false.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

final class TileLoader
{

    TileLoader(MapView mapview)
    {
        owner = mapview;
        store = mapview.renderer;
    }

    public final void close2()
    {
        // Empties the store and both work queues; an exception from any clear is swallowed.
        try
        {
            store.clear();
            owner.cache.clear();
            owner.smallCache.clear();
            return;
        }
        catch(Exception exception) { }
    }

    final MapTile getTile(TileKey tilekey)
    {
        MapTile maptile;
        // Lookup and insert share the store lock, so two callers cannot create separate tiles for
        // one key.
        synchronized(store)
        {
            maptile = store.getTile(tilekey);
            if(maptile == null)
            {
                maptile = new MapTile(tilekey);
                store.putTile(maptile);
            }
        }
        // Tiles needing a download go to owner.cache; any other tile without an image, including
        // one already loading, gets a task on owner.smallCache.
        if(needsLoad(maptile))
            owner.cache.add(new RefreshItemTask(this, maptile));
        else
        if(maptile.payload == null)
            owner.smallCache.add(new DispatchTask(this, maptile));
        return maptile;
    }

    private boolean needsLoad(MapTile maptile)
    {
        return maptile.bytes == null && !maptile.loading && owner.active;
    }

    public final void setXid(int i)
    {
        xid = i;
    }

    private int fetchTile(String s, byte buffer[])
    {
        int i = 0;
        InputStream stream = null;
        HttpConnection connection = null;
        int j;
        try
        {
            String s1 = UrlConfig.mapTileUrl + s + "&sid=" + UrlConfig.defaultBase + "&xid=" + xid + "&sup=navteq";
            if(MainCanvas.isNetworkOnly())
            {
                // In network-only mode the URL is prefixed with the test server address, and the
                // real host goes in the X-Online-Host header.
                connection = (HttpConnection)Connector.open(UrlConfig.testServerUrl + s1);
                connection.setRequestProperty("X-Online-Host", ResultHandler5.extractHost(s1));
            } else
            {
                connection = (HttpConnection)Connector.open(s1);
            }
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", UrlConfig.userAgent);
            connection.setRequestProperty("Content-Type", "image/*");
            connection.setRequestProperty("Accept-Language", UrlConfig.clientVersion);
            stream = ((InputConnection) (connection)).openInputStream();
            int k;
            // Reads until end of stream or a full buffer; with the 64000-byte buffer from
            // loadTile, at most 64000 bytes are returned.
            while((k = stream.read(buffer, i, buffer.length - i)) >= 0)
            {
                i += k;
                if(i >= buffer.length)
                {
                    j = i;
                    return j;
                }
            }
        } catch(ConnectionNotFoundException connectionnotfoundexception)
        {
            // Connection, permission and I/O failures return 0 bytes.
            j = 0;
            return j;
        } catch(SecurityException securityexception)
        {
            j = 0;
            return j;
        } catch(IOException ioexception)
        {
            j = 0;
            return j;
        } finally {
            try
            {
                if(stream != null)
                    stream.close();
            }
            catch(Exception exception) { }
            try
            {
                if(connection != null)
                    ((Connection) (connection)).close();
            }
            catch(Exception exception1) { }
        }
        j = i;
        return j;
    }

    static boolean canLoad(TileLoader tileloader, MapTile maptile)
    {
        return tileloader.needsLoad(maptile);
    }

    static void loadTile(TileLoader tileloader, MapTile maptile)
    {
        synchronized(maptile)
        {
            // Checking and setting loading under the tile lock lets only one thread download a
            // tile.
            if(!tileloader.needsLoad(maptile))
                return;
            maptile.loading = true;
        }
        try
        {
            byte buffer[] = new byte[64000];
            int i = tileloader.fetchTile("&x=" + maptile.key.x + "&y=" + maptile.key.y + "&zoom=" + maptile.key.zoom, buffer);
            // The result is trimmed to the bytes read. A fetch returning 0 gives an empty array,
            // which still counts as loaded because bytes is no longer null.
            byte data[] = new byte[i];
            System.arraycopy(buffer, 0, data, 0, i);
            maptile.bytes = data;
            tileloader.store.putTile(maptile);
        }
        catch(Exception exception)
        {
            tileloader.owner.active = false;
        }
        finally
        {
            synchronized(maptile)
            {
                maptile.loading = false;
            }
        }
    }

    static void decodeTile(TileLoader tileloader, MapTile maptile)
    {
        synchronized(maptile)
        {
            // failed serves as a decode-in-progress flag, set under the lock and cleared in
            // finally, so a second decode of the same tile returns at once.
            if(maptile.payload != null || maptile.failed || maptile.bytes == null)
                return;
            maptile.failed = true;
        }
        try
        {
            maptile.payload = Bitmap.createImageFromBytes(maptile.bytes, 0, maptile.bytes.length);
            tileloader.store.putTile(maptile);
        }
        catch(Exception exception)
        {
            // Undecodable bytes remove the tile from the store, so a later getTile creates a fresh
            // tile that can be downloaded again.
            tileloader.store.removeTile(maptile);
        }
        finally
        {
            synchronized(maptile)
            {
                maptile.failed = false;
            }
        }
    }

    private final MapView owner;
    private final TileCache store;
    private int xid;
}
