/*
 * Holds the two gender label strings, which the static block assigns at class load.
 */
package unnamed;

public class GenderConstants
{
    public static String FEMALE;
    public static String MALE;

    public GenderConstants()
    {
    }


    static 
    {
        MALE = "MALE";
        FEMALE = "FEMALE";
    }
}
