// Replacement for the Dropbox Core API v1 Android SDK (not served here; its server is gone): a local folder is the account. See the class comment.
package com.dropbox.client2.session;

/**
 * Replacement for com.dropbox.client2.session.AppKeyPair of the Dropbox Core API v1 SDK (see
 * com.dropbox.client2.DropboxAPI). The app key and secret are placeholders that the local account
 * does not need.
 */
public class AppKeyPair {

    public AppKeyPair(String key, String secret) {
    }
}
