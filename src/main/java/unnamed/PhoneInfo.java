package unnamed;

/**
 * A PHONE struct, under the name PoiFetchTask uses.
 */
public class PhoneInfo extends PlaceInfo2 {
}
