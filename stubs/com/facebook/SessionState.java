/*
 * Stand-in for the Facebook SDK's SessionState (the SDK signs in only through Facebook's app and
 * servers, not reachable here; not served, not rebuilt): the states a Session reports.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
