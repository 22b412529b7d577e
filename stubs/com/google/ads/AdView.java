/*
 * Stand-in for the ad service's banner view (not rebuilt): a View that shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	/** Takes the banner's size, whatever its layout asks. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(adSize.width, adSize.height);
	}

	/** Requests nothing: no ad is ever shown. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
