/*
 * Tests the splash and exit screens, the app-list fetcher, the token task and the settings helpers
 * with Robolectric, each test against its own local server on a free port. setUp points AppConfig
 * at that server and resets its static fields, which would otherwise carry one test's values into
 * the next; tearDown stops the server. Replies come back on the main looper, so tests wait through
 * await, which idles that looper, rather than by sleeping alone.
 */
package gameplay.dev.carracing.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import appservice.AppListServer;

import gameplay.dev.carracing.MainActivity;
import gameplay.dev.carracing.R;
import gameplay.dev.carracing.common.AppConfig;
import gameplay.dev.carracing.common.AppItem;
import gameplay.dev.carracing.common.AppListFetcher;
import gameplay.dev.carracing.task.TokenTask;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash and exit screens, the app-list fetch and the token registration, against the
 * app-list stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	private AppListServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppListServer.start(0);
		AppConfig.serviceUrl = server.url();
		// The bundled data holds this id; the tests expect 3 splash apps and 2 exit apps for it.
		AppConfig.appId = "345";
		AppConfig.privacyLink = null;
		AppConfig.acLink = null;
		// Fresh empty lists, so size checks in a test see only that test's fetch.
		AppConfig.splashApps = new ArrayList<AppItem>();
		AppConfig.exitApps = new ArrayList<AppItem>();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main thread, where the replies arrive, until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of idling followed by a 25 ms sleep, about 5 s. The final assert
		// fails the test if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static ListView list(AppListActivity screen) {
		return screen.findViewById(R.id.apps_list);
	}

	private static int shown(AppListActivity screen) {
		// A screen with no adapter yet counts as 0 shown, so callers can poll before the screen
		// sets one.
		return list(screen).getAdapter() == null ? 0 : list(screen).getAdapter().getCount();
	}

	private static String nameAt(ListView list, int position) {
		// The adapter's items are app names as strings; any other item type makes this cast throw.
		return (String) list.getAdapter().getItem(position);
	}

	/** A context that hands the fetcher's outcome to the test. */
	static class Recorder extends ContextWrapper implements AppListFetcher.ResultListener {
		boolean called;
		ArrayList<AppItem> apps;

		Recorder(Context base) {
			super(base);
		}

		@Override
		public void onAppsLoaded(ArrayList<AppItem> appItemArrayList, boolean isSplash) {
			called = true;
			apps = appItemArrayList;
		}
	}

	@Test
	public void splashShowsTheAppsRegistersOnceAndStartsTheGame() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ListView list = list(splash);
		await(() -> shown(splash) == 3);
		assertEquals("Puzzle Blocks", nameAt(list, 0));
		// Position 1 is the second app; its click must start an ACTION_VIEW intent for that app's
		// link.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://example.com/apps/speed-boat", open.getDataString());
		splash.findViewById(R.id.privacy_link).performClick();
		assertEquals("https://example.com/carracing/privacy", shadowOf(splash).getNextStartedActivity().getDataString());

		// Registration runs in the background and ends by saving the token flag. A second splash
		// after that must not register again, and the 200 ms sleep gives any extra registration
		// time to reach the server.
		await(() -> AppConfig.readBoolean(app, "token"));
		assertEquals(1, server.registrations("345"));
		Robolectric.buildActivity(SplashActivity.class).setup();
		Thread.sleep(200);
		assertEquals(1, server.registrations("345"));

		// Play starts MainActivity and finishes the splash screen.
		splash.findViewById(R.id.btn_play).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void fetchCachesTheReplySetsTheLinksAndHandsOnTheList() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits on the shared list rather than on the screen, because the fetch fills
		// AppConfig.splashApps and both links.
		await(() -> AppConfig.splashApps.size() == 3);
		AppItem first = AppConfig.splashApps.get(0);
		assertEquals("https://example.com/apps/puzzle-blocks", first.getApplicationLink());
		assertEquals("https://example.com/icons/puzzle-blocks.png", first.getIconLink());
		assertEquals("https://example.com/carracing/privacy", AppConfig.privacyLink);
		assertEquals("https://example.com/carracing/apps", AppConfig.acLink);
		// The raw reply is cached under splash_json. exit_json was never fetched, so readString
		// gives its default, the empty string.
		JSONObject cached = new JSONObject(AppConfig.readString(splash, "splash_json"));
		assertEquals(3, cached.getJSONArray("data").length());
		assertEquals("", AppConfig.readString(splash, "exit_json"));
	}

	@Test
	public void fetchReportsNullForAFailedRequestAMissingLinkOrABadEntry() throws Exception {
		Recorder recorder = new Recorder(app);
		AppConfig.appId = "999";                     // the service doesn't hold it
		new AppListFetcher().fetchApps(recorder, "splash", true);
		// The 404 reply still calls back, with null.
		await(() -> recorder.called);
		assertNull(recorder.apps);

		server.stop();
		// A reply with no privacy_link gives null, yet the raw reply has already been cached under
		// exit_json.
		server = AppListServer.start(0, new JSONObject("{\"7\": {\"ac_link\": \"a\", \"exit\": [], "
				+ "\"splash\": [{\"application_name\": \"n\", \"application_link\": \"l\"}]}}"));
		AppConfig.serviceUrl = server.url();
		AppConfig.appId = "7";
		Recorder noPrivacyLink = new Recorder(app);
		new AppListFetcher().fetchApps(noPrivacyLink, "exit", false);
		await(() -> noPrivacyLink.called);
		assertNull(noPrivacyLink.apps);
		assertTrue(AppConfig.readString(app, "exit_json").contains("ac_link"));   // cached before parsing

		server.stop();
		// Here the entry lacks icon_link, which gives null again, but privacyLink was already set
		// to p before the entry was read.
		server = AppListServer.start(0, new JSONObject("{\"7\": {\"privacy_link\": \"p\", \"ac_link\": \"a\", "
				+ "\"splash\": [{\"application_name\": \"n\", \"application_link\": \"l\"}]}}"));
		AppConfig.serviceUrl = server.url();
		Recorder noIcon = new Recorder(app);
		new AppListFetcher().fetchApps(noIcon, "splash", true);
		await(() -> noIcon.called);
		assertNull(noIcon.apps);
		assertEquals("p", AppConfig.privacyLink);
	}

	@Test
	public void aNullListShowsNoneAndTheScreenStaysUsable() {
		AppConfig.appId = "999";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Calling the listener directly with null must leave an empty list and a working play
		// button.
		splash.onAppsLoaded(null, true);
		assertEquals(0, shown(splash));
		splash.findViewById(R.id.btn_play).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tokenIsSavedOnlyWhenTheServiceSaysTrue() throws Exception {
		AppConfig.appId = "999";
		// get waits up to 10 s for the task. The server counts 999 but answers it with status
		// false, so no flag is saved.
		new TokenTask(app).execute("999").get(10, TimeUnit.SECONDS);
		assertEquals(1, server.registrations("999"));
		assertFalse(AppConfig.readBoolean(app, "token"));
		AppConfig.appId = "345";
		new TokenTask(app).execute("345").get(10, TimeUnit.SECONDS);
		assertTrue(AppConfig.readBoolean(app, "token"));
	}

	@Test
	public void withoutANetworkTheScreensShowTheCachedListAndAskNothing() {
		// A null active network makes isNetworkAvailable false for the screens.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AppConfig.isNetworkAvailable(app));
		// With no network the exit screen shows this cached reply. The splash screen has no cache
		// here and shows nothing, and no registration reaches the server.
		AppConfig.saveString(app, "exit_json", "{\"data\": [{\"application_name\": \"Cached\", "
				+ "\"application_link\": \"l\", \"icon_link\": \"i\"}]}");
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		assertEquals("Cached", nameAt(list(exit), 0));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(0, shown(splash));
		assertEquals(0, server.registrations("345"));
	}

	@Test
	public void exitScreenShowsTheExitAppsGoesBackToTheGameOrLeaves() throws Exception {
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		// The bundled data lists 2 exit apps for 345, with Word Garden first.
		await(() -> shown(exit) == 2);
		assertEquals("Word Garden", nameAt(list(exit), 0));
		assertEquals(2, AppConfig.exitApps.size());
		exit.findViewById(R.id.btn_play).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());

		// A fresh screen, because play on the first one already started MainActivity. The idle
		// runs whatever the exit click posted before finishing is checked.
		ExitActivity again = Robolectric.buildActivity(ExitActivity.class).setup().get();
		again.findViewById(R.id.btn_exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void theCloseBroadcastClosesEveryOpenScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		// setPackage limits the broadcast to this app; the idle delivers it to the receivers of
		// both open screens.
		app.sendBroadcast(new Intent(AppListActivity.ACTION_CLOSE).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertTrue(exit.isFinishing());
	}

	@Test
	public void settingsKeepStringsAndBooleansInTheAppNameFile() {
		AppConfig.saveString(app, "k", "v");
		AppConfig.saveBoolean(app, "b", true);
		assertEquals("v", AppConfig.readString(app, "k"));
		assertTrue(AppConfig.readBoolean(app, "b"));
		// Values live in the shared preferences file named by the app_name string, in private
		// mode.
		assertEquals("v", app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).getString("k", null));
		// A null context reads as the defaults, the empty string and false, without throwing.
		assertEquals("", AppConfig.readString(null, "k"));
		assertFalse(AppConfig.readBoolean(null, "b"));
		assertTrue(AppConfig.isNetworkAvailable(app));
	}
}
