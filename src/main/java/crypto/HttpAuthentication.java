/*
 * Holds HTTP authorization settings (username, password, proxy, timeout, requested auth type and
 * scheme) together with a prepared Authorization header value. Setting the username or password
 * rebuilds the header; under scheme 0 it becomes "Basic " followed by username:password
 * transformed with format 1. Setting the header directly switches the scheme to 2, and changing
 * the scheme clears the header, also clearing the credentials when the new scheme is 3.
 */
package crypto;

public final class HttpAuthentication extends AbstractCookie{
    
    public String authHeader;
    private String password;
    private int timeout;
    private String proxy;
    private int authType;
    private String username;
    /**
     * Indicates the type of authorization that has been used.
     */
    private int scheme;
    private boolean challengeHandled;

    private void updateAuthHeader() {
        if ((username.length() == 0) || (password.length() == 0)) {
            authHeader = "";
        }
        // Only scheme 0 builds a header here; other schemes keep whatever header is already
        // stored.
        switch (scheme) {
            case 0:
                authHeader = "Basic " + Base64Codec.transformString(1, username + ":" + password);
                break;
            default:
                break;
        }
    }

    public final int getScheme() {
        return scheme;
    }
    public final int resolveAuthType(boolean useDefault) {
        // An auth type of 0 resolves to 3 only when useDefault is true; e.g. authType 0 with false
        // returns 0, and authType 2 returns 2 either way.
        int requestedAuthType = authType;
        if ((requestedAuthType == 0) && useDefault) {
            requestedAuthType = 3;
        }
        return requestedAuthType;
    }

    public final void setScheme(int value) {
        // Setting the scheme it already has keeps the header and credentials.
        if (scheme != value) {
            authHeader = "";
            if (value == 3) {
                username = "";
                password = "";
            }
        }
        scheme = value;
    }

    public final void setAuthHeader(String value) {
        // Null is stored as "" so the header is never null.
        authHeader = value == null ? "" : value;
        scheme = 2;
    }

    public final String getAuthHeader() {
        return authHeader;
    }

    public final void setTimeout(int value) {
        timeout = value;
    }

    public final void setPassword(String value) {
        password = Base64Codec.nullToEmpty(value);
        updateAuthHeader();
    }

    public final String getPassword() {
        return password;
    }

    public final void setAuthType(int authHeader) {
        this.authType = authHeader;
    }

    public final void setProxy(String value) {
        proxy = value == null ? "" : value;
    }

    public final int getTimeout() {
        return timeout;
    }

    public final void setUsername(String username) {
        this.username = Base64Codec.nullToEmpty(username);
        updateAuthHeader();
    }

    public final String getProxy() {
        return proxy;
    }

    public final int getAuthType() {
        return authType;
    }

    public final String getUsername() {
        return username;
    }
    
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public HttpAuthentication() {
        // The constructor does not call updateAuthHeader, so the header starts empty until a
        // username or password is set.
        scheme = 0;
        username = "";
        authType = 0;
        proxy = "";
        timeout = 80;
        password = "";
        authHeader = "";
        challengeHandled = false;
    }
}
