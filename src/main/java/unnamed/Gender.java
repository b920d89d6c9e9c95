package unnamed;

/**
 * Gender values (MALE, FEMALE): the same statics as GenderConstants.
 */
public class Gender extends GenderConstants {
}
