// Replacement for the Dropbox Core API v1 Android SDK (not served here; its server is gone): a local folder is the account. See the class comment.
package com.dropbox.client2.exception;

/**
 * Replacement for com.dropbox.client2.exception.DropboxException of the Dropbox Core API v1 SDK,
 * whose Android part is not served here and whose server is gone (see com.dropbox.client2.DropboxAPI).
 */
public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }
}
