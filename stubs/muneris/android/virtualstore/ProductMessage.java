/*
 * Stand-in for the Muneris SDK's product message (an ad and store service; not served, not rebuilt):
 * products the service grants the app, with where they came from ("iap", "console", ...).
 */
package muneris.android.virtualstore;

import java.util.ArrayList;

import muneris.android.message.Message;

public class ProductMessage extends Message {
	private final String source;
	private final String text;
	private final ArrayList<ProductPackageBundle> bundles;

	public ProductMessage(String source, String text, ArrayList<ProductPackageBundle> bundles) {
		this.source = source;
		this.text = text;
		this.bundles = bundles;
	}

	public ArrayList<ProductPackageBundle> getProductPackageBundles() {
		return bundles;
	}

	public String getSource() {
		return source;
	}

	/** The message's text, or defaultText when it has none. */
	public String getText(String defaultText) {
		return text != null ? text : defaultText;
	}
}
