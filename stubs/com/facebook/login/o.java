// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook.login;

/**
 * Stand-in for com.facebook.login.LoginResult under its obfuscated name (see LoginManager).
 */
public class o extends LoginResult {
}
