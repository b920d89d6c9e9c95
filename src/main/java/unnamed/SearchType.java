/*
 * String constants naming the search criteria: all, login name, e-mail and display name.
 */
package unnamed;

public final class SearchType
{
	public static String SEARCH_ALL = "ALL";
	public static String PHONE = "LOGIN_NAME";
	public static String EMAIL = "EMAIL";
	public static String NAME = "DISPLAY_NAME";
}
