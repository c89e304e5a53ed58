package com.a.a;

/**
 * Stand-in for the request queue's error: carries the error that Volley reported.
 */
public class s extends Exception {
	public s(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
