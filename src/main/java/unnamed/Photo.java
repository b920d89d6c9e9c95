package unnamed;

/**
 * One IMAGE item of a place (id, title and name), held like a PersonEntry.
 */
public class Photo extends PersonEntry {
}
