// Replacement for the Dropbox Core API v1 Android SDK (not served here; its server is gone): a local folder is the account. See the class comment.
package com.dropbox.client2.session;

/**
 * Replacement for com.dropbox.client2.session.Session of the Dropbox Core API v1 SDK (see
 * com.dropbox.client2.DropboxAPI). The access type is kept for the callers' constructor call; the
 * local account gives access to its whole folder.
 */
public interface Session {

    enum AccessType {
        /**
         * The SDK also defines APP_FOLDER, which this stub lacks.
         */
        DROPBOX
    }
}
