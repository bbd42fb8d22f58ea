/*
 * Stand-in for the Muneris SDK's banner ad response (an ad and store service; not served, not rebuilt):
 * the loaded banner's view.
 */
package muneris.android.bannerad;

import android.view.View;

public class BannerAdResponse {
	private final View bannerAdView;

	public BannerAdResponse(View bannerAdView) {
		this.bannerAdView = bannerAdView;
	}

	public View getBannerAdView() {
		return bannerAdView;
	}
}
