/*
 * A single no-argument callback, so implementers receive no memory details.
 */
package com.b.a;

/**
 * The request manager that a library caller hands to com.b.a.e.n; a() is told of low memory.
 */
public interface h_2 {
	void a();
}
