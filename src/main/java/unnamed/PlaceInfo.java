/*
 * Stores a place's id, its text fields and a user profile on top of Route. A second set of
 * accessors reads and writes the same ten string fields under profile names, so setGender and
 * setTitle change a single field. getName reaches through the stored profile for its display name.
 * City and country have no setter.
 */
package unnamed;

public final class PlaceInfo extends Route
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
 * getUser, getSummary and getProfile all return this same object.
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

/*
 * A user's profile is held in the fields above (GetUserTask): GENDER in title, BIRTHDAY in
 * address, RELATIONSHIP in phone, DESCRIPTION in website, ABOUT_ME in description, URL in hours,
 * MOVIES in email, BOOKS in photoUrl, HOBBIES in category, MUSIC in url. Callers use these names.
 */
public final String getName()
{
    // Reads through the profile, so it throws NullPointerException until setUser has supplied one.
    return user.getDisplayName();
}

public final UserProfile getSummary()
{
    return user;
}

public final UserProfile getProfile()
{
    return user;
}

public final void setGender(String gender)
{
    // Writes the same field as setTitle, so a place title and a gender overwrite each other.
    this.title = gender;
}

public final String getGender()
{
    return title;
}

public final void setAge(String birthday)
{
    // Stores into address, which getAge, getBirthDate and getBirthday all return.
    this.address = birthday;
}

public final String getAge()
{
    return address;
}

public final String getBirthDate()
{
    return address;
}

public final String getBirthday()
{
    return address;
}

public final void setRelationship(String relationship)
{
    // Shares the phone field with setPhone.
    this.phone = relationship;
}

public final String getRelationship()
{
    return phone;
}

/**
 * getAbout reads description and getLink reads hours; neither has a profile-named setter, so
 * setDescription and setHours fill them.
 */
public final String getAbout()
{
    return description;
}

public final String getLink()
{
    return hours;
}

/**
 * setMovie, setBook and setInterest share email, photoUrl and category with the place setters.
 */
public final void setMovie(String movies)
{
    this.email = movies;
}

public final String getMovies()
{
    return email;
}

public final void setBook(String books)
{
    this.photoUrl = books;
}

public final String getBooks()
{
    return photoUrl;
}

public final void setInterest(String hobbies)
{
    this.category = hobbies;
}

public final String getInterests()
{
    return category;
}

/**
 * Read from url, which only setUrl fills.
 */
public final String getMusic()
{
    return url;
}

/**
 * No reply carries a city or country, so these stay null and the profile page skips them.
 */
public final String getCity()
{
    return city;
}

public final String getCountry()
{
    return country;
}

private String city;
private String country;
}
