package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's interstitial ad under its obfuscated names; it never fills.
 */
public class g extends InterstitialAd {
	public g(Context context) {
		super(context);
	}

	/**
	 * The id is dropped; Google's interstitial requires an ad unit id before loadAd, and nothing
	 * here checks for one.
	 */
	public void a(String adUnitId) {
	}

	public void a(a_2 listener) {
	}

	public void a(c_2 request) {
		loadAd(request);
	}

	public boolean a() {
		return isLoaded();
	}

	public void b() {
		show();
	}
}
