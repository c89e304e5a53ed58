package android.support.v4.b;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's fragment host activity: e() gives its fragment manager.
 */
public class m extends Activity {
	public FragmentManager e() {
		return getFragmentManager();
	}
}
