/*
 * Puts an in-memory record store behind MicroEmulator's bridge, so every DataCache created in the
 * test reads and writes the same records, as two starts of the app would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The settings store across a restart: a second DataCache reads what the first one saved.
 */
public class DataCacheTest {

    @After
    public void dropStore() {
        // Clears the emulator after each test so that later tests do not keep this store.
        MIDletBridge.setMicroEmulator(null);
    }

    @Test
    public void licenceIsOffAtFirstStartAndStaysAccepted() {
        final MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        // Only the record store manager matters here; the other methods give fixed answers.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return records; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });

        DataCache first = new DataCache();
        assertFalse(first.isLicenseAccepted());
        // a second start before anything was saved reads the header the first one created
        assertFalse(new DataCache().isNetworkOnly());
        first.setQuickLogin(true);
        first.setLanguage("0");

        // After quick login and language were saved, a new DataCache is expected to report the
        // licence as accepted and the saved locale.
        DataCache restarted = new DataCache();
        assertTrue(restarted.isLicenseAccepted());
        assertEquals("0", restarted.getLocaleSetting());
    }
}
