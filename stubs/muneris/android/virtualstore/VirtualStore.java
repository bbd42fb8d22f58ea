/*
 * Stand-in for the Muneris SDK's virtual store (an ad and store service; not served, not rebuilt). It
 * lists no packages and leaves purchases unpaid; only a test's own call puts packages on sale or makes
 * the next purchase paid or cancelled.
 */
package muneris.android.virtualstore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import muneris.android.Muneris;
import muneris.android.virtualstore.exception.VirtualStoreException;
import muneris.android.virtualstore.exception.VirtualStorePurchaseCancelledException;

public final class VirtualStore {
	private static final int UNPAID = 0;
	private static final int PAID = 1;
	private static final int CANCELLED = 2;

	private static List<ProductPackage> packages = new ArrayList<ProductPackage>();
	private static int nextPurchase = UNPAID;
	private static int orders = 0;

	private VirtualStore() {
	}

	public static void queryProductPackages() {
		VirtualStoreCallback cb = Muneris.getCallback(VirtualStoreCallback.class);
		if (cb != null)
			cb.onProductPackagesQuery(new ArrayList<ProductPackage>(packages), null);
	}

	public static void purchase(String id, Activity activity) {
		int outcome = nextPurchase;
		nextPurchase = UNPAID;
		PurchaseStatusCallback cb = Muneris.getCallback(PurchaseStatusCallback.class);
		if (cb == null)
			return;
		ProductPackage pack = null;
		for (ProductPackage p : packages) {
			if (p.getId().equals(id))
				pack = p;
		}
		if (pack == null)
			cb.onProductPackagePurchase(new ProductPackage(id, null, null), new VirtualStoreException("No product package " + id));
		else if (outcome == PAID)
			cb.onProductPackagePurchase(new ProductPackage(pack.getId(), pack.getPrice(), pack.getAppStoreInfo(), "order-" + (++orders)), null);
		else if (outcome == CANCELLED)
			cb.onProductPackagePurchase(pack, new VirtualStorePurchaseCancelledException("Purchase cancelled"));
		else
			cb.onProductPackagePurchase(pack, new VirtualStoreException("Purchase not paid"));
	}

	/** Test use: the packages on sale. */
	public static void setProductPackages(List<ProductPackage> onSale) {
		packages = new ArrayList<ProductPackage>(onSale);
	}

	/** Test use: the next purchase is paid. */
	public static void payNextPurchase() {
		nextPurchase = PAID;
	}

	/** Test use: the next purchase is cancelled by the user. */
	public static void cancelNextPurchase() {
		nextPurchase = CANCELLED;
	}
}
