/*
 * Stand-in for the Muneris SDK's banner ad failure (an ad and store service; not served, not rebuilt).
 */
package muneris.android.bannerad.exception;

public class BannerAdException extends Exception {
	public BannerAdException(String message) {
		super(message);
	}
}
