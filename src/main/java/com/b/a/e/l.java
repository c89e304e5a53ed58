package com.b.a.e;

/**
 * Implemented by n's inner class a, which declares no members.
 */
public interface l {
}
