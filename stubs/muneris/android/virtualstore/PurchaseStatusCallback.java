/*
 * Stand-in for the Muneris SDK's purchase result callback (an ad and store service; not served, not
 * rebuilt).
 */
package muneris.android.virtualstore;

import muneris.android.virtualstore.exception.VirtualStoreException;

public interface PurchaseStatusCallback {
	void onProductPackagePurchase(ProductPackage productPackage, VirtualStoreException exception);
}
