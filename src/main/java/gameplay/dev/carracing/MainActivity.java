/*
 * Runs the game full-screen in landscape, holds a screen wake lock from onCreate until onDestroy,
 * and passes accelerometer events to the static RaceView while gameState is 1. onCreate builds
 * that view only if none exists, then shows the menu layout; its play image wraps the view in a
 * FrameLayout and makes that the content. Back during the game drops the view and rebuilds the
 * menu with a handler that creates a fresh RaceView. Back on the menu opens ExitActivity and
 * finishes. Two interstitials are requested at start, and their listener callbacks call the load
 * step again.
 */
package gameplay.dev.carracing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.b;
import com.facebook.ads.i;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.g;

import gameplay.dev.carracing.activity.ExitActivity;

public class MainActivity extends Activity implements SensorEventListener {
    Activity activity = null;
    /**
     * Static, so a recreated activity reuses the same view; it is null after back is pressed in
     * game until play is tapped again.
     */
    public static RaceView gameView = null;
    private SensorManager sensorManager;
    public static int gameState = 0;    // 0 = intro screen, 1 = game
    g gameAd;
    ImageView overlayImage1, overlayImage2;
    TextView statusText;
    ProgressBar loadingBar;
    private AdView adView, topBannerAd, bottomBannerAd;
    private ImageView playImage;
    private Point screenSize;
    private com.facebook.ads.g facebookInterstitial;
    private g googleInterstitial;


    protected PowerManager.WakeLock wakeLock;

    public void onCreate(Bundle bundle) { //starts the app
        activity = this;    //the activity to be used
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //hiding the Status Bar (Battery, Network, Time)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //rotating the screen always to landscape

        //PreventWhileSleeping

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired before super.onCreate and released in onDestroy; the two must stay paired.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CarRacing");
        wakeLock.acquire();

        super.onCreate(bundle);

        loadFacebookInterstitial();
        // Created before the RaceView, which receives this instance in its constructor.
        googleInterstitial = createGoogleInterstitial();
        loadGoogleInterstitial();

        /////Calculating Screen Size//////

        Display disp = getWindowManager().getDefaultDisplay();
        screenSize = new Point(disp.getWidth(), disp.getHeight());

        ///////Creating the Game View the First Time/////

        if (MainActivity.gameView == null) {
            // In every path here, gameState becomes 1 only together with a non-null gameView, and
            // onSensorChanged relies on that. After this first build it stays 1 while the menu
            // shows, so tilt already reaches the view.
            gameState = 1;
            gameView = new RaceView(this, googleInterstitial, screenSize);
            setContentView(gameView);
        }

        //////////Initializing Sensor Manager///////
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (gameState == 1) {
            setContentView(gameView);
        }

        // Each setContentView replaces the previous content, so this menu layout is what appears,
        // and the banner and views below are looked up in it.
        setContentView(R.layout.activity_main);
        loadBannerAd();

        playImage = findViewById(R.id.iv_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoogleInterstitial();
                // overlayImage1 is assigned further down in onCreate, before any click can arrive.
                overlayImage1.setVisibility(View.INVISIBLE);
                gameState = 1;
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.addView(gameView);
                setContentView(frameLayout);
            }
        });

        statusText = findViewById(R.id.textView111);
        loadingBar = findViewById(R.id.progressBar1);
        overlayImage1 = findViewById(R.id.imageView1);
        overlayImage1.setVisibility(View.GONE);
        overlayImage2 = findViewById(R.id.imageView2);
        overlayImage2.setVisibility(View.GONE);


        // Must follow the findViewById calls, since it writes to those fields.
        showLoadingScreen();
    }

    @Override
    public void onBackPressed() {
        if (gameState == 1) {
            if (gameView != null) {
                // Dropping the static reference makes the new play handler build a fresh RaceView
                // instead of reusing the old one's state.
                gameView = null;
            }

            gameState = 0;
            // The menu is inflated again, so loadBannerAd and the play handler are set up again on
            // the new views.
            setContentView(R.layout.activity_main);
            loadBannerAd();
            Display disp = getWindowManager().getDefaultDisplay();
            screenSize = new Point(disp.getWidth(), disp.getHeight());

            playImage = findViewById(R.id.iv_play);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGoogleInterstitial();
                    gameView = new RaceView(MainActivity.this, googleInterstitial, screenSize);
                    overlayImage1.setVisibility(View.INVISIBLE);
                    gameState = 1;
                    FrameLayout frameLayout = new FrameLayout(activity);
                    frameLayout.addView(gameView);
                    setContentView(frameLayout);
                }
            });

        } else {
            Intent i = new Intent(this, ExitActivity.class);
            // Clearing the task leaves ExitActivity as the only activity; the interstitial check
            // and finish() follow the start.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            showFacebookAd();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering stops tilt readings while the activity is in the background.
        super.onPause();
        // unregister Sensor pointers
        if (sensorManager != null)
            sensorManager.unregisterListener(this);

        if (gameView != null) {
            // Only pauses; onResume registers the sensor again but makes no matching call on the
            // view.
            gameView.pauseCar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                    , SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Get accelerometer readings
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (gameState == 1)
                gameView.updateTilt(event);
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
        if (bottomBannerAd != null) {
            bottomBannerAd.c();
        }
        // The static view outlives this activity, so it leaves this layout for a recreated one.
        if (gameView != null && gameView.getParent() != null) {
            ((ViewGroup) gameView.getParent()).removeView(gameView);
        }
        wakeLock.release();
        super.onDestroy();
    }

    /**
     * Looks up adView in the current content, so it must run after
     * setContentView(R.layout.activity_main), as both callers do.
     */
    private void loadBannerAd() {
        adView = this.findViewById(R.id.adView);
        adView.a(new com.google.android.gms.ads.c_2.a().a());
    }

    private void loadFacebookInterstitial() {
        // Instantiate an InterstitialAd object.
        facebookInterstitial = new com.facebook.ads.g(this, getResources().getString(R.string.fb_interstitial));

        // The listener's e callback calls a() again, the same call that starts the first request
        // below.
        facebookInterstitial.a(new i() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void a(com.facebook.ads.a_2 ad, b adError) {
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void e(com.facebook.ads.a_2 ad) {
                // load the next ad
                facebookInterstitial.a();
            }
        });

        facebookInterstitial.a();
    }

    private void showFacebookAd() {
        if (facebookInterstitial != null && facebookInterstitial.b()) {
            // Show the ad
            facebookInterstitial.c();
        }
    }

    private g createGoogleInterstitial() {
        // The local shadows the field, and loadGoogleInterstitial (also called from callback c)
        // reads the field, so the caller must assign this result before any load.
        g googleInterstitial = new g(this);
        // Set the ad unit ID for the googleInterstitial.
        googleInterstitial.a(getString(R.string.interstitial_full_screen));
        googleInterstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                loadGoogleInterstitial();
            }
        });
        return googleInterstitial;
    }

    private void loadGoogleInterstitial() {
        // Begin loading your googleInterstitial.
        googleInterstitial.a(new com.google.android.gms.ads.c_2.a().a());
    }

    private void showGoogleInterstitial() {
        // When a() is false nothing is shown and the play handler goes straight into the game.
        if (googleInterstitial != null && googleInterstitial.a()) {
            googleInterstitial.b();
        }
    }

    private void showLoadingScreen() {
        // Shows the hint with both overlay images and hides the progress bar.
        statusText.setText("Fix this position and touch Play");
        loadingBar.setVisibility(View.GONE);
        overlayImage1.setVisibility(View.VISIBLE);
        overlayImage2.setVisibility(View.VISIBLE);
    }
}
