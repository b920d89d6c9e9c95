package unnamed;

/**
 * Sort keys (BY_TIME, BY_DISTANCE, BY_NAME): the same statics as PrefKeys.
 */
public class SortKeys extends PrefKeys {
}
