/*
 * Stand-in for the Muneris SDK's virtual store callback (an ad and store service; not served, not
 * rebuilt).
 */
package muneris.android.virtualstore;

import java.util.List;

import muneris.android.virtualstore.exception.VirtualStoreException;

public interface VirtualStoreCallback {
	void onProductPackagesQuery(List<ProductPackage> productPackages, VirtualStoreException exception);

	void onProductsQuery(List<Product> products, VirtualStoreException exception);

	void onProductPackagesRestore(List<ProductPackage> productPackages, VirtualStoreException exception);
}
