/*
 * Stand-in for the Muneris SDK's takeover response (an ad and store service; not served, not rebuilt):
 * its built-in view is a plain placeholder dialog naming the event; closing it ends the takeover.
 */
package muneris.android.takeover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import muneris.android.Muneris;

public class TakeoverResponse {
	private final TakeoverEvent event;
	private final Activity activity;

	public TakeoverResponse(TakeoverEvent event, Activity activity) {
		this.event = event;
		this.activity = activity;
	}

	public void showBuiltInView() {
		new AlertDialog.Builder(activity)
				.setTitle(event.getEvent())
				.setMessage("Takeover for " + event.getEvent())
				.setPositiveButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						TakeoverCallback cb = Muneris.getCallback(TakeoverCallback.class);
						if (cb != null) {
							cb.onTakeoverDismiss(event);
							cb.onTakeoverRequestEnd(event);
						}
					}
				})
				.show();
	}
}
