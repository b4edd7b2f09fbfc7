// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

import android.content.Intent;

/**
 * Stand-in for com.facebook.CallbackManager (see FacebookSdk). The real SDK signs in through a
 * Facebook activity whose result the caller passes here; the stand-in signs in locally and answers
 * the registered login callback directly (com.facebook.login.LoginManager), so no activity result
 * is ever meant for it.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns whether the result belonged to a Facebook request: never, in the stand-in. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
