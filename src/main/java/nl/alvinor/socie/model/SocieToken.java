package nl.alvinor.socie.model;

/**
 * The server's access token; expires_in is in seconds.
 */
public class SocieToken {
    private String access_token;
    private int    expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }
}
