package unnamed;

/**
 * Search scope values: the same statics as FilterConstants.
 */
public class ScopeConstants extends FilterConstants {
}
