/*
 * Wraps a PlaceStore, loaded once in the constructor, and exposes its public fields through
 * getters and setters. The caller-named aliases such as saveLogin and loadPassword forward to
 * those methods. Two private Hashtables each have a LinkedCache recency list. A lookup that finds
 * a key there moves it to the most-recent end of its list. The string lookup asks the store for
 * raw bytes before it scans its table. The request methods at the end hold no state of their own:
 * each forwards to the RequestDispatcher that AppContext supplies and returns the dispatcher's int
 * result.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class DataCache {
	
	/**
	 * Entries keyed by the decimal string of a long key; getByLong reads this table, and
	 * stringEntries serves getByKey.
	 */
	private final Hashtable longEntries = new Hashtable();
	private final Hashtable stringEntries = new Hashtable();
	/**
	 * Recency lists: on a hit the key is removed and put back with the value LinkedCache.get
	 * returned, so it moves to the most-recently-used end.
	 */
	private LinkedCache longKeys = new LinkedCache();
	private LinkedCache stringKeys = new LinkedCache();	
	private PlaceStore store;
	

	public DataCache() {
		super();
		// The store is loaded here, so the store getters below read loaded values from the first
		// call.
		store = new PlaceStore("ZalraNoDataCache");
		this.store.load();
	}

	
	public final Object getByLong(long key) {
		
		// Keys are compared as strings, so key 42 matches the entry stored as "42"; each lookup
		// scans all keys linearly.
		final String keyStr = ""+key;
		Enumeration keys = this.longEntries.keys();
	    while(keys.hasMoreElements()){
	     String cacheKey = (String)keys.nextElement();
	     if(cacheKey.equals(keyStr)){
			/* re-insert the key to mark it as recently used */
			Object tmp = this.longKeys.get(cacheKey);
			this.longKeys.remove(cacheKey);
			this.longKeys.put(cacheKey, tmp);
	         return (longEntries.get(cacheKey));
	     }
	   }
	   return null;
    }
	
	

	public final Object getByKey(String key) {
		
		/* Get the data from the store first */
		final byte[] tmp = this.store.getRecordBytes(key);
		// A store record takes priority over an in-memory entry with the same key, and that path
		// leaves the recency list untouched; the byte array is returned as an Object.
		if(tmp != null) {
			return tmp;
		}
		
		// Same scan-and-reinsert as getByLong, but over the string-keyed table and its own recency
		// list.
		Enumeration keys = this.stringEntries.keys();
		while(keys.hasMoreElements()){
		   String cacheKey = (String)keys.nextElement();
		   if(cacheKey.equals(key)){
		       Object tmp2 = this.stringKeys.get(cacheKey);
		       this.stringKeys.remove(cacheKey);
		       this.stringKeys.put(cacheKey, tmp2);
		       return (this.stringEntries.get(cacheKey));
		   }
		}
	     return null;
	} 
    
    
    public final void putLong(long key, String value, String description) {
        // Writes go only to the store; longEntries is private to this class, so getByLong does not
        // see what putLong writes.
        store.addEntry(key, value, description);
    }
    
    
    public final void deleteRecord(String key) {
    	this.store.setEntryTags(key);
    }
    
    public final void purgeRecord(String key) {
    	this.store.setDescription(key);
    }
    
    public final void setEnabled(boolean value) {
    	this.store.setPublicFlag(true);
    }
    
    
    public final void setCompressed(boolean value) {
    	this.store.setEnabled(value);
    }
    
    
    public final String getStoreName() {
    	// These getters read the store's public fields directly, so each call reflects the store's
    	// state at that moment.
    	return this.store.currentName;
    }
    
    
    public final String getStoreOwner() {
    	return this.store.currentAddress;
    }
    
    public final String getStoreLocation() {
    	return this.store.currentTags;
    }
    
    
    public final String getStoreVersion() {
    	return this.store.description;
    }
    
    public final boolean isStoreReadOnly() {
    	return this.store.publicFlag;
    }
    
    public final boolean isStoreWritable() {
    	return this.store.enabledFlag;
    }

    /*
     * The callers' names. The store keeps the saved accounts (name = user name, address =
     * password, tags = options string), the language choice (description), the licence flag
     * (public flag) and the network-only flag (enabled flag).
     */
    public final void saveLogin(long id, String user, String password) { putLong(id, user, password); }
    /**
     * Each alias forwards to one store-backed method above; for example loadPassword calls
     * getStoreOwner, which reads store.currentAddress.
     */
    public final String loadUsername() { return getStoreName(); }
    public final String loadPassword() { return getStoreOwner(); }
    public final String loadSettings() { return getStoreLocation(); }
    public final void storeSettings(String settings) { deleteRecord(settings); }
    public final String getLocaleSetting() { return getStoreVersion(); }
    public final void setLanguage(String language) { purgeRecord(language); }
    public final boolean isLicenseAccepted() { return isStoreReadOnly(); }
    public final void setQuickLogin(boolean accepted) { setEnabled(accepted); }
    public final boolean isNetworkOnly() { return isStoreWritable(); }
    public final void setNetworkEnabled(boolean networkOnly) { setCompressed(networkOnly); }

    /** The dispatcher's lookups of earlier results. */
    public final Object get(String key) { return getByKey(key); }
    /**
     * The overload is chosen by argument type: a long goes to getByLong, and a String goes to
     * getByKey, which checks the store first.
     */
    public final Object get(long key) { return getByLong(key); }

    /** Requests some callers send through the cache; they go to the dispatcher. */
    // CommentResultHandler2 reloads the comments on a person here (PlaceResultHandler's rows)
    public final int fetchPlaces(long userId, int pageIndex, int pageSize, ResultListener list) { return dispatcher().getComments(userId, pageIndex, pageSize, list); }
    /**
     * The arguments are forwarded unchanged; the listener passed in receives the outcome from the
     * dispatcher.
     */
    public final int fetchPlaceComments(long placeId, int pageIndex, int pageSize, ResultListener list) { return dispatcher().fetchPlaceComments(placeId, pageIndex, pageSize, list); }
    public final int fetchPoiComments(long poiId, int tab, int pageIndex, ResultListener list) { return dispatcher().getCommentsJob(poiId, tab, pageIndex, list); }
    public final int fetch(String url, ResultListener list) { return dispatcher().download(url, list); }
    public final int fetch(long userId, String size, ResultListener list) { return dispatcher().fetchAccountImage(userId, size, list); }
    public final boolean cancelAndCheck(int requestId) { return dispatcher().cancelAndCheck(requestId); }

    /**
     * Looks up the dispatcher through the AppContext singleton on every call rather than keeping
     * it in a field.
     */
    private static RequestDispatcher dispatcher() {
        return AppContext.getInstance().getDispatcher();
    }
    
    
}
