package gameplay.dev.carracing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.SensorEvent;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import gameplay.dev.carracing.marker.Marker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The game surface: holds the player, traffic and scoring, and is drawn by GameThread. The score
 * fields are static, so they persist across instances of this view.
 */
public class RaceView extends SurfaceView {
	
	private static int sensorAxis = -1; // the primary tilt axis, determined by simple min detection
	private static int bonusPayout = 0; // the points lost when gas is applied after the bonus score was reached
	private static int nextBonusScore = 1000; // the score at which the bonus is reached
	public static boolean bonusReached = false; // whether the bonus score was reached yet
	private static int score = 0;
	
	private GameThread gameThread; // the game loop
	private SurfaceHolder surfaceHolder; // required for SurfaceView
	private RoadRenderer roadRenderer;
	private Bitmap roadBitmap, treeBitmap,  gasButton, dragButton, coinBitmap;
	private volatile double tilt = 0.0; // the current tilt angle on the relevant tilt axis
	private int penaltyX, penaltyAmount, penaltyAge;
	private Long penaltyTime;
	
	int carY = 0; // where the car's vertical position will be
	public int roadLeft, roadRight; // the x coordinates of the left and right sides of the road
	public int screenWidth, screenHeight; // the height and width of the screen, in pixels
	public Car player; // the player's car
	public List<Car> traffic = new ArrayList<Car>(); // all the traffic cars
	private int adCounter = 0;
	private CarAssets carAssets = null; // the car sprites and sounds
	RaceView self = null;
	private int playerCarType = 5;
	private long lastTouchTime = 0;
	Marker input;
	int treeShade = 0; // the initial shade for the trees
	InterstitialAd interstitial = null; // the interstitial ad
	
	// these variables keep track of the positions of the first and second touch on the screen
	private float touchX1 = 0;
	private float touchX2 = 0;
	private float touchY1 = 0;
	private float touchY2 = 0;
			
	private Hashtable<Long, Integer> bonusPopups = new Hashtable<Long, Integer>();
	private Hashtable<Long, Integer> penaltyPopups = new Hashtable<Long, Integer>();

	private Random random = new Random();
	private long lastSegment = -1;
	private float scale = 1; // the amount to scale all the elements in the game so they display the same on different screens
	int colorSeed = 0; // used to randomize the tree colors
	Context context;
	private Point screenSize;
	
	public RaceView(Context context, InterstitialAd interstitial, Point screenSize) {
		super(context);
		this.interstitial = interstitial;		
		this.context = context;
		this.screenSize = screenSize;
		screenWidth = screenSize.x;
		screenHeight = screenSize.y;
		// the scale is based on a screen width of 800
		scale = screenWidth / 800f;
		player = new Car(this, playerCarType, 0, 55, 0, 0, 0, screenWidth / 2, 1, true, scale);
		this.self = this;
		if (gameThread == null) {
			gameThread = new GameThread(this);
		}
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			// A Thread cannot be started twice, so the loop is stopped and joined, retrying if
			// interrupted, and the field is nulled so surfaceCreated builds a fresh one.
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
				// keep trying until the game thread has stopped
				boolean retry = true;
				gameThread.setRunning(false);
				while (retry) {
					try {
						gameThread.join();
						gameThread.interrupt();
						gameThread = null;
						retry = false;
					} catch (InterruptedException e) { }
				}	
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {	
				// The car assets are rebuilt every time the surface is created.
				carAssets = new CarAssets(self);
				if (gameThread == null) {
					gameThread = new GameThread(self);
				}
				gameThread.setRunning(true);
				gameThread.start();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			}
		});
		
		// set up the road so we can store it's width and make it the right size for different screen sizes
		int height = (int)(screenSize.y / 5.33);
		// On a 1080-pixel-high screen the tile is 202 high and 975 wide.
		int width = (int)(height * 4.83);
		roadBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.road_simple), width, height);
		treeBitmap = loadBitmap(R.drawable.tree1); // teh tree image, yo!
		gasButton = loadBitmap(R.drawable.gas); // the gas pedal
		coinBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.coin), 25, 25); // the coin next to the score
		dragButton = loadBitmap(R.drawable.drag); // the brake button in the bottom left corner
		
		// set the left and right of the road
		roadLeft = (screenWidth / 2) - (width / 2);
		// The right bound sits a tenth of the screen height inside the road's right edge.
		roadRight = (screenWidth / 2) + (width / 2) - (screenHeight / 10);
			
	}
	
	/**
	 * Returns null if scaling throws.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap localBitmap = null;
		try {
			localBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
		} catch (Exception ex) {}
		return localBitmap;
	}
	
	private void drawOverlay(Canvas canvas) {
		// draws the stuff on top of the game
		
		// figure out how far to move all the level items
		// we modulo 10 because we will never see more than 10 at a time
		// then we modulo the import distance with the road bitmap size
		// since a road bitmap is just one repeatable piece of the road
		int segment = (int)(player.distance / roadBitmap.getHeight()) % 10;
		int offset = surfaceHolder.getSurfaceFrame().height() - (int)((player.distance * -1) % roadBitmap.getHeight());
		
		// loop through the visible segments
		// and draw the trees quasi-randomly according to the current level
		for (int i = 0; i < 8; i++)
		{
			// segment + i runs 0..16, so each test matches exactly one tile in ten: right-side
			// trees on tile 10, left-side trees on tiles 5 and 15.
			if ((segment + i) == 10 )
			{
				// This runs on every frame while that tile sits more than 64 pixels above the top,
				// picking a new shade each time. colorSeed wraps within 0..255.
				if (offset - (roadBitmap.getHeight() * i) < -64)
				{
					treeShade = new Random().nextInt(200) + 65;
					colorSeed++;
					colorSeed %= 256;
				}
				canvas.drawBitmap(treeBitmap, (screenWidth / 2) + (getRoadWidth() / 2) - (int)(treeBitmap.getWidth() * 0.3), offset - (roadBitmap.getHeight() * i) - 50, null);
			} 
			if ((segment + i) == 15 || (segment + i) == 5)
			{
				canvas.drawBitmap(treeBitmap, (screenWidth / 2) - (getRoadWidth() / 2) - (int)(treeBitmap.getWidth() * 0.75), offset - (roadBitmap.getHeight() * i) - 50, null);
			}
		}
		
		// here is all the text that needs to be displayed
		Paint rectColor = new Paint();
		rectColor.setColor(Color.argb(183, 0, 0, 0));
		Paint textPaint = new Paint();
		textPaint.setTextSize(27 * scale);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.argb(255, 255, 255, 255));
		int padding = 10;
		
		// have to make sure the background rect only covers the upper-left part of the screen
		// left of the road
		canvas.drawRoundRect(new RectF(padding, padding + 91, screenWidth / 2 - roadBitmap.getWidth() / 2 - padding, padding + 221), 10.0f, 10.0f, rectColor);
		
		canvas.drawText((int)(player.speed * 4.9) + " km/H", padding + 10, 141, textPaint);
		canvas.drawText(((int)(getDistance() / 20)) + " m", padding + 10, padding + 20 + (17 * scale) + 60 + 71, textPaint);
		
		Paint bonusPaint = new Paint();
		bonusPaint.setTextSize(30);
		bonusPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		bonusPaint.setColor(Color.argb(255, 245, 199, 17));
		bonusPaint.setAntiAlias(true);
		
		canvas.drawBitmap(coinBitmap, padding + 10, padding + 181, null);
		
		// draw out all the popups for passing cars before individually removing them
		boolean drewScore = false;
		// Hashtable enumerations from keys() are not fail-fast, so removing an expired entry
		// inside this loop does not throw. Popups are keyed by creation time in milliseconds, so
		// two made in the same millisecond keep only the later one.
		Enumeration<Long> bonusKeys = bonusPopups.keys();
		while (bonusKeys.hasMoreElements()) {
			Long time = bonusKeys.nextElement();
			int points = bonusPopups.get(time);
			// Age counts 20 ms steps and alpha falls 5 per step, so at age 30 (600 ms) alpha is
			// 105. The entry is dropped after that.
			int age = (int)(System.currentTimeMillis() - time) / 20;
			
			// create an alpha value based on how long the text has been popped up
			int alpha = 255 - (age * 5);
			
			// set the color and draw it at a location based on the collision amount
			// remember that the drawText method will draw from the bottom up
			bonusPaint.setColor(Color.argb(alpha, 245, 199, 17));
			int popupX = (screenWidth / 2);
			// 100 comes from lane 3 and shows right of centre; 2000 comes from lane 1 and shows
			// left.
			if (points == 100) { popupX += (roadBitmap.getWidth() / 4); }
			if (points == 2000) { popupX -= (roadBitmap.getWidth() / 4); }
			// The popup drifts down one pixel per step.
			canvas.drawText("+" + points, popupX, (screenHeight - (getCarHeight() /2)) + age, bonusPaint);
			
			drewScore = true;
			bonusPaint.setColor(Color.argb(255, 245, 199, 17));
			// The score text grows from 20 toward about 27 while a popup is live.
			bonusPaint.setTextSize(age / 4 + 20);
			
			// draw the score over the top of the popup so it looks like it comes from it
			canvas.drawText(score + "", 50, 211, bonusPaint);
			
			// once the popup is older than 30 steps we dont need
			// to keep the value in our hashtable, so just remove it
			if (age > 30) {
				bonusPopups.remove(time);
			}
		}
		
		// draw the score at smaller size
		if (!drewScore) {
			bonusPaint.setTextSize(20 * scale);
			canvas.drawText(score + "", 50, 211, bonusPaint);
		}
		
		// Penalty popups are hidden once the bonus is reached and the score is already zero.
		if (!(bonusReached && (score == 0))) {
			
			// do the same thing for negative points, except in red
			Enumeration<Long> penaltyKeys = penaltyPopups.keys();
			while (penaltyKeys.hasMoreElements()) {
				penaltyTime = penaltyKeys.nextElement();
				penaltyAmount = penaltyPopups.get(penaltyTime);
				penaltyAge = (int)(System.currentTimeMillis() - penaltyTime) / 20;
				
				// same basic concept as above
				int penAlpha = 255 - (penaltyAge * 5);
				bonusPaint.setColor(Color.argb(penAlpha, 255, 0, 0));
				
				penaltyX = (screenWidth / 2) - 50;
				
				canvas.drawText("-" + penaltyAmount, penaltyX, (screenHeight / 2) + penaltyAge + 71, bonusPaint);
				
				// remove it if its too old
				if (penaltyAge > 30) {
					penaltyPopups.remove(penaltyTime);
				}
			}
		}
	}
	
	public Bitmap loadBitmap(int picture) {
		return BitmapFactory.decodeResource(getResources(), picture);
	}
	
	public Car findNeighbour(Car originCar) {
		// finds either the car in the opposing lane, or the car that is moving
		// the same direction in the lane directly in front of the current car
		Car otherCar = null;
		
		// look for traffic cars
		for (Car currentCar : traffic) {
			// Lanes above 1 move toward higher distance, so the neighbour there is the nearest car
			// with greater distance. In lanes 0 and 1 it is the nearest car with smaller distance.
			if (originCar != currentCar) {
				// found car in opposite lane 
				if (currentCar.leftLane > 1 && currentCar.leftLane == originCar.leftLane && originCar.distance < currentCar.distance) {
					if (otherCar == null) {
						otherCar = currentCar;
					} else if (otherCar.distance > currentCar.distance) {
						otherCar = currentCar;
					}
				}
				
				// found car in same lane
				if (currentCar.leftLane <= 1 && currentCar.leftLane == originCar.leftLane && originCar.distance > currentCar.distance) {
					if (otherCar == null) {
						otherCar = currentCar;
					} else if (otherCar.distance < currentCar.distance) {
						otherCar = currentCar;
					}
				}
			}
		}
		
		// now we also look if we can collide with the user's car (whoops!)
		// if they are going the same way (downwards) set the users car as the NPCs
		// neighbour
		if (originCar.leftLane <= 1 && originCar.distance > player.distance) {
			// The player can straddle two lanes, so either of its lanes counts. The method returns
			// null when no car qualifies.
			if (player.leftLane == originCar.leftLane || player.rightLane == originCar.leftLane) {
				if (otherCar == null) {
					otherCar = player;
				} else if (otherCar.distance < player.distance) {
					otherCar = player;
				}
			}
		} 
		// if they are going the other way (upwards :))
		else if (originCar.leftLane > 1 && originCar.distance < player.distance) { 
			if (player.leftLane == originCar.leftLane || player.rightLane == originCar.leftLane) {
				if (otherCar == null) {
					otherCar = player;
				} else if (otherCar.distance > player.distance) {
					otherCar = player;
				}
			}
		} 
		
		// if nothing else, just return null.
		return otherCar;
	}
	
	public void pauseCar() {
		if (this.carAssets != null) {
			carAssets.stopEngine();
		}
	}
	
	public long getDistance() {
		return player.distance;
	}
	
	public void updateTilt(SensorEvent event) {
		// setup the tilt axis if it hasn't been set yet
		if (sensorAxis == -1) {
			// The axis is chosen once, from the first event, and because it is static it carries
			// over to later views. The axis with the smallest reading wins; ties go to the lower
			// index.
			sensorAxis = 1; // default to the y axis
			// we are looking for the min axis
			if (event.values[0] <= event.values[1] && event.values[0] <= event.values[2]) {
				sensorAxis = 0;
			} else if (event.values[1] <= event.values[0] && event.values[1] <= event.values[2]) {
				sensorAxis = 1;
			} else if (event.values[2] <= event.values[0] && event.values[2] <= event.values[1]) {
				sensorAxis = 2;
			}			
		}
		
		// assign that axis the tilt value, and multiply it by -1 for the x axis
		// since it goes the opposite way
		tilt = event.values[sensorAxis];		
		if (sensorAxis == 0) { tilt *= -1; }
		// make sure the range is valid
		if (tilt > 3) { tilt = 3; }
		if (tilt < -3) { tilt = -3; }
	}
	
	public void applyGas(boolean gas) {
		// sound the engine
		// show or load the ad after several presses of the gas
		if (gas == true) {
			adCounter++;
			// Every fourth gas press shows the interstitial if it is loaded. Otherwise it requests
			// a load and sets the counter to 2, so the next try comes two presses later.
			if (adCounter >= 4) {
				adCounter = 0;
				((MainActivity)context).runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						if (interstitial.isLoaded()) {
							interstitial.show();
							adCounter = 0;
						}
						else {
							showAd();
							adCounter = 2;
						}
						
					}
				});
							
			}
		}
		
		// Once the bonus score has been reached, each gas press costs bonusPayout points, floored
		// at zero, and shows a red popup.
		if (gas == true && bonusReached == true) {
			// they messed up! lose points!
			score -= bonusPayout;
			if (score < 0) {
				score = 0;
			}
			penaltyPopups.put(System.currentTimeMillis(), bonusPayout);
		}
				
		// This is the overlay's km/h figure divided by 6: speed 20 shows 98 km/h and passes 16.
		carAssets.playEngine((int)(player.speed * 4.9) / 6);
	}
	
	/**
	 * The floor of player distance plus one screen height keeps new cars from spawning in view.
	 */
	private long furthestInLane(int lane) {
		// the furthest means the longest distance traveled
		long mostDistance = getDistance() + screenHeight;
		for (Car car : traffic) {
			if (car.leftLane == lane && mostDistance < car.distance) {
				mostDistance = car.distance;
			}
		}
		return mostDistance;
	}
	
	private void showAd() {
		// Load ads into Interstitial Ads
		interstitial.loadAd(new AdRequest.Builder().build());
	}
	
	private void spawnTraffic() {
		// create new traffic if needed
		// basically, if the player has traveled a set amount of distance
		// let's add more cars to the game
		carAssets.playEngine(-1);
		// Distance / 20 is the displayed metres, so a new batch spawns every 200 m (4000 distance
		// units). lastSegment starts at -1, so the first frame spawns too.
		if (lastSegment != (getDistance() / 20) / 200) {
			lastSegment = (getDistance() / 20) / 200;
							
			// the more the user drives, the more quickly the cars pop up. this
			// makes the game continue to get more difficult
			int lots = (int)((lastSegment / 20) + 1);
			// One upper-lane car per batch until 4000 m, two until 8000 m, then three. The lower
			// lanes get lots / 2 + 1, that is 1, 2 or 2 cars.
			if (lots > 3) { lots = 3; }
			
			for (int i = 0; i < lots; i++) {
				// randomly create cars in lanes 2 and 3
				int upperLane = (random.nextInt(500) % 2);
				int upperLeft = screenWidth / 2 + (getRoadWidth() / 4 * upperLane);
				int upperMaxSpeed = random.nextInt(7) + 13;
				if (upperLane == 1) {
					upperMaxSpeed = random.nextInt(2) + 13;
				}
				// Each new car goes beyond the furthest car already in its lane, plus up to 999
				// extra.
				traffic.add(new Car(this, random.nextInt(7), upperLane + 2, upperMaxSpeed, furthestInLane(upperLane + 2) + random.nextInt(1000) , upperMaxSpeed / 2, 1, upperLeft, 1, false, scale));
			}
			for (int i = 0; i < (lots / 2) + 1; i++) {
				// randomly create cars in lanes 0 and 1
				int lowerLane = (random.nextInt(1000) % 2);
				int lowerLeft = screenWidth / 2 - ( (lowerLane + 1) * (getRoadWidth() / 4)) + (getRoadWidth() / 15);
				int lowerMaxSpeed = random.nextInt(4) + 7;
				if (lowerLane == 0) {
					lowerMaxSpeed = random.nextInt(4) + 4;
				}
				traffic.add(new Car(this, random.nextInt(7), lowerLane, lowerMaxSpeed, furthestInLane(lowerLane) + random.nextInt(1000), lowerMaxSpeed / 2, 1, lowerLeft, -1, false, scale));
			}
		}
	}
	
	public Marker getInput()
	{
		return this.input;
	}
	
	public int getCarWidth() {
		return carAssets.spriteWidth;
	}
	
	public int getCarHeight() {
		return carAssets.spriteHeight;
	}
	
	public int getRoadWidth() {
		return roadBitmap.getWidth();
	}
	
	@Override
    protected void onDraw(Canvas canvas) 
    {  
		if (canvas != null) {
		    	spawnTraffic();
		    		
				// paint the background green
				canvas.drawColor(Color.argb(255, 1, 138, 6));
				Paint paint = new Paint();
				// The player's car sits one car height below the vertical middle.
				carY = (screenHeight / 2) + getCarHeight();
				
				// establish the road renderer (if it hasn't been used yet)
				if (roadRenderer == null) {
					roadRenderer = new RoadRenderer(canvas, roadBitmap, this);
				}
				// The road is drawn first, then cars, overlay and buttons, so later layers cover
				// earlier ones.
				roadRenderer.drawRoad();
				
				// paint for drawing hitboxes, currently unused
				Paint crossHairPaint = new Paint();
				crossHairPaint.setColor(Color.rgb(0, 0, 0));
				crossHairPaint.setStrokeWidth(1);
				crossHairPaint.setStyle(Paint.Style.STROKE);
				
				// update, and draw the player's car
				player.update(tilt, false);
				canvas.drawBitmap(carAssets.getCarBitmap(player.carType, player.steering, player.direction, player.braking), player.xPosition, carY, paint);
				
				// update and draw the other cars in the scene
				Iterator<Car> carCursor = traffic.iterator();
				while (carCursor.hasNext()) {
					Car aCar = carCursor.next();
				
					aCar.update(0, true);
					aCar.checkCollision(player);
					
					// clean up if the car has gone too far
					if (((getDistance() - aCar.distance) > (screenHeight * 2)) || (aCar.direction == 1 && ((getDistance() - aCar.distance) < -10000))) {
						// Drops cars more than two screens behind the player, and direction-1 cars
						// more than 10000 ahead. Removal goes through the iterator so the loop can
						// continue.
						carCursor.remove();
						continue;
					}
					
					// check to see if the player has passed the car, if so, give a payout to
					// the user based on which lane the car was in
					if (aCar.leftLane > 0 && aCar.distance < (player.distance - carAssets.spriteHeight) && !aCar.collided) {
						// Lane 0 and collided cars never pay; paidOut makes the payout happen
						// once per car.
						if (!aCar.paidOut) {
							aCar.paidOut = true;
							// give them coins based on lane
							int bonus = 0;
							if (aCar.leftLane == 3) { bonus = 100; }
							if (aCar.leftLane == 2) { 
								bonus = 300; 
								if (player.xPosition < aCar.xPosition) {
									// passed on the left, they get 1000 instead of 300
									bonus = 1000;
								}
							}
							if (aCar.leftLane == 1) { 
								if (player.xPosition < aCar.xPosition) {
									// passed on the left, they get 2000
									bonus = 2000; 
								}
							}
							if (bonus > 0) {
								
								carAssets.playCoin();
								score += bonus;
								if (score >= nextBonusScore) {
									bonusReached = true;
								}
								// After the first threshold is met, the threshold follows the
								// score each time it is met again. The penalty becomes 100 per
								// full 1000 points, so a score of 2500 costs 200 per gas press.
								if (bonusReached && nextBonusScore <= score) {
									// the user gets a bigger penalty and a more difficult time reaching the next
									// bonus score if they reached it in the past
									nextBonusScore = score;
									bonusPayout = nextBonusScore / 1000 * 100;
								}
								
								bonusPopups.put(System.currentTimeMillis(), bonus);
							}
						}
					}
					
					// draw the car if it is on screen
					if (((getDistance() - aCar.distance) + carY) > (-carAssets.spriteHeight)) {
						// Screen y is the distance gap plus carY. The car is drawn only when that
						// lies between minus one sprite height and the bottom, and isPlayer
						// records whether it was drawn this frame.
						if (((getDistance() - aCar.distance) + carY) < screenHeight) {
							canvas.drawBitmap(carAssets.getCarBitmap(aCar.carType, aCar.steering, aCar.direction, aCar.braking), aCar.xPosition, getDistance() - aCar.distance + carY, paint);
							aCar.isPlayer = true;
 						} else {
 							aCar.isPlayer = false;
 						}
					} else {
						aCar.isPlayer = false;
					}
				}
				
				drawOverlay(canvas);	
				canvas.drawBitmap(gasButton, screenWidth - gasButton.getWidth() - 10, screenHeight - gasButton.getHeight() - 10, paint);
				canvas.drawBitmap(dragButton, 10, screenHeight - dragButton.getHeight() - 10, paint);
        }
    }  
       
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // This is the same lock the game thread holds around onDraw, so touch changes never land
        // mid-frame.
        synchronized (getHolder()) {
        	int eventType = MotionEventCompat.getActionMasked(event);
        	
	        boolean checkDrag = false;
	    	
	        switch(eventType)
	        {
	        case MotionEvent.ACTION_UP:
	        // Any finger lifting releases both gas and brake.
	        case MotionEvent.ACTION_POINTER_UP:
	        	player.coast();
	        	carAssets.playEngine(-2);
	        	gasButton = loadBitmap(R.drawable.gas);
	        	dragButton = loadBitmap(R.drawable.drag);
	            break;
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	            // getX(1) throws when only one pointer is down; both positions then fall back to
	            // the primary pointer.
	            try {
	            	touchX1 = event.getX(0);
	            	touchY1 = event.getY(0);
	            	touchX2 = event.getX(1);
	            	touchY2 = event.getY(1);
	            } catch (Exception ex) {
	            	touchX1 = event.getX();
	            	touchY1 = event.getY();
	            	touchX2 = event.getX();
	            	touchY2 = event.getY();
	            }
	            
	            lastTouchTime = System.currentTimeMillis();
	            if ((touchX1 > (screenWidth - gasButton.getWidth() - 10)) && (touchY1 > (screenHeight - gasButton.getHeight() - 10))) {
	            	player.accelerate();
	            	carAssets.playEngine((int)(player.speed * 4.9) / 6);	
	            	gasButton = loadBitmap(R.drawable.gas_pressed);
	            } else {
	            	carAssets.playEngine(-2);
	            	gasButton = loadBitmap(R.drawable.gas);
	            } 
	            // With two pointers down, only the second one is checked against the brake button.
	            if (event.getPointerCount() == 1) {           	
	            	if ((touchX1 < (dragButton.getWidth() + 10)) && (touchY1 > screenHeight - dragButton.getHeight() - 10)) {
	            		checkDrag = true;
	            	}
	            } else if (event.getPointerCount() == 2) {
	            	if ((touchX2 < (dragButton.getWidth() + 10)) && (touchY2 > screenHeight - dragButton.getHeight() - 10)) {
	            		checkDrag = true;
	            	}
	            }
	            if (checkDrag) {
	            	player.brake();
	            	carAssets.playEngine(-2);
	            	dragButton = loadBitmap(R.drawable.drag_pressed);
	            } else {
	            	dragButton = loadBitmap(R.drawable.drag);
	            }
	            break;
	        default:
	            break;
	        }
	        
	        // Returning true keeps the view receiving the rest of the gesture.
	        return true;
        }
    }

}
