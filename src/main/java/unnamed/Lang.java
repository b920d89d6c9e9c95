/*
 * Static one-line forwards to TextUtils for translation, parameter lookup, replace-all,
 * null-to-empty and email checks. The methods text and translate make the same call.
 */
package unnamed;

/** TextUtils under the names EventDispatcher uses. */
public final class Lang {
    public static String text(String key) {
        return TextUtils.translate(key);
    }

    public static String translate(String key) {
        return TextUtils.translate(key);
    }

    public static String param(String text, String key) {
        return TextUtils.findParam(text, key);
    }

    public static String replace(String text, String from, String to) {
        return TextUtils.replaceAll(text, from, to);
    }

    public static String orEmpty(String s) {
        return TextUtils.nullToEmpty(s);
    }

    public static boolean isEmail(String s) {
        return TextUtils.isValidEmail(s);
    }
}
