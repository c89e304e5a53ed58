package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's interstitial ad: it never fills, so it is never loaded, shows nothing and
 * sends nothing to a network.
 */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	/**
	 * Fixed at false here; Google's interstitial turns true once loadAd has fetched an ad, and
	 * show() displays it only then.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public void loadAd(AdRequest request) {
	}
}
