/*
 * Stand-in for the Facebook SDK's TokenCachingStrategy (not served, not rebuilt): only the type that
 * Session.restoreSession takes. The stand-in Session keeps its token in the app's SharedPreferences.
 */
package com.facebook;

/**
 * Empty here; the Facebook SDK's class declares abstract load, save and clear.
 */
public abstract class TokenCachingStrategy {
}
