/*
 * Stand-in for the Muneris SDK's takeover failure (an ad and store service; not served, not rebuilt).
 */
package muneris.android.takeover.exception;

public class TakeoverException extends Exception {
	public TakeoverException(String message) {
		super(message);
	}
}
