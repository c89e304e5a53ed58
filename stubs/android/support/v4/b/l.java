package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;

/**
 * Stand-in for the support library's Fragment: hands the framework Fragment's lifecycle on under
 * the names its subclasses override.
 */
public class l extends Fragment {
	public void a(Activity activity) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void o() {
	}

	public final m g() {
		return (m) getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		a(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		b();
	}

	@Override
	public void onStart() {
		super.onStart();
		c();
	}

	@Override
	public void onStop() {
		super.onStop();
		d();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		o();
	}
}
