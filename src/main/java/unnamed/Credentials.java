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

    /*
     * The upgrade offer of a login reply is held here too: VERSION as the user name, the download
     * URL as the password (LoginTask2).
     */
    public String getVersion() {
        return this.userName;
    }

    public String getUrl() {
        return this.password;
    }
}
