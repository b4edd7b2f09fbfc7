// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for com.facebook.FacebookSdk (Facebook SDK 4.x). Facebook's sign-in and Graph servers
 * can't be reached here, so the Facebook classes in this folder are a plain stand-in: sign-in
 * succeeds for a local account and every Graph request is answered from a local folder that stands
 * in for Facebook's server (see GraphRequest for its layout). That folder is given by the setting
 * System.getProperty("moviemaker.facebook.dir"), default &lt;external storage&gt;/moviemaker/facebook.
 */
public class FacebookSdk {

    /** Nothing to set up: the stand-in needs no app id and keeps no state per context. */
    public static void sdkInitialize(Context context) {
    }

    /** The folder that stands in for Facebook's Graph server. */
    public static File getGraphDir() {
        // The SDK has no such method.
        return new File(System.getProperty("moviemaker.facebook.dir",
                new File(Environment.getExternalStorageDirectory(), "moviemaker/facebook").getPath()));
    }
}
