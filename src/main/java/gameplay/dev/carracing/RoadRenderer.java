package gameplay.dev.carracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Keeps the canvas passed to its constructor and draws into it on every call.
 */
public class RoadRenderer {
	private Canvas canvas;
	private Bitmap tile;
	private RaceView raceView;
	
	public RoadRenderer(Canvas canvas, Bitmap tile, RaceView raceView) {
		this.canvas = canvas;
		this.tile = tile;
		this.raceView = raceView;
	}
	
	public void drawRoad() {
		// draws the scrolling road
		// figure out how far to move all the level items
		// we modulo the import distance with the road bitmap size
		// since a road bitmap is just one repeatable piece of the road
		// Offset lies between the screen height and one tile below it.
		int offset = raceView.screenHeight - (int)((raceView.getDistance() * -1) % tile.getHeight());
		int roadPos = (raceView.screenWidth / 2) - (tile.getWidth() / 2);
		
		// draw enough tiles to represent the view based on the offset
		for (int i = 0; i < 8; i++) {
			// With a 1080 screen and 202-pixel tiles, the top tile starts 133 to 334 pixels above
			// the top edge, so the view is always covered.
			canvas.drawBitmap(tile, roadPos, offset - (tile.getHeight() * i), null);
		}
	}
}
