package unnamed;

/**
 * Stand-in for com.facebook.ProfileTracker (see FacebookSdk). The callers only declare a field of
 * this type and leave it null.
 */
public class ProfileTracker {
}
