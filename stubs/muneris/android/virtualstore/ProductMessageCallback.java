/*
 * Stand-in for the Muneris SDK's product message callback (an ad and store service; not served, not
 * rebuilt).
 */
package muneris.android.virtualstore;

public interface ProductMessageCallback {
	void onProductMessageReceive(ProductMessage message);
}
