// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package unnamed;

import android.content.Context;

/**
 * Stand-in for com.facebook.FacebookSdk under the name FacebookShareActivity uses (see FacebookSdk).
 */
public class SdkInitializer {

    public static void initialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }
}
