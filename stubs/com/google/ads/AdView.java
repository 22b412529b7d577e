/*
 * Stand-in for the ad service's banner view (not rebuilt): a View that shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setLayoutParams(new RelativeLayout.LayoutParams(adSize.width, adSize.height));
	}

	/** Requests nothing: no ad is ever shown. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
