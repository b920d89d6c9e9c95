package unnamed;

/**
* Shared default string value.
*/
public class DefaultValues
{
  /**
   * This field is not final and can be reassigned at run time.
   */
  public static String NONE = "NONE";  
}
