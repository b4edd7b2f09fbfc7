// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Arrays;
import java.util.Collection;

/**
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK 4.x; Facebook's sign-in can't be
 * reached here, see com.facebook.FacebookSdk). Sign-in succeeds for a local account without showing a
 * Facebook screen: the new AccessToken holds the permissions the local account has granted the app,
 * given by the setting System.getProperty("moviemaker.facebook.permissions") (comma-separated;
 * default "public_profile,email,user_photos,publish_actions", every permission the app asks for).
 * The SDK answers through the CallbackManager when the caller passes its activity result on; the
 * stand-in answers the most recently registered login callback directly, on the main thread once
 * the caller has returned (so a callback registered right after the login call, as
 * FacebookShareActivity does, is answered too).
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> loginCallback;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * The requested permissions are ignored: the token gets the configured set, whereas the SDK
     * asks for exactly these.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String granted = System.getProperty("moviemaker.facebook.permissions",
                        "public_profile,email,user_photos,publish_actions");
                AccessToken.setCurrentAccessToken(new AccessToken(Arrays.asList(granted.split(","))));
                LoginResult result = new LoginResult();
                if (loginCallback != null) {
                    loginCallback.onSuccess(result);
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
