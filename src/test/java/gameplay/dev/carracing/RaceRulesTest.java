/*
 * Builds a RaceView by hand with a counting interstitial, lets the surface shadow load the assets
 * and then stops the game thread. Every update and frame is therefore driven by the test on one
 * thread. Cars are placed by lane through the car helper, and private statics such as score are
 * read through Fields. The tests cover physics, steering, neighbour search, collisions, passing
 * payouts, penalties, interstitial pacing and tilt axis choice.
 */
package gameplay.dev.carracing;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The rules that the race rests on, on a 1280 x 720 race view whose sprites are 72 x 158 and whose
 * road lanes are 163 wide from x 314.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = WindowSurfaceShadow.class)
public class RaceRulesTest {
	private CountingInterstitial ad;
	private RaceView view;
	private Canvas canvas;

	/** Counts what the race asks of its interstitial. */
	static class CountingInterstitial extends InterstitialAd {
		/**
		 * loaded is what isLoaded reports; the overrides send no ad request and only count the
		 * race's calls.
		 */
		boolean loaded;
		int loads, shows;

		CountingInterstitial(Context context) {
			super(context);
		}

		@Override
		public boolean isLoaded() {
			return loaded;
		}

		@Override
		public void show() {
			shows++;
		}

		@Override
		public void loadAd(AdRequest request) {
			loads++;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Every media source reports a 46000 ms length, so the shadow MediaPlayer can prepare the
		// car sounds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(46000, 0));
		Fields.resetGame();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ad = new CountingInterstitial(activity);
		view = new RaceView(activity, ad, new Point(1280, 720));
		view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1280, 720);
		WindowSurfaceShadow surface = Shadow.extract(view);
		surface.createSurface();    // loads the car assets
		surface.destroySurface();   // and stops the game thread: the test draws the frames
		// Clearing removes whatever traffic building the view left, so each test sees only the
		// cars it adds.
		view.traffic.clear();
		// A player at 10000 leaves room for cars placed 400 behind and for pushes back after a
		// collision.
		view.player.distance = 10000;
		canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
	}

	private Car car(int lane, long distance, int direction, double speed, int maxSpeed) {
		// x is the lane start plus 5: lane 3 starts at 314 + 3 * 163 = 803, so its car sits at
		// 808.
		return new Car(view, 0, lane, maxSpeed, distance, speed, 0, 314 + 163 * lane + 5, direction, false, 1);
	}

	private int score() throws Exception {
		return Fields.get(RaceView.class, "score");
	}

	@Test
	public void updateReadsTheSpeedTableAndKeepsSpeedWithinItsLimits() {
		Car car = car(3, 0, 1, 10, 40);
		car.accelerate();
		car.update(0, false);
		assertEquals(10.1, car.speed, 1e-9);          // table[10] / 54
		assertEquals(10, car.distance);

		// Speed above maxSpeed is pulled back to it and acceleration is reset, whatever accelerate
		// set.
		car.speed = 45;
		car.update(0, false);
		assertEquals(40, car.speed, 0);              // capped at maxSpeed, with no table step
		assertEquals(0, car.acceleration, 0);

		car.brake();
		car.speed = 0.5;
		car.update(0, false);
		assertEquals(0, car.speed, 0);

		// Direction -1 makes distance shrink: 1000 goes to 990 at speed 10.
		Car oncoming = car(0, 1000, -1, 10, 40);
		oncoming.update(0, false);
		assertEquals(990, oncoming.distance);
	}

	@Test
	public void steeringHasADeadZoneASpeedFloorAndClamps() {
		Car car = car(2, 0, 1, 10, 60);
		int x = car.xPosition;
		// Tilt 0.1 falls in the dead zone; tilt 2 moves the car 8 pixels with steering 3, and tilt
		// 5 gives steering 7.
		car.update(0.1, false);
		assertEquals(x, car.xPosition);
		car.update(2, false);
		assertEquals(x + 8, car.xPosition);
		assertEquals(3, car.steering);
		car.update(5, false);
		assertEquals(7, car.steering);

		car.speed = 4;                               // slow: half the turn
		x = car.xPosition;
		car.update(2, false);
		assertEquals(x + 1, car.xPosition);

		car.speed = 1;                               // too slow to steer
		x = car.xPosition;
		car.update(2, false);
		assertEquals(x, car.xPosition);
		assertEquals(0, car.steering);

		car.speed = 30;                              // fast: the turn is capped at 10 and costs speed
		x = car.xPosition;
		car.update(3, false);
		assertEquals(x + 10, car.xPosition);
		// The capped turn costs 36 / 50 = 0.72 speed, leaving 29.28.
		assertEquals(30 - 36 / 50.0, car.speed, 1e-9);

		// Two pixels from either edge, a full turn stops exactly on the edge, and at the right
		// edge steering drops to 0.
		car.xPosition = view.roadRight - 2;
		car.update(3, false);
		assertEquals(view.roadRight, car.xPosition);
		assertEquals(0, car.steering);
		car.xPosition = view.roadLeft + 2;
		car.update(-3, false);
		assertEquals(view.roadLeft, car.xPosition);

		car.xPosition = 740;                         // straddles lanes 2 and 3
		car.update(0, false);
		// Lane 2 spans 640 to 803 and the car is 72 wide, so 740 to 812 crosses into lane 3.
		assertEquals(2, car.leftLane);
		assertEquals(3, car.rightLane);
	}

	@Test
	public void trafficBrakesBehindItsNeighbourAndSpeedsItUp() throws Exception {
		// ahead is 200 in front, under three car heights of 3 * 158 = 474, so behind brakes by
		// 1.05 and ahead gets a higher maxSpeed.
		Car behind = car(3, 11000, 1, 10, 30);
		Car ahead = car(3, 11200, 1, 10, 51);
		view.traffic.add(behind);
		view.traffic.add(ahead);
		behind.update(0, true);
		assertTrue(behind.braking);
		assertEquals(10 - 1.05, behind.speed, 1e-9);
		assertEquals(51, (int) Fields.get(ahead, "maxSpeed"));   // 52, capped at the player's 55 - 4

		ahead.distance = 12000;                      // more than three car heights ahead
		behind.update(0, true);
		assertFalse(behind.braking);
		view.traffic.remove(ahead);
		behind.update(0, true);                      // no neighbour
		assertFalse(behind.braking);
	}

	@Test
	public void findNeighbourLooksAheadUpperAndBehindLowerIncludingThePlayer() {
		Car upper = car(2, 11000, 1, 0, 20);
		Car upperNear = car(2, 11500, 1, 0, 20);
		Car upperFar = car(2, 13000, 1, 0, 20);
		Car upperBehind = car(2, 10500, 1, 0, 20);
		Car otherLane = car(3, 11200, 1, 0, 20);
		Car lower = car(1, 11000, -1, 0, 20);
		Car lowerNear = car(1, 10800, -1, 0, 20);
		Car lowerFar = car(1, 10200, -1, 0, 20);
		view.traffic.add(upper);
		view.traffic.add(upperFar);
		view.traffic.add(upperNear);
		view.traffic.add(upperBehind);
		view.traffic.add(otherLane);
		view.traffic.add(lower);
		view.traffic.add(lowerFar);
		view.traffic.add(lowerNear);
		// With both player lanes at 0 the player is out of lanes 1 and 2, so traffic alone answers
		// the first queries.
		view.player.leftLane = 0;
		view.player.rightLane = 0;
		// Insertion order is shuffled, so the nearest car wins. Upper lanes look ahead (11500 over
		// 13000, with 10500 ignored), lower lanes look behind (10800 over 10200), and the lane 3
		// car at 11200 never counts for lane 2.
		assertSame(upperNear, view.findNeighbour(upper));
		assertSame(lowerNear, view.findNeighbour(lower));
		assertNull(view.findNeighbour(upperFar));

		view.player.rightLane = 1;                   // the player straddles lanes 0 and 1
		view.player.distance = 10900;
		// At 10900 the player is 100 behind lower, which is nearer than lowerNear at 10800.
		assertSame(view.player, view.findNeighbour(lower));
		view.player.leftLane = 2;
		view.player.rightLane = 2;
		view.player.distance = 11100;
		// At 11100 the player is 100 ahead of upper, which is nearer than upperNear at 11500.
		assertSame(view.player, view.findNeighbour(upper));
	}

	@Test
	public void collisionsPushBackOnARearHitAndShoveOnASideHit() {
		Car player = view.player;
		// A gap of 130 against 158 * 2 / 3, about 105: the player keeps 18 of its 20 and is placed
		// 158 + 9 behind the car.
		Car car = car(2, 10130, 1, 20, 60);
		player.xPosition = car.xPosition;
		player.speed = 20;
		car.checkCollision(player);                  // rear: the car is over two thirds of a height ahead
		assertTrue(car.collided);
		assertEquals(18, player.speed, 1e-9);
		assertEquals(car.distance - 158 - 9, player.distance);

		// An oncoming rear hit halves the speed and pushes the player 10 beyond the car height.
		Car oncoming = car(2, player.distance + 130, -1, 20, 60);
		player.speed = 20;
		oncoming.checkCollision(player);
		assertEquals(10, player.speed, 1e-9);
		assertEquals(oncoming.distance - 158 - 5 - 5, player.distance);

		// 20 ahead is within two thirds of a height, so this is a side hit. Speed drops by 1 and
		// the player ends 65 to the right of the car's x; from the left side, 65 to its left.
		Car side = car(2, player.distance + 20, 1, 20, 60);
		player.speed = 20;
		player.xPosition = side.xPosition + 10;
		side.checkCollision(player);
		assertEquals(19, player.speed, 1e-9);
		assertEquals(side.xPosition + 72 - 7, player.xPosition);

		Car oncomingSide = car(2, player.distance + 20, -1, 20, 60);
		player.xPosition = oncomingSide.xPosition - 10;
		oncomingSide.checkCollision(player);
		assertEquals(oncomingSide.xPosition - 72 + 7, player.xPosition);

		Car clear = car(3, player.distance + 500, 1, 20, 60);
		clear.checkCollision(player);
		assertFalse(clear.collided);
	}

	/** Draws one frame in which the player passes a car in the given lane; returns the payout. */
	private int passInLane(int lane, boolean playerOnTheLeft) throws Exception {
		// The car stands still 400 behind the player; lanes 2 and 3 drive forward and lanes 0 and
		// 1 come toward the player.
		Car car = car(lane, view.player.distance - 400, lane > 1 ? 1 : -1, 0, 0);
		view.player.xPosition = car.xPosition + (playerOnTheLeft ? -10 : 10);
		view.traffic.add(car);
		int before = score();
		view.onDraw(canvas);
		view.traffic.remove(car);
		return score() - before;
	}

	@Test
	public void passingPaysByLaneAndSide() throws Exception {
		// Lanes 3 and 2 pay 100 and 300 with the player on the right, lanes 2 and 1 pay 1000 and
		// 2000 with the player on the left, and lane 1 on the right or lane 0 on the left pays
		// nothing.
		assertEquals(100, passInLane(3, false));
		assertEquals(300, passInLane(2, false));
		assertEquals(1000, passInLane(2, true));
		assertEquals(2000, passInLane(1, true));
		assertEquals(0, passInLane(1, false));
		assertEquals(0, passInLane(0, true));

		// The collided car stays in traffic through the later frames, so it is checked each time
		// and still pays nothing.
		Car collided = car(3, view.player.distance - 400, 1, 0, 0);
		collided.collided = true;
		view.traffic.add(collided);
		view.onDraw(canvas);
		Car paid = car(3, view.player.distance - 400, 1, 0, 0);
		view.traffic.add(paid);
		int before = score();
		view.onDraw(canvas);
		view.onDraw(canvas);
		assertEquals(100, score() - before);         // once per car, and never for a collided one
	}

	@Test
	public void theBonusScoreTurnsHitsIntoPenalties() throws Exception {
		// Before the bonus, a hit (applyGas(true), as these tests count hits) costs nothing.
		view.applyGas(true);
		assertEquals(0, score());
		Fields.set(RaceView.class, "score", 2400);
		passInLane(3, false);                        // 2500 reaches the bonus: 200 a hit
		assertTrue(RaceView.bonusReached);
		view.applyGas(false);
		assertEquals(2500, score());
		view.applyGas(true);
		assertEquals(2300, score());
		assertEquals(200, ((Hashtable<?, ?>) Fields.get(view, "penaltyPopups")).values().iterator().next());
		Fields.set(RaceView.class, "score", 150);
		// A 200 penalty on 150 stops at 0, not -50.
		view.applyGas(true);
		assertEquals(0, score());
	}

	@Test
	public void everyFourthHitShowsTheInterstitialOrAsksForOne() {
		for (int hit = 0; hit < 3; hit++) {
			view.applyGas(true);
		}
		// applyGas(false) is not counted, so the next press is the fourth hit and asks for loadAd
		// once.
		view.applyGas(false);
		assertEquals(0, ad.loads);
		view.applyGas(true);
		assertEquals(1, ad.loads);
		ad.loaded = true;
		view.applyGas(true);
		view.applyGas(true);                         // two hits later: the loaded ad shows
		assertEquals(1, ad.shows);
		// Once isLoaded reports true the race calls show instead, and loads stays at 1.
		assertEquals(1, ad.loads);
	}

	private double tilt(float... values) throws Exception {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		view.updateTilt(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
		return Fields.get(view, "tilt");
	}

	@Test
	public void theFirstEventPicksTheLowestAxisAndTiltIsClamped() throws Exception {
		// (5, -2, 9): y holds the lowest value, so the axis becomes y and tilt is -2 without
		// negation; x is negated and z is not, and both clamp to -3 and 3.
		assertEquals(-2, tilt(5, -2, 9), 0);
		assertEquals(3, tilt(-4, 8, 1), 0);          // the axis stays y, and 8 clamps to 3
		Fields.set(RaceView.class, "sensorAxis", -1);
		assertEquals(1, tilt(-1, 3, 9), 0);          // x, negated
		assertEquals(3, tilt(-7, 3, 9), 0);
		Fields.set(RaceView.class, "sensorAxis", -1);
		assertEquals(-3, tilt(5, 6, -4), 0);         // z, clamped
		Fields.set(RaceView.class, "sensorAxis", -1);
		assertEquals(-1, tilt(1, 1, 5), 0);          // a tie goes to x
	}
}
