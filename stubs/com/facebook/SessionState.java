/*
 * Stand-in for the Facebook SDK's SessionState (the SDK signs in only through Facebook's app and
 * servers, not reachable here; not served, not rebuilt): the states a stand-in Session goes through.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
