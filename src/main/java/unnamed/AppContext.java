package unnamed;

/**
 * Holds application-wide objects.
 */
public final class AppContext {
    /**
     * The application context singleton instance.
     */
    private static AppContext instance = new AppContext();
    /**
     * The request dispatcher bound to this context.
     */
    private RequestDispatcher dispatcher = new RequestDispatcher(this);
    /**
     * Created together with the context and kept for the life of the singleton; the getters always
     * return these same instances.
     */
    private DataCache cache = new DataCache();
    private RequestQueue settings = new RequestQueue();

    /**
     * The dispatcher is built with a reference to this context, and it is created during the
     * context's own initialisation.
     */
    public final RequestDispatcher getDispatcher() {
        return dispatcher;
    }

    public final DataCache getCache() {
        return cache;
    }

    public final RequestQueue getSettings() {
        return settings;
    }

    /** The callers' other names for the dispatcher. */
    public final RequestDispatcher getApi() { return dispatcher; }
    public final RequestDispatcher getService() { return dispatcher; }
    public final RequestDispatcher getEngine() { return dispatcher; }
    public final RequestDispatcher getServer() { return dispatcher; }
    public final RequestDispatcher getSession() { return dispatcher; }
    public final RequestDispatcher api() { return dispatcher; }

    /** The callers' other names for the stored settings. */
    public final DataCache getStorage() { return cache; }
    public final DataCache getAccountStore() { return cache; }
    public final DataCache preferences() { return cache; }

    /**
     * Gets the application context.
     *
     * @return The shared application context singleton.
     */
    public static AppContext getInstance() {
        return instance;
    }
}
