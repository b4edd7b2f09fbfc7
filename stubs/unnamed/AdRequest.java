// Stand-in for Google Mobile Ads (not served here); it never loads an ad. See the class comment.
package unnamed;

/**
 * Stand-in for Google Mobile Ads' AdRequest (not served here). It carries nothing, since the
 * stand-in InterstitialAdManager never loads an ad. The builder is provided under the names the
 * callers use: Builder.build(), AdRequestBuilder.build()/a() and a.a().
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    public static class AdRequestBuilder extends Builder {
        public AdRequest a() {
            return build();
        }
    }

    public static class a extends Builder {
        public AdRequest a() {
            return build();
        }
    }
}
