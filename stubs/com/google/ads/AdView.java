/*
 * Stand-in for the ad service's banner view, written for this project so that it builds and runs
 * without the ad library or the network: it takes the banner's room and shows a plain grey bar,
 * redrawn on each loadAd. No ad is fetched.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize __size;
	
	/**
	 * The publisher id is ignored here; the library's view requests ads with it.
	 */
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		__size = size;
		setBackgroundColor(Color.GRAY);
	}
	
	public void loadAd(AdRequest request) {
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (__size.getWidth() * density), widthMeasureSpec),
				resolveSize((int) (__size.getHeight() * density), heightMeasureSpec));
	}
}
