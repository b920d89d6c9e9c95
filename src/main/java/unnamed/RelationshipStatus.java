package unnamed;

/**
 * Relationship values (SINGLE, ATTACHED): the same statics as StatusConstants.
 */
public class RelationshipStatus extends StatusConstants {
}
