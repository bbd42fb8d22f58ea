/*
 * Stand-in for the Muneris SDK's virtual store failure (an ad and store service; not served, not
 * rebuilt).
 */
package muneris.android.virtualstore.exception;

public class VirtualStoreException extends Exception {
	public VirtualStoreException(String message) {
		super(message);
	}
}
