/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * the one notification centre: one listener per ad space name, and the ad views of layouts
 * added to, shown in, hidden in and removed from their ViewGroups.
 */
package com.google.ads.mediation.flurry.a.a;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class a {
	private static final a INSTANCE = new a();
	private final Map<String, e> listeners = new HashMap<>();

	public static a a() {
		return INSTANCE;
	}

	public void a(String adSpaceName, e listener) throws g {
		if (listeners.containsKey(adSpaceName)) {
			throw new g("ad space already has a listener: " + adSpaceName);
		}
		listeners.put(adSpaceName, listener);
	}

	public void b(String adSpaceName, e listener) {
		listeners.remove(adSpaceName, listener);
	}

	public void a(l layout) {
		layout.viewGroup.addView(layout.adView);
	}

	public void b(l layout) {
		layout.viewGroup.removeView(layout.adView);
	}

	public void c(l layout) {
		layout.adView.setVisibility(View.VISIBLE);
	}

	public void d(l layout) {
		layout.adView.setVisibility(View.GONE);
	}
}
