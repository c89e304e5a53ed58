package com.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Stand-in for the request queue: hands each request on to a Volley queue.
 */
public class m {
	private final RequestQueue queue;

	public m(RequestQueue queue) {
		this.queue = queue;
	}

	public void a(Request<?> request) {
		queue.add(request);
	}
}
