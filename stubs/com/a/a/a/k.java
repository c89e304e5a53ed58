package com.a.a.a;

import android.content.Context;

import com.a.a.m;
import com.android.volley.toolbox.Volley;

/**
 * Stand-in for the request queue's factory: a started Volley queue.
 */
public class k {
	public static m a(Context context) {
		return new m(Volley.newRequestQueue(context));
	}
}
