/*
 * Stand-in for the Muneris SDK's product package (an ad and store service; not served, not rebuilt): a
 * package on sale, named by its id; a paid purchase hands it back with the order id.
 */
package muneris.android.virtualstore;

public class ProductPackage {
	private final String id;
	private final String price;
	private final AppStoreInfo appStoreInfo;
	private final String order;

	public ProductPackage(String id, String price, AppStoreInfo appStoreInfo) {
		this(id, price, appStoreInfo, null);
	}

	ProductPackage(String id, String price, AppStoreInfo appStoreInfo, String order) {
		this.id = id;
		this.price = price;
		this.appStoreInfo = appStoreInfo;
		this.order = order;
	}

	String getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}

	public AppStoreInfo getAppStoreInfo() {
		return appStoreInfo;
	}

	public String getOrder() {
		return order;
	}

	@Override
	public String toString() {
		return id;
	}
}
