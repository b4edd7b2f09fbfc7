package unnamed;

/**
 * Stand-in for com.facebook.FacebookException (see FacebookSdk).
 */
public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
