// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package unnamed;

import android.content.Intent;

/**
 * Stand-in for com.facebook.CallbackManager under the name FacebookShareActivity uses
 * (dispatchResult = onActivityResult); see CallbackManager.
 */
public class CallbackRegistry extends CallbackManager {

    public static class Factory {
        public static CallbackRegistry create() {
            return new CallbackRegistry();
        }
    }

    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }
}
