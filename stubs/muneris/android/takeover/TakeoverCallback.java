/*
 * Stand-in for the Muneris SDK's takeover callback (an ad and store service; not served, not rebuilt).
 */
package muneris.android.takeover;

import muneris.android.takeover.exception.TakeoverException;

public interface TakeoverCallback {
	void onTakeoverRequestStart(TakeoverEvent event);

	void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response);

	void onTakeoverDismiss(TakeoverEvent event);

	void onTakeoverFail(TakeoverEvent event, TakeoverException exception);

	void onTakeoverRequestEnd(TakeoverEvent event);
}
