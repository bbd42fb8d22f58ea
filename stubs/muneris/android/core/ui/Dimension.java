/*
 * Stand-in for the Muneris SDK's size type (an ad and store service; not served, not rebuilt).
 */
package muneris.android.core.ui;

public class Dimension {
	public final int width;
	public final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
