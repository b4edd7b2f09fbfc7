// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook.share;

/**
 * Stand-in for com.facebook.share.Sharer (see ShareApi). FacebookShareActivity reads nothing from
 * the result.
 */
public interface Sharer {

    class Result {
    }
}
