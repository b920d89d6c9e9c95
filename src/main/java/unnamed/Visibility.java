/*
 * Four visibility keywords held as public static fields that are not final.
 */
package unnamed;

public final class Visibility {
	
	public static String none = "NONE"; 
	
	public static String all = "all"; 
	
	public static String FRIENDS = "friends"; 
	
	public static String SELF = "my"; 
	
	public Visibility()
    {
    }

}
