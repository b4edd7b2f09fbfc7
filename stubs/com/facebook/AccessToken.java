// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for com.facebook.AccessToken (Facebook SDK 4.x; Facebook's servers can't be reached
 * here, see FacebookSdk). A token is made by a local sign-in (com.facebook.login.LoginManager) and
 * holds the permissions the local account has granted. It lives as long as the process.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final Set<String> permissions;

    public AccessToken(Collection<String> permissions) {
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Unlike the SDK, this neither saves the token nor notifies trackers.
        currentAccessToken = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
