package unnamed;

/**
 * A PLACE_SUMMARY struct: id, name, thumbnail and location, held like a UserProfile2.
 */
public class LastKnownPlace extends UserProfile2 {
}
