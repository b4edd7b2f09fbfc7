// Stand-in for Google Mobile Ads (not served here); it never loads an ad. See the class comment.
package unnamed;

/**
 * Stand-in for Google Mobile Ads' AdListener (not served here). The stand-in InterstitialAdManager
 * never shows an ad, so onAdClosed is never called.
 */
public abstract class AdCloseListener {

    public void onAdClosed() {
    }
}
