package unnamed;

/**
 * Plain holder for place details; every field starts null, and the id starts at 0, until set.
 */
public final class PlaceInfo
{
private long        id;
private String      title;
private String      email;
private String      url;
private String      address;
private String      phone;
private String      website;
private String      hours;
private String      photoUrl;
private String      description;
private String      category;
/**
 * The user is stored by reference, so later changes to that profile show here.
 */
private UserProfile user;

public final void setUser(UserProfile user)
{
    this.user = user;
}

public final UserProfile getUser()
{
    return user;
}

public final void setTitle(String title)
{
    this.title = title;
}

public final String getTitle()
{
    return title;
}

public final void setAddress(String address)
{
    this.address = address;
}

public final String getAddress()
{
    return address;
}

public final void setPhone(String phone)
{
    this.phone = phone;
}

public final String getPhone()
{
    return phone;
}

public final void setWebsite(String website)
{
    this.website = website;
}

public final String getWebsite()
{
    return website;
}

public final void setDescription(String description)
{
    this.description = description;
}

public final String getDescription()
{
    return description;
}

public final void setHours(String hours)
{
    this.hours = hours;
}

public final String getHours()
{
    return hours;
}

public final void setCategory(String category)
{
    this.category = category;
}

public final String getCategory()
{
    return category;
}

public final void setEmail(String email)
{
    this.email = email;
}

public final String getEmail()
{
    return email;
}

public final void setUrl(String url)
{
    this.url = url;
}

public final String getUrl()
{
    return url;
}

public final void setPhotoUrl(String photoUrl)
{
    this.photoUrl = photoUrl;
}

public final String getPhotoUrl()
{
    return photoUrl;
}

public final void setId(long id)
{
    this.id = id;
}

public final long getId()
{
    return id;
}
}
