// Stand-in for Google Mobile Ads (not served here); it never loads an ad. See the class comment.
package unnamed;

/**
 * Stand-in for Google Mobile Ads' AdRequest (not served here). It carries nothing, since the
 * stand-in InterstitialAdManager never loads an ad. Callers build it as the real one:
 * new AdRequest.Builder().build().
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
