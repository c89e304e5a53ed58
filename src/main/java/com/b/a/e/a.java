/*
 * Each method sets one flag; isDestroyed is never cleared, and same-package code reads both flags
 * directly.
 */
package com.b.a.e;

/**
 * The lifecycle object that n forwards to: it keeps whether its fragment is started and whether it
 * is destroyed.
 */
public class a {
	boolean isStarted;
	boolean isDestroyed;

	public void a() {
		isStarted = true;
	}

	public void b() {
		isStarted = false;
	}

	public void c() {
		isDestroyed = true;
	}
}
