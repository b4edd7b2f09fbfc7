// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

import unnamed.CallbackManager;
import unnamed.LoginCallback;

/**
 * Stand-in for com.facebook.login.LoginManager under its obfuscated name and member names, as
 * SettingsActivity, FbMainActivity and FbMovieMakerActivity call them: a() = getInstance(),
 * a(CallbackManager, callback) = registerCallback, a(Activity, permissions) =
 * logInWithReadPermissions, b() = logOut. The work is in LoginManager.
 */
public class m extends LoginManager {

    m() {
    }

    public static m a() {
        return (m) getInstance();
    }

    public void a(CallbackManager callbackManager, LoginCallback<o> callback) {
        registerCallback(callbackManager, callback);
    }

    public void a(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void b() {
        logOut();
    }
}
