// Stand-in for the app's Instagram OAuth client (Instagram's legacy API is shut down): a local folder is the account. See the class comment.
package unnamed;

import android.content.Context;

/**
 * Stand-in for the app's Instagram OAuth client under the name and listener InstaMovieMakerActivity
 * uses (fetchMedia = loadPhotos); the work is in InstagramClient (see there for the local account,
 * its folder and the date filter).
 */
public class InstagramLoader extends InstagramClient {

    public interface Listener {
        void onLoginSuccess();

        void onLoginFailed(String message);
    }

    public InstagramLoader(Context context, String clientId, String clientSecret, String callbackUrl,
                           boolean flag, long startDate, long endDate, boolean filterByDate) {
        super(context, clientId, clientSecret, callbackUrl, flag, startDate, endDate, filterByDate);
    }

    public void setListener(final Listener listener) {
        setAuthListener(new InstagramClient.AuthListener() {
            @Override
            public void onAuthSuccess() {
                listener.onLoginSuccess();
            }

            @Override
            public void onAuthFailure(String error) {
                listener.onLoginFailed(error);
            }
        });
    }

    public void fetchMedia() {
        loadPhotos();
    }
}
