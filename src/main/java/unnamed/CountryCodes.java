/*
 * Holds a default country code string in a mutable public static field.
 */
package unnamed;

public final class CountryCodes {

    public static String DEFAULT = "CN";
}
