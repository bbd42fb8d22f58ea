/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * an ad space's layout in a ViewGroup; its ad view is a plain coloured banner-sized placeholder
 * (no ad is fetched or drawn), put in and taken out by the notification centre.
 */
package com.google.ads.mediation.flurry.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class l {
	private final j adSpace;
	final ViewGroup viewGroup;
	final View adView;

	public l(Context context, j adSpace, ViewGroup viewGroup) {
		this.adSpace = adSpace;
		this.viewGroup = viewGroup;
		float density = context.getResources().getDisplayMetrics().density;
		adView = new View(context);
		adView.setBackgroundColor(Color.GRAY);
		adView.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
	}

	public j b() {
		return adSpace;
	}
}
