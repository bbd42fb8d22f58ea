/*
 * Stand-in for the Muneris SDK's banner ad event (an ad and store service; not served, not rebuilt):
 * carries the banner size the app asks for.
 */
package muneris.android.bannerad;

import muneris.android.core.ui.Dimension;

public class BannerAdEvent {
	private Dimension bannerSize;

	public void setBannerSize(Dimension size) {
		bannerSize = size;
	}

	public Dimension getBannerSize() {
		return bannerSize;
	}
}
