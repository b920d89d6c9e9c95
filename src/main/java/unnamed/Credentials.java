package unnamed;

/**
 * Plain holder for a user name and password; no checks on either value.
 */
public final class Credentials {
    private String userName;
    private String password;
    
    public void setUserName(final String userName) {
        this.userName = userName;
    }
    
    public String getUserName() {
        return this.userName;
    }
    
    public void setPassword(final String password) {
        this.password = password;
    }
    
    public String getPassword() {
        return this.password;
    }
}
