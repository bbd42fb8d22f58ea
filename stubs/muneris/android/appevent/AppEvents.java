/*
 * Stand-in for the Muneris SDK's app events (an ad and store service; not served, not rebuilt):
 * reporting an event requests its takeover, which loads at once as a placeholder for the event.
 */
package muneris.android.appevent;

import android.app.Activity;

import muneris.android.Muneris;
import muneris.android.takeover.TakeoverCallback;
import muneris.android.takeover.TakeoverEvent;
import muneris.android.takeover.TakeoverResponse;

public final class AppEvents {
	private AppEvents() {
	}

	public static void report(String event, Activity activity) {
		TakeoverCallback cb = Muneris.getCallback(TakeoverCallback.class);
		if (cb == null)
			return;
		TakeoverEvent takeoverEvent = new TakeoverEvent(event);
		cb.onTakeoverRequestStart(takeoverEvent);
		cb.onTakeoverLoad(takeoverEvent, new TakeoverResponse(takeoverEvent, activity));
	}
}
