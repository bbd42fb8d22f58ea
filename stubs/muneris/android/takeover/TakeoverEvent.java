/*
 * Stand-in for the Muneris SDK's takeover event (an ad and store service; not served, not rebuilt):
 * the app event a takeover was requested for.
 */
package muneris.android.takeover;

public class TakeoverEvent {
	private final String event;

	public TakeoverEvent(String event) {
		this.event = event;
	}

	public String getEvent() {
		return event;
	}
}
