/*
 * Stand-in for the Muneris SDK's virtual product (an ad and store service; not served, not rebuilt).
 */
package muneris.android.virtualstore;

public class Product {
	private final String name;

	public Product(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
