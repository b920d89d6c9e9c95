/*
 * Holds a user's numeric ID and name with plain accessors; the ID starts at 0 and the name at
 * null.
 */
package unnamed;

public final class UserInfo {
  private long userId;
  private String userName;

  public final void setUserId(long userId) {
    this.userId = userId;
  }

  public final long getUserId() {
    return this.userId;
  }

  public final void setUserName(String userName) {
    this.userName = userName;
  }

  public final String getUserName() {
    return this.userName;
  }
}
