/*
 * Starts whichever activity the manifest declares as launcher and points it at a local app-list
 * server. It waits until the apps list has entries, then prints the activity's class and every
 * listed item. It then renders the window into target/start.png and only after that asserts that
 * the list is not empty. The server is stopped once the list is filled, before the printing and
 * drawing.
 */
package gameplay.dev.carracing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import appservice.AppListServer;

import gameplay.dev.carracing.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the launcher activity under Robolectric, against the app-list stand-in on
 * 127.0.0.1. Prints which screen shows and saves it as target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which url() reports. That URL must be in
		// AppConfig before setup() so the screen's fetch goes to this server.
		AppListServer server = AppListServer.start(0);
		AppConfig.serviceUrl = server.url();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name comes from the launch intent, so replacing the launcher activity needs no
		// change here. asSubclass throws if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView apps = screen.findViewById(R.id.apps_list);
		// Polls at most 200 times with 25 ms sleeps, about 5 s. Idling runs the replies posted to
		// the main looper, while the real sleep lets work off the main thread proceed. A list
		// still empty after that fails only at the final assert.
		for (int i = 0; i < 200 && apps.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One more idle runs whatever was posted after the count became nonzero, before the server
		// goes away.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();

		System.out.println("Screen shown: " + screen.getClass().getSimpleName());
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			System.out.println("  app: " + apps.getAdapter().getItem(i));
		}
		View window = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// A relative path, resolved against the working directory; if target does not exist, the
		// FileOutputStream throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
		// Asserting last means a run with an empty list still prints and saves the picture before
		// failing.
		assertTrue(apps.getAdapter().getCount() > 0);
	}
}
