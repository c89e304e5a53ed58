package com.a.a.a;

import com.a.a.n;
import com.a.a.s;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Stand-in for the request queue's JSON-object request: a Volley JsonObjectRequest whose reply and
 * error reach the given callbacks on the main thread.
 */
public class h extends JsonObjectRequest {
	public h(int method, String url, JSONObject body, final n.b<JSONObject> listener, final n.a errorListener) {
		super(method, url, body, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				listener.a(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.a(new s(error));
			}
		});
	}
}
