package gameplay.dev.carracing;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

/**
 * Redraws the view about every 50 ms until setRunning(false).
 */
public class GameThread extends Thread
{
	// the view that is drawn every frame
	private RaceView raceView;
    /**
     * Volatile so a setRunning call from the UI thread is seen by the loop.
     */
    private volatile boolean running = false;

    public GameThread(RaceView raceView)
    {
    	this.raceView = raceView;
    }
    
    public void setRunning(boolean wantRunning)
    {
        running = wantRunning;
    }
    
    @SuppressLint("WrongCall")
	@Override
    public void run()
    {
        Canvas graphicsContext;
        long tickCount = 0L;
        while (running)
        {
            graphicsContext = null;

            tickCount = System.currentTimeMillis();
            
            try
            {
                // get graphics content
                graphicsContext = raceView.getHolder().lockCanvas();
                
                // lockCanvas returns null when the surface is not ready; onDraw skips a null
                // canvas.
                synchronized (raceView.getHolder())
                {
                    raceView.onDraw(graphicsContext);
                }
                
                // calculate the time required to draw the frame of animation
                tickCount = 50L - (System.currentTimeMillis() - tickCount);
       
                // Check if we have to sleep to keep framerate OR
                // if we are late(no time to sleep)
                if(tickCount > 0)
                {
                    // A 30 ms frame sleeps the remaining 20 ms.
                    try
                    {
                    	// An interrupt here is swallowed; the loop ends only through running.
                    	GameThread.sleep(tickCount);
                    }catch (Exception e){}
                }
                else
                {
                	// no time for new frame, SLOW DOWN!
                    try
                    {
                        // A frame over budget still sleeps a full 50 ms.
                        GameThread.sleep(50);
                    } catch (InterruptedException e) {e.printStackTrace();}
                }
            }
            finally
            {
            	// in case of an exception, make sure the content is made visible
                if(graphicsContext != null)
                {
                	raceView.getHolder().unlockCanvasAndPost(graphicsContext);
                }
            }
        }
    }
}
