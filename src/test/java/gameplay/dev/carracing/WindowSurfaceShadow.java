/*
 * Replaces SurfaceView's holder under Robolectric with one whose canvas draws into a bitmap the
 * size of the view. The test must call createSurface after the view is laid out; that builds the
 * bitmap and fires surfaceCreated on every registered callback. A drawing thread then locks, draws
 * and posts, and each post only bumps a counter. awaitFrames watches that counter, and snapshot
 * copies the bitmap while holding the holder's lock.
 */
package gameplay.dev.carracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the window system's part for a SurfaceView under Robolectric: the test creates and
 * destroys the surface, and the holder draws into a Bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class WindowSurfaceShadow extends ShadowSurfaceView {
	@RealObject
	private SurfaceView surfaceView;
	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public BitmapHolder holder() {
		return holder;
	}

	public void createSurface() {
		// A view not yet laid out has width or height 0, and createBitmap throws for that.
		holder.bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
		holder.canvas = new Canvas(holder.bitmap);
		holder.frame = new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
		// Callbacks run only after the bitmap, canvas and frame are set, so a callback that starts
		// drawing at once finds them ready.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** Stops the game thread; the last frame stays in the bitmap. */
	public void destroySurface() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	public static class BitmapHolder extends FakeSurfaceHolder {
		private volatile Canvas canvas;
		private Bitmap bitmap;
		private Rect frame;
		private volatile int posted;

		@Override
		public Canvas lockCanvas() {
			// The same canvas every frame, so each frame paints over the last one; null before
			// createSurface.
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return frame;
		}

		/** Waits for the game thread to post the given number of further frames. */
		public void awaitFrames(int count) throws InterruptedException {
			// Counts from the current total: with 5 posted and count 2 the target is 7. It is
			// checked every 20 ms for at most 200 rounds, about 4 s.
			int target = posted + count;
			for (int i = 0; i < 200 && posted < target; i++) {
				Thread.sleep(20);
			}
			if (posted < target) {
				throw new AssertionError("the game thread posted no frame");
			}
		}

		/** The last whole frame: the game thread draws while it holds this holder. */
		public synchronized Bitmap snapshot() {
			// An immutable copy, so later frames do not change what the test inspects.
			return bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
