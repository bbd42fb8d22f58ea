/*
 * Stand-in for the Muneris SDK's product bundle (an ad and store service; not served, not rebuilt): a
 * quantity of one product.
 */
package muneris.android.virtualstore;

public class ProductPackageBundle {
	private final Product product;
	private final int quantity;

	public ProductPackageBundle(Product product, int quantity) {
		this.product = product;
		this.quantity = quantity;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}
}
