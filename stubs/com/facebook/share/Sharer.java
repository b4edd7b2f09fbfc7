package com.facebook.share;

/**
 * Stand-in for com.facebook.share.Sharer (see ShareApi). FacebookShareActivity reads nothing from
 * the result.
 */
public interface Sharer {

    class Result {
    }
}
