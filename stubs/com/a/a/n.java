package com.a.a;

/**
 * Stand-in for the request queue's reply holder: its reply (b) and error (a) callbacks.
 */
public class n {
	public interface b<T> {
		void a(T response);
	}

	public interface a {
		void a(s error);
	}
}
