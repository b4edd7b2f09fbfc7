// Replacement for the Dropbox Core API v1 Android SDK (not served here; its server is gone): a local folder is the account. See the class comment.
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Replacement for com.dropbox.client2.android.AndroidAuthSession of the Dropbox Core API v1 SDK
 * (see com.dropbox.client2.DropboxAPI). Linking succeeds locally: startOAuth2Authentication opens
 * AuthActivity, which approves at once; when the caller resumes, authenticationSuccessful() is true
 * and finishAuthentication() takes the new access token.
 */
public class AndroidAuthSession implements Session {

    private String accessToken;

    /**
     * Both arguments are ignored, unlike the SDK, which keeps the key pair to sign its requests.
     */
    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
    }

    public void startOAuth2Authentication(Context context) {
        AuthActivity.result = null;
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.result != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (AuthActivity.result == null) {
            throw new IllegalStateException("The link was not approved");
        }
        accessToken = AuthActivity.result;
        AuthActivity.result = null;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
