package unnamed;

/**
 * A PHONE struct, under the name some parsers use.
 */
public class PhoneNumber extends PlaceInfo2 {
}
