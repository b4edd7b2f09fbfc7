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
