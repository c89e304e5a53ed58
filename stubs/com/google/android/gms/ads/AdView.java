package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's banner view: it never fills, so it stays empty.
 */
public class AdView extends View {
	/**
	 * Extends View here, while Google's AdView is a ViewGroup that holds the ad.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(c_2 request) {
	}

	public void c() {
	}
}
