// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package unnamed;

import java.util.Set;

/**
 * Stand-in for the current Facebook sign-in under the SDK 3.x name FacebookShareActivity uses
 * (Session.current()); in SDK 4.x it is com.facebook.AccessToken. It is a view of the stand-in
 * AccessToken's current token (see FacebookSdk for why these are stand-ins).
 */
public class Session {

    private final AccessToken accessToken;

    private Session(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The current sign-in, or null when nobody is signed in. */
    public static Session current() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? null : new Session(accessToken);
    }

    public Set<String> getPermissions() {
        return accessToken.getPermissions();
    }
}
