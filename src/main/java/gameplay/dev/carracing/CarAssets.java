/*
 * Loads the engine and coin sounds and pre-renders car sprites. Each of the 8 colours has a body
 * and a top image, scaled to a tenth of the view height wide and 2.2 times that high, then rotated
 * to the 15 angles from -7 to 7 degrees. Cars with direction -1 use one 180-degree copy kept in
 * column 0 of the flipped arrays. getCarBitmap turns steering into a column, and playEngine plays
 * chosen spans of the motor clip.
 */
package gameplay.dev.carracing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;

import java.io.IOException;

public class CarAssets {
///////Car Bitmaps//////////////
public int spriteWidth = 30;
/**
 * Replaced in the constructor; a view height of 720 gives 72 by 158.
 */
public int spriteHeight = 64;
Bitmap[][] carBitmaps;
Bitmap[][] flippedCarBitmaps;
Bitmap[][] carTopBitmaps;
Bitmap[][] flippedCarTopBitmaps;

MediaPlayer engineSound, coinSound;

final int colorCount = 8;
/**
 * Column j holds angle j + minAngle, so steering s sits at column s + 7.
 */
final int minAngle = -7;
final int angleCount = 15;

public CarAssets(RaceView rv) {
    int[] carImages = new int[]{R.drawable.car1_b_blue, R.drawable.car1_b_green, R.drawable.car1_b_grey,
            R.drawable.car1_b_greylight, R.drawable.car1_b_red, R.drawable.car1_b_yellow,
            R.drawable.car1_b_yellowgreen, R.drawable.car1_b_yellowgrey};

    int[] carTopImages = new int[]{R.drawable.car1_b_blue_t, R.drawable.car1_b_green_t, R.drawable.car1_b_grey_t,
            R.drawable.car1_b_greylight_t, R.drawable.car1_b_red_t, R.drawable.car1_b_yellow_t,
            R.drawable.car1_b_yellowgreen_t, R.drawable.car1_b_yellowgrey_t};

    engineSound = MediaPlayer.create(rv.getContext(), R.raw.motor);
    engineSound.setVolume(0.3f, 0.3f);
    // Exceptions from prepare are only printed, so construction carries on regardless.
    try {
        engineSound.prepare();
    } catch (IllegalStateException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
    coinSound = MediaPlayer.create(rv.getContext(), R.raw.coin);
    coinSound.setVolume(0.1f, 0.1f);
    try {
        coinSound.prepare();
    } catch (IllegalStateException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }

    carBitmaps = new Bitmap[colorCount][angleCount];
    flippedCarBitmaps = new Bitmap[colorCount][angleCount];
    carTopBitmaps = new Bitmap[colorCount][angleCount];
    flippedCarTopBitmaps = new Bitmap[colorCount][angleCount];

    spriteWidth = rv.getHeight() / 10;
    spriteHeight = (int) ((rv.getHeight() / 10) * 2.2);

    for (int i = 0; i < colorCount; i++) {
        Bitmap carBody = rv.loadBitmap(carImages[i]);
        Bitmap carBodyScaled = Bitmap.createScaledBitmap(carBody, spriteWidth,
                spriteHeight, false);

        Bitmap carTop = rv.loadBitmap(carTopImages[i]);
        Bitmap carTopScaled = Bitmap.createScaledBitmap(carTop, spriteWidth,
                spriteHeight, false);

        for (int j = 0; j < angleCount; j++) {
            int angle = j + minAngle;
            if (angle != 0) {
                Matrix matrix = new Matrix();
                // Pivots at the bottom-right corner; with a rotation matrix, createBitmap sizes
                // the result to the rotated bounds, so tilted sprites are larger than the straight
                // one.
                matrix.setRotate(angle, carBodyScaled.getWidth(),
                        carBodyScaled.getHeight());
                carBitmaps[i][j] = Bitmap.createBitmap(carBodyScaled, 0, 0,
                        carBodyScaled.getWidth(), carBodyScaled.getHeight(),
                        matrix, true);

                carTopBitmaps[i][j] = Bitmap.createBitmap(carTopScaled, 0, 0,
                        carBodyScaled.getWidth(), carBodyScaled.getHeight(),
                        matrix, true);
            } else {
                //straight
                carBitmaps[i][j] = carBodyScaled;
                carTopBitmaps[i][j] = carTopScaled;

                Matrix matrix = new Matrix();
                matrix.setRotate(180, carBodyScaled.getWidth(),
                        carBodyScaled.getHeight());
                // Only column 0 of the flipped arrays is filled, and that is the only column
                // getCarBitmap reads from them.
                flippedCarBitmaps[i][0] = Bitmap.createBitmap(carBodyScaled, 0, 0,
                        carBodyScaled.getWidth(), carBodyScaled.getHeight(),
                        matrix, true);

                flippedCarTopBitmaps[i][0] = Bitmap.createBitmap(carTopScaled, 0, 0,
                        carBodyScaled.getWidth(), carBodyScaled.getHeight(),
                        matrix, true);
            }
        }
    }
}

/**
 * steering must lie in -7..7 and carColor in 0..7; for dir -1 steering is ignored.
 */
public Bitmap getCarBitmap(int carColor, int steering, int dir, boolean isTop) {
    Bitmap bmp;
    if (!isTop) {
        if (dir == -1)
            bmp = flippedCarBitmaps[carColor][0];
        else
            bmp = carBitmaps[carColor][steering + 7];
    } else {
        if (dir == -1)
            bmp = flippedCarTopBitmaps[carColor][0];
        else
            bmp = carTopBitmaps[carColor][steering + 7];
    }
    return bmp;
}

public void playCoin() {
    coinSound.seekTo(50);
    coinSound.start();
}

public void playEngine(int rpm) {
    // -2 starts a quiet loop at 22 s; -1 jumps back to 22 s once playback passes 31 s and
    // otherwise leaves it running. Any other value seeks to rpm seconds at the louder volume, so 5
    // starts at 5000 ms.
    if (rpm == -2) {
        engineSound.setVolume(0.1f, 0.1f);
        engineSound.seekTo(22000);
        engineSound.start();
    } else if (rpm == -1) {

        if (engineSound.getCurrentPosition() > 31000) {
            engineSound.seekTo(22000);
            engineSound.start();
        }

    } else {
        engineSound.setVolume(0.3f, 0.3f);
        engineSound.seekTo(rpm * 1000);
        engineSound.start();
    }
}

public void stopEngine() {
    engineSound.stop();
}
}
