package unnamed;

import java.util.Vector;

/** The string helpers of NewsFeedHandler under the name EventDispatcher and some widgets use. */
public final class Util {
    /**
     * Forwards to NewsFeedHandler.split unchanged.
     */
    public static Vector split(String input, String separator) {
        return NewsFeedHandler.split(input, separator);
    }

    public static String extractValue(String map, String param) {
        return NewsFeedHandler.extractValue(map, param);
    }

    /**
     * Identical to extractValue; both forward to NewsFeedHandler.extractValue with the same
     * arguments.
     */
    public static String getValue(String map, String param) {
        return NewsFeedHandler.extractValue(map, param);
    }

    /** Escapes the XML special characters of user text. */
    public static String encode(String text) {
        return NewsFeedHandler.escapeXml(text);
    }
}
