package unnamed;

/**
 * Stand-in for com.facebook.FacebookCallback (see FacebookSdk), as SettingsActivity, FbMainActivity
 * and FbMovieMakerActivity implement it.
 */
public interface LoginCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookError error);
}
