package unnamed;

/**
 * Stand-in for com.facebook.FacebookException under the name FacebookShareActivity's callbacks use
 * (see FacebookSdk). The stand-in ShareApi reports a failed share with it.
 */
public class ShareFailure extends FacebookError {

    public ShareFailure(String message) {
        super(message);
    }
}
