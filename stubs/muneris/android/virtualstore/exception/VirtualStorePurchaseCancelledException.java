/*
 * Stand-in for the Muneris SDK's failure for a purchase the user cancelled (an ad and store service;
 * not served, not rebuilt).
 */
package muneris.android.virtualstore.exception;

public class VirtualStorePurchaseCancelledException extends VirtualStoreException {
	public VirtualStorePurchaseCancelledException(String message) {
		super(message);
	}
}
