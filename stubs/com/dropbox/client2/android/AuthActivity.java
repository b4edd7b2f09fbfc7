// Replacement for the Dropbox Core API v1 Android SDK (not served here; its server is gone): a local folder is the account. See the class comment.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

/**
 * Replacement for com.dropbox.client2.android.AuthActivity of the Dropbox Core API v1 SDK (see
 * com.dropbox.client2.DropboxAPI). As in the SDK, AndroidAuthSession.startOAuth2Authentication
 * starts it, and the app's manifest must declare it. The local account approves the link at once:
 * it makes an access token and finishes, so the caller resumes and finishes the authentication.
 */
public class AuthActivity extends Activity {

    /** The token of the last approved link, taken by AndroidAuthSession.finishAuthentication(). */
    static String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = UUID.randomUUID().toString();
        finish();
    }
}
