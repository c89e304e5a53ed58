package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request under its obfuscated names, built by new c_2.a().a().
 */
public class c_2 extends AdRequest {
	public static class a {
		public c_2 a() {
			return new c_2();
		}
	}
}
