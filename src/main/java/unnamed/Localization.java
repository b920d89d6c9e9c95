package unnamed;

/** TextUtils.translate under another name. */
public final class Localization {
    /**
     * Forwards only the key; this class adds no caching or fallback.
     */
    public static String translate(String key) {
        return TextUtils.translate(key);
    }
}
