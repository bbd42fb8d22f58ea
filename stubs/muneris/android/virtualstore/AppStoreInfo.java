/*
 * Stand-in for the Muneris SDK's app store details of a package (an ad and store service; not served,
 * not rebuilt): the price as the app store shows it locally.
 */
package muneris.android.virtualstore;

public class AppStoreInfo {
	private final String localPriceWithCurrency;

	public AppStoreInfo(String localPriceWithCurrency) {
		this.localPriceWithCurrency = localPriceWithCurrency;
	}

	public String getLocalPriceWithCurrency() {
		return localPriceWithCurrency;
	}
}
