package unnamed;

/**
 * Container for a geographic location
 *
 */
public final class PlaceRecord {

  private long id;
  private String name;
  private GeoLocation location; 
  private String address;

  public final void setId(final long id) { this.id = id; }
  public final long getId() { return this.id; }

  public final void setName(final String name) { this.name = name; }
  public final String getName() { return this.name; }

  public final void setLocation(final GeoLocation location) { this.location = location; }
  public final GeoLocation getLocation() { return this.location; }
  
  public final void setAddress(final String address) { this.address = address; }
  public final String getAddress() { return this.address; }

  /*
   * A POI summary read like a user summary: NAME is the display name, ID the key, and the
   * THUMBNAIL_URL is kept in address (PoiFetchTask).
   */
  public final String getDisplayName() { return this.name; }
  public final long getKey() { return this.id; }
  public final long getUserId() { return this.id; }
  public final String getThumbnailUrl() { return this.address; }
  public final GeoLocation getCurrentLocation() { return this.location; }
}
