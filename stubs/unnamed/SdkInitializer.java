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
