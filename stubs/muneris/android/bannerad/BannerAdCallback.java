/*
 * Stand-in for the Muneris SDK's banner ad callback (an ad and store service; not served, not rebuilt).
 */
package muneris.android.bannerad;

import muneris.android.bannerad.exception.BannerAdException;

public interface BannerAdCallback {
	void onBannerAdInit(BannerAdEvent event);

	void onBannerAdLoad(BannerAdEvent event, BannerAdResponse response);

	void onBannerAdDismiss(BannerAdEvent event);

	void onBannerAdFail(BannerAdEvent event, BannerAdException exception);
}
