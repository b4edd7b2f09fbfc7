// Stand-in for the app's Instagram OAuth client (Instagram's legacy API is shut down): a local folder is the account. See the class comment.
package unnamed;

import android.content.Context;

/**
 * Stand-in for the app's Instagram OAuth client under the name and listener SettingsActivity uses;
 * the work is in InstagramClient (see there for the local account and its folder).
 */
public class InstagramAuth extends InstagramClient {

    public interface AuthListener {
        void onSuccess();

        void onFailure(String error);
    }

    public InstagramAuth(Context context, String clientId, String clientSecret, String callbackUrl,
                         boolean flag, long startDate, long endDate, boolean filterByDate) {
        super(context, clientId, clientSecret, callbackUrl, flag, startDate, endDate, filterByDate);
    }

    public void setAuthListener(final AuthListener listener) {
        super.setAuthListener(new InstagramClient.AuthListener() {
            @Override
            public void onAuthSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onAuthFailure(String error) {
                listener.onFailure(error);
            }
        });
    }

    /** There is no Instagram sign-in page to show: authorize() signs in locally. */
    public void showDialog() {
    }
}
