package unnamed;

/** ResultHandler5.extractHost under another name. */
public final class UrlUtils {
    /**
     * Forwards to ResultHandler5.extractHost and returns its result unchanged.
     */
    public static String extractHost(String url) {
        return ResultHandler5.extractHost(url);
    }
}
