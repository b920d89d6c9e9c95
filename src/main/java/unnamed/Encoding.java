package unnamed;

/**
 * Contains information regarding how to 
 * encode strings to the byte arrays and 
 * backward.
 */
public final class Encoding {
	/**
	  *  Charset name by default
	  */
	public static String TEXT = "UTF8";
}
