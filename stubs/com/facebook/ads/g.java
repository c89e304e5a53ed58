package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook's interstitial ad: it never fills, so it is never loaded, shows nothing and
 * sends nothing to a network.
 */
public class g implements a_2 {
	/**
	 * Both arguments are dropped, every body is empty and b() is fixed at false; Facebook's
	 * interstitial requests ads over the network and calls its listener.
	 */
	public g(Context context, String placementId) {
	}

	public void a(i listener) {
	}

	public void a() {
	}

	public boolean b() {
		return false;
	}

	public void c() {
	}
}
