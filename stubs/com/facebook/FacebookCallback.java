// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

/**
 * Stand-in for com.facebook.FacebookCallback (see FacebookSdk), as SettingsActivity, FbMainActivity,
 * FbMovieMakerActivity and FacebookShareActivity implement it.
 */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
