package com.facebook.login;

/**
 * Stand-in for com.facebook.login.LoginResult (see LoginManager). The callers read nothing from it:
 * they take the signed-in token from AccessToken.getCurrentAccessToken().
 */
public class LoginResult {
}
