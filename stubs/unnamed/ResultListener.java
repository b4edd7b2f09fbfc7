// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package unnamed;

/**
 * Stand-in for com.facebook.FacebookCallback under the name FacebookShareActivity uses, with its
 * error type ShareFailure (see FacebookSdk).
 */
public interface ResultListener<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(ShareFailure error);
}
