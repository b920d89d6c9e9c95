/*
 * Plain holder for one invitation's data: a user id, a GeoLocation profile, a name, phone, email,
 * a PlaceInfo2 location and media, each set and read through its own accessor with no checks.
 * InvitationRequestHandler reads phone, email and location from it. That handler treats a null or
 * the text null as absent, and builds the shown location from the place's name and id.
 */
package unnamed;

public final class InviteInfo
{
    private long userId;
    private GeoLocation profile;
    private String name;
    private String phone;
    private String email;
    private PlaceInfo2 location;
    private StringHolder media;

    public final void setUserId (long userId)
    {
        this.userId = userId;
    }

    public final long getUserId ()
    {
        return userId;
    }

    public final void setProfile (GeoLocation profile)
    {
        this.profile = profile;
    }

    public final GeoLocation getProfile ()
    {
        return profile;
    }

    public final void setName (String name)
    {
        this.name = name;
    }

    public final String getName ()
    {
        return name;
    }

    public final void setPhone (String phone)
    {
        this.phone = phone;
    }

    public final String getPhone ()
    {
        return phone;
    }

    public final void setEmail (String email)
    {
        this.email = email;
    }

    public final String getEmail ()
    {
        return email;
    }

    public final void setLocation (PlaceInfo2 location)
    {
        this.location = location;
    }

    public final PlaceInfo2 getLocation ()
    {
        return location;
    }

    public final void setMedia (StringHolder media)
    {
        this.media = media;
    }

    public final StringHolder getMedia ()
    {
        return media;
    }

}
