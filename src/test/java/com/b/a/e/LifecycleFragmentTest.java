/*
 * Adds an n built around a plain a to a Robolectric activity. It then checks, through k and
 * reflection, that the root found under k.TAG lists that n and not itself. It also checks that
 * start, stop and destroy reach the a flags, and that onLowMemory reaches a registered h_2 only.
 */
package com.b.a.e;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.b.m;

import com.b.a.h_2;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The lifecycle fragment as a library caller adds it to an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentTest {
	/**
	 * An empty subclass of m, built by Robolectric as the host; the test uses the manager that e()
	 * returns.
	 */
	public static class Host extends m {
	}

	private int lowMemoryCalls;

	@SuppressWarnings("unchecked")
	private static Set<n> registered(n root) throws ReflectiveOperationException {
		// Reads n's private field d, which the test treats as the set of registered fragments.
		java.lang.reflect.Field children = n.class.getDeclaredField("d");
		children.setAccessible(true);
		return (Set<n>) children.get(root);
	}

	@Test
	public void fragmentRegistersWithTheRootAndHandsOnItsLifecycle() throws Exception {
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).create();
		a lifecycle = new a();
		n fragment = new n(lifecycle);
		controller.get().e().beginTransaction().add(fragment, "caller").commit();
		controller.start();
		// Idling the main looper runs the committed transaction, so the fragment is attached and
		// started before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		n root = k.a().a(controller.get().e());
		assertNotSame(fragment, root);
		assertSame(root, controller.get().e().findFragmentByTag(k.TAG));
		assertTrue(registered(root).contains(fragment));
		assertFalse(registered(root).contains(root));
		assertTrue(lifecycle.isStarted);

		fragment.onLowMemory();                      // no request manager yet
		fragment.a(new h_2() {
			@Override
			public void a() {
				lowMemoryCalls++;
			}
		});
		fragment.onLowMemory();
		assertEquals(1, lowMemoryCalls);

		controller.stop();
		assertFalse(lifecycle.isStarted);
		controller.destroy();
		assertTrue(lifecycle.isDestroyed);
		assertFalse(registered(root).contains(fragment));
		fragment.b();                                // a repeated detach does nothing
		try {
			// The activity is already destroyed, so k's commit on its manager throws the
			// IllegalStateException the test expects.
			k.a().a(Robolectric.buildActivity(Host.class).create().destroy().get().e());   // takes no new root
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
