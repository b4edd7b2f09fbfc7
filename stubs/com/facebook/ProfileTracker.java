// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

/**
 * Stand-in for com.facebook.ProfileTracker (see FacebookSdk). The callers only declare a field of
 * this type and leave it null.
 */
public class ProfileTracker {
}
