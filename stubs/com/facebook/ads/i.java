package com.facebook.ads;

/**
 * Stand-in for Facebook's interstitial listener; the never-filling stand-in calls none of it.
 */
public interface i {
	void a(a_2 ad);

	void a(a_2 ad, b error);

	void b(a_2 ad);

	void c(a_2 ad);

	void d(a_2 ad);

	void e(a_2 ad);
}
