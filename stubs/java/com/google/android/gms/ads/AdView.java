/*
 * Stand-in for Google Mobile Ads' banner view (the SDK is served by no registry reachable here).
 * Only the members AdAdmob calls. It is an empty view: the banner loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		setMinimumHeight(adSize.height);
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
