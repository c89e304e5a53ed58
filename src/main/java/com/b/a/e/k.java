/*
 * One shared k serves every activity. a(FragmentManager) checks the tag first, then the pending
 * map, and only when both miss does it create, commit and record a new n, so repeated calls made
 * before the commit runs get the same root.
 */
package com.b.a.e;

import android.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each activity's root n: the one added before, or a new one that it adds. A fragment
 * manager that can no longer take a transaction throws IllegalStateException.
 */
public class k {
	static final String TAG = "com.b.a.e.root";
	private static final k INSTANCE = new k();
	/**
	 * Roots whose transaction has not run yet, so that findFragmentByTag can't see them.
	 */
	private final Map<FragmentManager, n> pending = new HashMap<FragmentManager, n>();

	public static k a() {
		return INSTANCE;
	}

	public n a(FragmentManager fragmentManager) {
		n root = (n) fragmentManager.findFragmentByTag(TAG);
		if (root != null) {
			// Once the manager can find the root itself, the map entry is no longer needed.
			pending.remove(fragmentManager);
			return root;
		}
		root = pending.get(fragmentManager);
		if (root == null) {
			root = new n();
			fragmentManager.beginTransaction().add(root, TAG).commit();
			pending.put(fragmentManager, root);
		}
		return root;
	}
}
