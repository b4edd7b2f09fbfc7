package unnamed;

/**
 * Stand-in for com.facebook.HttpMethod (see FacebookSdk). The callers only read from the Graph.
 */
public enum HttpMethod {
    GET
}
