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
