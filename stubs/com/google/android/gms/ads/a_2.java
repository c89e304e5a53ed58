package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad listener; the never-filling stand-ins call none of it.
 */
public interface a_2 {
	void a();

	void b();

	void c();
}
