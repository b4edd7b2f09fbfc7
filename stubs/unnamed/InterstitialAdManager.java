// Stand-in for Google Mobile Ads (not served here); it never loads an ad. See the class comment.
package unnamed;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads 11.x is not served here, and no
 * ad server can be reached). It never loads an ad: isLoaded() is always false, so every caller's
 * "ad loaded" branch is skipped and the app goes straight on. It has the real class's members that
 * the activities call, under their real names.
 */
public class InterstitialAdManager {

    public InterstitialAdManager(Context context) {
    }

    /**
     * Drops the id, unlike the real class, which keeps it and refuses a second one.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is requested: there is no ad server. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** The listener is never called, since no ad is ever shown. */
    public void setAdListener(AdCloseListener listener) {
    }

    /** Like the real one when no ad is loaded: shows nothing. */
    public void show() {
    }
}
