/*
 * Drives MainActivity through Robolectric with a registered accelerometer, taps Play, and lets the
 * surface shadow start the real game thread. It then waits for frames and inspects pixels, race
 * fields and activity state. Race state is changed and read inside blocks synchronized on the
 * view's holder. stopGameThread ends the thread after each test, and static game state is reset
 * before each activity is built.
 */
package gameplay.dev.carracing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.g;

import gameplay.dev.carracing.activity.ExitActivity;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/**
 * The game as it is played, from the menu that MainActivity shows through Play, with the game's
 * own thread drawing the frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = WindowSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaceTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Sensor accelerometer;
	private WindowSurfaceShadow surface;

	@Before
	public void setUp() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(46000, 0));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without this the shadow SensorManager has no accelerometer, and the tilt test's
		// hasListener check relies on one.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		Fields.resetGame();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopGameThread() {
		if (surface != null) {
			// Stops the game thread so it does not keep drawing into the next test.
			surface.destroySurface();
		}
	}

	/** Taps Play and creates the race view's surface, which starts the game thread. */
	private RaceView play() throws InterruptedException {
		activity.findViewById(R.id.iv_play).performClick();
		// Idling runs whatever the click queued on the main thread before gameView is read.
		shadowOf(Looper.getMainLooper()).idle();
		surface = Shadow.extract(MainActivity.gameView);
		surface.createSurface();
		// Two frames show that the thread is drawing before the test touches anything.
		surface.holder().awaitFrames(2);
		return MainActivity.gameView;
	}

	private void touch(RaceView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private int pixel(int x, int y) {
		return surface.holder().snapshot().getPixel(x, y);
	}

	private static Car traffic(RaceView view, int lane, long distance, int direction) {
		// Each lane is a quarter of the road, divided before the multiply, plus 5 as in
		// RaceRulesTest's car helper.
		int x = view.roadLeft + view.getRoadWidth() / 4 * lane + 5;
		return new Car(view, 0, lane, 0, distance, 0, 0, x, direction, false, 1);
	}

	@Test
	public void menuIsFullScreenLandscapeWithPlay() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The latest wake lock is the menu's; backAtTheMenuLeavesForTheExitScreen checks that
		// destroying the menu releases it.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertEquals("Fix this position and touch Play", ((TextView) activity.findViewById(R.id.textView111)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(activity.findViewById(R.id.adView) instanceof com.google.android.gms.ads.AdView);
	}

	@Test
	public void playDrawsRoadTreesCarAndButtons() throws Exception {
		RaceView view = play();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(view, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
		assertTrue(view.interstitial instanceof g);
		surface.holder().awaitFrames(2);
		Bitmap frame = surface.holder().snapshot();
		// x 1100 lies right of the road's far edge, 314 + 4 * 163 = 966 at this size.
		assertEquals(Color.rgb(0x55, 0x55, 0x55), frame.getPixel(640, 300));      // road
		assertEquals(Color.rgb(1, 138, 6), frame.getPixel(1100, 300));            // grass
		assertEquals(Color.rgb(0xFD, 0xD8, 0x35), frame.getPixel(view.player.xPosition + 10, view.carY + 10)); // player car
		assertEquals(Color.rgb(0x2E, 0x7D, 0x32), frame.getPixel(1270 - 5, 710 - 5)); // gas
		assertEquals(Color.rgb(0xC6, 0x28, 0x28), frame.getPixel(10 + 5, 710 - 5));  // brake
		assertEquals(Color.rgb(0xFF, 0xC1, 0x07), frame.getPixel(32, 203));          // the score's coin
	}

	@Test
	public void gasAcceleratesBrakeBrakesAndLiftingCoasts() throws Exception {
		RaceView view = play();
		MediaPlayer engine = ((CarAssets) Fields.get(view, "carAssets")).engineSound;
		// (1200, 680) falls inside the gas button in the bottom-right corner; while pressed it
		// draws a lighter green.
		touch(view, MotionEvent.ACTION_DOWN, 1200, 680);
		surface.holder().awaitFrames(5);
		assertTrue(view.player.speed > 0);
		assertTrue(engine.isPlaying());
		assertEquals(Color.rgb(0xA5, 0xD6, 0xA7), pixel(1265, 705));

		touch(view, MotionEvent.ACTION_UP, 1200, 680);
		shadowOf(Looper.getMainLooper()).idle();
		// Lifting the touch sets a -0.35 coasting acceleration and moves the engine sound to 22000
		// ms.
		assertEquals(-0.35, view.player.acceleration, 0);
		assertEquals(22000, engine.getCurrentPosition());
		surface.holder().awaitFrames(2);
		assertEquals(Color.rgb(0x2E, 0x7D, 0x32), pixel(1265, 705));

		// (50, 680) is the brake; ten frames from coasting speed bring the car to 0.
		touch(view, MotionEvent.ACTION_DOWN, 50, 680);
		surface.holder().awaitFrames(2);
		assertTrue(view.player.braking);
		assertEquals(Color.rgb(0xFF, 0x8A, 0x80), pixel(15, 705));
		surface.holder().awaitFrames(10);
		assertEquals(0, view.player.speed, 0);
	}

	@Test
	public void tiltSteersWithinTheRoadAndPauseStopsTheEngine() throws Exception {
		RaceView view = play();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(activity));
		synchronized (view.getHolder()) {
			view.player.speed = 10;
			view.player.xPosition = view.roadLeft + 32;
		}
		// (5, -2, 9) selects axis y with tilt -2, giving steering -3, the mirror of
		// RaceRulesTest's tilt 2.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {5, -2, 9}).setTimestamp(1).build());
		surface.holder().awaitFrames(2);
		synchronized (view.getHolder()) {
			assertEquals(-3, view.player.steering);
		}
		surface.holder().awaitFrames(5);
		// Starting 32 from roadLeft, the leftward turn ends clamped on roadLeft within five
		// frames.
		assertEquals(view.roadLeft, view.player.xPosition);

		// Pausing removes the sensor listener and stops the engine sound, while the race view
		// stays in place.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		MediaPlayer engine = ((CarAssets) Fields.get(view, "carAssets")).engineSound;
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(engine).getState());
	}

	@Test
	public void trafficComesInBatchesThatGrowAndFarCarsAreDropped() throws Exception {
		RaceView view = play();
		synchronized (view.getHolder()) {
			assertEquals(2, view.traffic.size());
			view.player.distance = 4000;    // 200 m
		}
		surface.holder().awaitFrames(2);
		synchronized (view.getHolder()) {
			assertEquals(2, view.traffic.size());
			for (Car car : view.traffic) {
				assertTrue(car.distance > 4000);   // the first batch is dropped far behind
				assertTrue(car.leftLane >= 0 && car.leftLane <= 3);
			}
			view.player.distance = 80000;   // 4000 m: two cars a batch in the upper lanes
		}
		surface.holder().awaitFrames(2);
		synchronized (view.getHolder()) {
			assertEquals(4, view.traffic.size());
		}
	}

	@Test
	public void hitsMoveAndSlowCarsAndEveryFourthAsksForTheInterstitial() throws Exception {
		RaceView view = play();
		for (int hit = 0; hit < 4; hit++) {
			Car other;
			synchronized (view.getHolder()) {
				view.traffic.clear();
				view.player.speed = 20;
				// A car 20 ahead with the player 10 to its right is a side hit, as in
				// RaceRulesTest; clearing first keeps each hit alone.
				other = traffic(view, 2, view.player.distance + 20, 1);
				view.player.xPosition = other.xPosition + 10;
				view.traffic.add(other);
			}
			int x = view.player.xPosition;
			surface.holder().awaitFrames(2);
			synchronized (view.getHolder()) {
				assertTrue(other.collided);
				assertTrue(view.player.speed < 20);
				assertTrue(view.player.xPosition != x);
			}
		}
		// the fourth hit reaches the never-filling interstitial on the UI thread
		shadowOf(Looper.getMainLooper()).idle();
		// adCounter is read only after the main looper idles, so whatever the fourth hit queued
		// there has run.
		assertEquals(2, (int) Fields.get(view, "adCounter"));
	}

	@Test
	public void passingPaysByLaneAndPenaltiesFollowTheBonus() throws Exception {
		RaceView view = play();
		synchronized (view.getHolder()) {
			view.traffic.clear();
			// The lane 1 car is 300 behind and oncoming, with the player on its left at roadLeft,
			// which pays 2000 in one pass.
			view.player.distance = 1000;
			view.player.xPosition = view.roadLeft;
			view.traffic.add(traffic(view, 1, 700, -1));
		}
		surface.holder().awaitFrames(2);
		synchronized (view.getHolder()) {
			assertEquals(2000, (int) Fields.get(RaceView.class, "score"));
			assertTrue(RaceView.bonusReached);
			assertEquals(1, ((Hashtable<?, ?>) Fields.get(view, "bonusPopups")).size());
			view.traffic.clear();
			// A lane 0 car 20 ahead at the player's x gives one hit, which now costs 200.
			view.traffic.add(traffic(view, 0, view.player.distance + 20, -1));
			view.player.xPosition = view.traffic.get(0).xPosition;
		}
		surface.holder().awaitFrames(2);
		synchronized (view.getHolder()) {
			assertEquals(1800, (int) Fields.get(RaceView.class, "score"));
			assertEquals(200, ((Hashtable<?, ?>) Fields.get(view, "penaltyPopups")).values().iterator().next());
		}
		assertTrue(((CarAssets) Fields.get(view, "carAssets")).coinSound.isPlaying());
	}

	@Test
	public void backWhileRacingRebuildsTheMenuAndPlayStartsANewRace() throws Exception {
		RaceView first = play();
		activity.onBackPressed();
		// The surface goes away as the menu returns, stopping the first race's thread before
		// gameView is checked.
		surface.destroySurface();
		assertNull(MainActivity.gameView);
		assertEquals(0, MainActivity.gameState);
		RaceView second = play();
		assertNotSame(first, second);
		assertEquals(1, MainActivity.gameState);
	}

	@Test
	public void recreatedDuringARacePlayGoesBackToTheSameRace() throws Exception {
		RaceView view = play();
		surface.destroySurface();
		// Recreation keeps the static gameView, so Play returns the same view instead of starting
		// a new race.
		activity = controller.recreate().get();
		assertSame(view, play());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void gasDrivesTheCarOnAScreenNarrowerThan800() throws Exception {
		RaceView view = play();
		// (635, 355) is the bottom-right corner of this 640 x 360 screen, where the gas button
		// sits.
		touch(view, MotionEvent.ACTION_DOWN, 635, 355);
		surface.holder().awaitFrames(10);
		assertTrue(view.player.distance > 0);
	}

	@Test
	public void backAtTheMenuLeavesForTheExitScreen() {
		activity.onBackPressed();   // the first menu still counts as racing: it is rebuilt
		assertNotNull(activity.findViewById(R.id.iv_play));
		activity.onBackPressed();
		Intent exit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		// The exit screen starts a fresh task that replaces this one, and the menu finishes.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags());
		assertTrue(activity.isFinishing());
		controller.destroy();
		// Destroying the activity releases the wake lock the menu took.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
