package com.facebook.login;

/**
 * Stand-in for com.facebook.login.LoginResult under its obfuscated name (see LoginManager).
 */
public class o extends LoginResult {
}
