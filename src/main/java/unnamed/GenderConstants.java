package unnamed;

/**
 * Gender strings as the server spells them. They are filled in the static block.
 */
public final class GenderConstants
{
    public static String genderFemale;
    public static String genderMale;

    public GenderConstants()
    {
    }


    static 
    {
        genderMale = "MALE";
        genderFemale = "FEMALE";
    }
}
