package unnamed;

/**
 * Search mode strings sent to the server; they are mutable statics, so reassigning one changes
 * every later search.
 */
public final class SearchType
{
	public static String SEARCH_ALL = "ALL";
	public static String SEARCH_LOGIN_NAME = "LOGIN_NAME";
	public static String SEARCH_EMAIL = "EMAIL";
	public static String SEARCH_DISPLAY_NAME = "DISPLAY_NAME";
}
