/*
 * On attach, looks up a root instance through k.a().a(g().e()) and, unless that root is this
 * instance, adds itself to the root's child set; b() removes it again and clears the link. The c,
 * d and o overrides call a, b and c on the held com.b.a.e.a after super, and onLowMemory calls a()
 * on the h_2 once one has been set.
 */
package com.b.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.b.a.h_2;

import java.util.HashSet;

/**
 * An empty fragment that forwards its lifecycle events to a lifecycle object.
 */
public class n extends android.support.v4.b.l {
	private final com.b.a.e.a b;
	private final l c = new n.a();
	private h_2 a;
	private n e;
	private final HashSet<n> d = new HashSet<n>();

	public n() {
		this(new com.b.a.e.a());
	}

	@SuppressLint("ValidFragment")
	public n(com.b.a.e.a b) {
		this.b = b;
	}

	private void a(n child) {
		d.add(child);
	}

	private void b(n child) {
		d.remove(child);
	}

	public h_2 T() {
		return a;
	}

	public l U() {
		return c;
	}

	com.b.a.e.a a() {
		return b;
	}

	private class a implements l {

	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
		try {
			e =
				k.a().a(
					g().e());
			// Skipping itself keeps a root out of its own child set.
			if (e != this) {
				e.a(this);
			}
		} catch (IllegalStateException e) {
			if (Log.isLoggable("SupportRMFragment", Log.WARN)) {
				Log.w("SupportRMFragment", "Unable to register fragment with root", e);
			}
		}
	}

	public void a(h_2 requestManager) {
		this.a = requestManager;
	}

	@Override
	public void b() {
		super.b();
		if (e != null) {
			e.b(this);
			e = null;
		}
	}

	@Override
	public void c() {
		super.c();
		b.a();
	}

	@Override
	public void d() {
		super.d();
		b.b();
	}

	@Override
	public void o() {
		super.o();
		b.c();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (a != null) {
			a.a();
		}
	}
}
