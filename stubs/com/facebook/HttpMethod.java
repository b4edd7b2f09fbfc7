// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

/**
 * Stand-in for com.facebook.HttpMethod (see FacebookSdk). The callers only read from the Graph.
 */
public enum HttpMethod {
    /**
     * The SDK also has POST and DELETE.
     */
    GET
}
