/*
 * Keeps up to ten places (id, name, address, tags), one selected entry and a description in an RMS
 * record store, and mirrors the selected entry in the current fields. Record 1 holds a header plus
 * the entry list, and record 2 holds the description. Both records are read into and written from
 * one 8192-byte buffer. Each operation opens the store, reads or rewrites whole records and closes
 * it again. load has to run first to fill the in-memory list, because every write rebuilds record
 * 1 from that list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PlaceStore {

    /**
     * This field must stay declared before entries. Field initializers run in order, so the array
     * below gets ten slots, whereas after it entryMaxSize would still read 0.
     */
    private int entryMaxSize = 10;
    private String storeName;
    private RecordStore store;
    /**
     * Every record is read into and built in this one buffer.
     */
    private byte storeBuffer[] = new byte[8192];
    private long currentId;
    /**
     * The current fields copy the selected entry, so callers can read it without indexing entries.
     */
    String currentName;
    String currentAddress;
    boolean publicFlag;
    String currentTags;
    String description;
    boolean enabledFlag;
    private Vector places;
    private ListItem entries[] = new ListItem[entryMaxSize];
    private int entryCount = 0;
    /**
     * A value of -1 means nothing is selected; load and the add methods set it to an index into
     * entries.
     */
    private int selectedIndex;

    public PlaceStore(String s) {
        storeName = s;
        selectedIndex = -1;
        places = new Vector(1);
    }

    /**
     * Writes little-endian and keeps only the low 16 bits of val; 300 is written as 0x2C then
     * 0x01.
     */
    private static void writeShort(byte[] b, int pos, int val) {
        b[pos] = (byte) (val & 0xFF);
        b[pos + 1] = (byte) ((val >> 8) & 0xFF);
    }

    /**
     * Writes two bytes per char, low byte first, with no length prefix. For example, "Ab" becomes
     * 41 00 62 00 and takes 2 * length bytes from pos.
     */
    private static void writeString(byte[] b, int pos, String val) {
        int cur = pos;
        for (int i = 0; i < val.length(); i++) {
            b[cur] = (byte) ((int) val.charAt(i) & 0xFF);
            cur++;
            b[cur] = (byte) (((int) val.charAt(i) >> 8) & 0xFF);
            cur++;
        }

    }

    private static int readShort(byte[] b, int pos) {
        // Returns a value from 0 to 65535, because both bytes are masked before they are combined.
        return ((int) ((b[pos] & 0xFF)) | ((b[pos + 1] & 0xFF) << 8));
    }

    /**
     * len counts bytes, not chars, so each step consumes two bytes. For example, len 4 over 41 00
     * 62 00 gives "Ab".
     */
    private static String readString(byte[] b, int pos, int len) {
        StringBuffer s = new StringBuffer("");
        for (int i = pos; i < pos + len; i += 2) {
            s.append((char) readShort(b, i));
        }
        return s.toString();
    }

    /**
     * Returns true only when an existing store was read. A missing store is created empty and
     * false is returned. Any exception also yields false, with the fields left filled only as far
     * as reading got.
     */
    public final boolean load() {
        boolean b = false;
        try {


            int offset = 0;
            int length = 0;
            if (openStore()) {
                store.getRecord(1, storeBuffer, 0);
                // The header holds the count (2 bytes), a public byte, an enabled byte and the
                // selected index (4 bytes), all little-endian.
                entryCount = readShort(storeBuffer, 0);
                offset += 2;
                publicFlag = false;
                if (storeBuffer[offset++] == 1) {
                    publicFlag = true;
                }

                enabledFlag = false;
                // The enabled byte is inverted, so 0 means enabled, matching saveEntries.
                if (storeBuffer[offset++] == 0) {
                    enabledFlag = true;
                }

                selectedIndex = ((int) (storeBuffer[offset++] & 0xFF)) | ((int) (storeBuffer[offset++] & 0xFF) << 8) | ((int) (storeBuffer[offset++] & 0xFF) << 16) | ((int) (storeBuffer[offset++] & 0xFF) << 24);
                // Each entry is an 8-byte little-endian id, then name, address and tags, each
                // written as a 2-byte byte length followed by UTF-16 little-endian chars.
                for (int i = 0; i < entryCount; i++) {
                    // A fresh ListItem replaces each slot, so anything the slot held before is
                    // discarded.
                    entries[i] = new ListItem(PlaceStore.this);
                    entries[i].id = ((long) (storeBuffer[offset++] & 0xFF)) | ((long) (storeBuffer[offset++] & 0xFF) << 8) | ((long) (storeBuffer[offset++] & 0xFF) << 16) | ((long) (storeBuffer[offset++] & 0xFF) << 24) | ((long) (storeBuffer[offset++] & 0xFF) << 32) | ((long) (storeBuffer[offset++] & 0xFF) << 40) | ((long) (storeBuffer[offset++] & 0xFF) << 48) | ((long) (storeBuffer[offset++] & 0xFF) << 56);
                    length = readShort(storeBuffer, offset);
                    offset += 2;
                    entries[i].name = readString(storeBuffer, offset, length);
                    offset += length;
                    length = readShort(storeBuffer, offset);
                    offset += 2;
                    entries[i].address = readString(storeBuffer, offset, length);
                    offset += length;
                    length = readShort(storeBuffer, offset);
                    offset += 2;
                    entries[i].tags = readString(storeBuffer, offset, length);
                    offset += length;
                }

                // An out-of-range index leaves the current fields unchanged rather than failing.
                if (selectedIndex >= 0 && selectedIndex < entryCount) {
                    currentId = entries[selectedIndex].id;
                    currentName = entries[selectedIndex].name;
                    currentAddress = entries[selectedIndex].address;
                    currentTags = entries[selectedIndex].tags;
                }
                // Record 2 is the description, stored as a 2-byte byte length followed by its
                // chars.
                store.getRecord(2, storeBuffer, 0);
                length = readShort(storeBuffer, 0);
                description = readString(storeBuffer, 2, length);
                b = true;

            } else {
                System.out.println("create");
                createStore();
            }
            // The store is closed on both the read path and the create path.
            closeStore();

        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Opening with create set to false fails for a missing store. The exception is swallowed, and
     * the result depends only on whether the store field is null.
     */
    private boolean openStore() {
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {
        }
        if (store == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false if the store cannot be opened with create set to true. Failures from addRecord
     * propagate as RecordStoreException.
     */
    private boolean createStore() throws RecordStoreException {
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception exception) {
        }
        if (store == null) {
            return false;
        } else {
            // An empty header: zero entries, public off, enabled byte 1 (read back as not enabled,
            // like the flag set below) and selected index 0, followed by an empty description record.
            storeBuffer[0] = storeBuffer[1] = storeBuffer[2] = storeBuffer[3] = storeBuffer[4] = storeBuffer[5] = storeBuffer[6] = 0;
            storeBuffer[3] = 1;
            publicFlag = false;
            enabledFlag = false;
            store.addRecord(storeBuffer, 0, 6);
            // Record 2 gets two zero bytes, a description length of zero, so load reads it back as
            // an empty string.
            store.addRecord(storeBuffer, 0, 2);
            return true;
        }
    }

    /**
     * Close failures are printed and swallowed, so the caller always continues.
     */
    private void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println("close exception");
                System.out.println(e.toString());
            }
        }
    }

    public final synchronized byte[] getRecordBytes(String s) {
        int recordIndex = -1;
        byte placeBytes[] = null;
        if (recordIndex > 0) {
            try {
                openStore();
                store.getRecord(recordIndex, storeBuffer, 0);
                int length = readShort(storeBuffer, 0) & 0xFFFF;
                placeBytes = new byte[length];
                System.arraycopy(storeBuffer, 2, placeBytes, 0, length);
                closeStore();
            } catch (Exception e) {
            }
        }
        return placeBytes;
    }

    /**
     * Each flag setter persists at once by rewriting record 1.
     */
    public final void setEnabled(boolean flag) {
        enabledFlag = flag;
        saveEntries();
    }

    public final void setPublicFlag(boolean flag) {
        publicFlag = flag;
        saveEntries();
    }

    /**
     * Rewrites record 1 from the in-memory entries, header first, and leaves the description in
     * record 2 untouched. Failures are printed and swallowed.
     */
    private void saveEntries() {
        try {

            int offset = 0;
            int length = 0;

            openStore();
            writeShort(storeBuffer, 0, entryCount);
            offset += 2;
            if (publicFlag) {
                storeBuffer[offset++] = 1;
            } else {
                storeBuffer[offset++] = 0;
            }
            if (enabledFlag) {
                storeBuffer[offset++] = 0;
            } else {
                storeBuffer[offset++] = 1;
            }
            storeBuffer[offset++] = (byte) (selectedIndex & 0xFF);
            storeBuffer[offset++] = (byte) (selectedIndex >> 8 & 0xFF);
            storeBuffer[offset++] = (byte) (selectedIndex >> 16 & 0xFF);
            storeBuffer[offset++] = (byte) (selectedIndex >>> 24 & 0xFF);
            for (int i = 0; i < entryCount; i++) {
                storeBuffer[offset++] = (byte) (entries[i].id & 0xFF);
                storeBuffer[offset++] = (byte) ((int) (entries[i].id >> 8 & 0xFF));
                storeBuffer[offset++] = (byte) ((int) (entries[i].id >> 16 & 0xFF));
                storeBuffer[offset++] = (byte) ((int) (entries[i].id >> 24 & 0xFF));
                storeBuffer[offset++] = (byte) ((int) (entries[i].id >> 32 & 0xFF));
                storeBuffer[offset++] = (byte) ((int) (entries[i].id >> 40 & 0xFF));
                storeBuffer[offset++] = (byte) ((int) (entries[i].id >> 48 & 0xFF));
                storeBuffer[offset++] = (byte) ((int) (entries[i].id >> 56 & 0xFF));
                // Lengths are stored in bytes, twice the char count, so a 3-char name stores a
                // length of 6.
                writeShort(storeBuffer, offset, entries[i].name.length() << 1);
                offset += 2;
                writeString(storeBuffer, offset, entries[i].name);
                offset += entries[i].name.length() << 1;
                writeShort(storeBuffer, offset, entries[i].address.length() << 1);
                offset += 2;
                writeString(storeBuffer, offset, entries[i].address);
                offset += entries[i].address.length() << 1;
                writeShort(storeBuffer, offset, entries[i].tags.length() << 1);
                offset += 2;
                writeString(storeBuffer, offset, entries[i].tags);
                offset += entries[i].tags.length() << 1;
            }

            // Only offset bytes are written, so the record shrinks when entries get shorter.
            store.setRecord(1, storeBuffer, 0, offset);
            closeStore();

        } catch (Exception e) {
            System.out.println("saveOne exception...");
            return;
        }
    }

    /**
     * Names are matched case-insensitively; a match updates the address and use count and becomes
     * the current entry, with its own stored tags. New entries are dropped once 10 are stored,
     * but the store is rewritten either way.
     */
    public final synchronized void addEntry(long id, String name, String url) {
        boolean found = false;
        int index = -1;
        for (int i = 0; i < entryCount; i++) {
            if (entries[i].name.toLowerCase().compareTo(name.toLowerCase()) == 0) {
                index = i;
                found = true;
                selectedIndex = index;
                break;
            }
        }
        if (found) {
            entries[index].address = url;
            // useCount lives only in memory, because saveEntries does not write it and load does
            // not read it.
            entries[index].useCount++;
            currentName = entries[index].name;
            currentAddress = url;
            currentId = entries[index].id;
            currentTags = entries[index].tags;
        } else if (entryCount < entryMaxSize) {
            // A slot left over from an earlier load or add is reused rather than replaced.
            if (entries[entryCount] == null) {
                entries[entryCount] = new ListItem(PlaceStore.this);
            }
            entries[entryCount].name = name;
            currentName = name;
            entries[entryCount].address = url;
            currentAddress = url;
            entries[entryCount].id = id;
            currentId = id;
            // A new entry inherits the tags held for the previously current entry, or an empty
            // string when none were set.
            if (currentTags != null) {
                entries[entryCount].tags = currentTags;
            } else {
                entries[entryCount].tags = "";
            }
            entryCount++;
            selectedIndex = entryCount - 1;
        }
        saveEntries();
    }

    /**
     * Sets tags on the entry whose name matches currentName. If there is no match and space
     * remains, it adds an entry built from the current id, name and address. It then rewrites
     * record 1.
     */
    public final synchronized void setEntryTags(String tags) {
        boolean found = false;
        int index = -1;
        for (int i = 0; i < entryCount; i++) {
            // Both names are lowercased, so the match ignores case, as in addEntry.
            if (entries[i].name.toLowerCase().compareTo(currentName.toLowerCase()) == 0) {
                index = i;
                found = true;
                selectedIndex = index;
                break;
            }
        }
        if (found) {
            // Only the stored entry's tags change here, and currentTags keeps its old value.
            entries[index].tags = tags;
        } else if (entryCount < entryMaxSize) {
            if (entries[entryCount] == null) {
                entries[entryCount] = new ListItem(PlaceStore.this);
            }
            entries[entryCount].name = currentName;
            entries[entryCount].address = currentAddress;
            entries[entryCount].id = currentId;
            entries[entryCount].tags = tags;
            entryCount++;
            selectedIndex = entryCount - 1;
        }
        saveEntries();
    }

    /**
     * Writes record 2 as a 2-byte byte length followed by UTF-16 chars, so a 5-char text takes 12
     * bytes. On failure the error is printed and swallowed, but the in-memory description has
     * already been updated.
     */
    public final synchronized void setDescription(String desc) {
        description = desc;
        try {


            openStore();
            int entrySize = description.length() << 1;
            writeShort(storeBuffer, 0, entrySize);
            writeString(storeBuffer, 2, description);
            entrySize += 2;
            store.setRecord(2, storeBuffer, 0, entrySize);
            closeStore();

        } catch (Exception e) {
            System.out.println("saveOne exception...");
            return;
        }
    }
}
