// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

/**
 * Stand-in for com.facebook.FacebookException (see FacebookSdk). The stand-in ShareApi reports a
 * failed share with it.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
