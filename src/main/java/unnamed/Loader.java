package unnamed;

/** The type of MainCanvas's unused loader slot; it has no members. */
final class Loader {
}
