/*
 * Forwards onReceive to the activity given at construction, calling onBroadcastReceived on it when
 * it is a SplashActivity or ExitActivity.
 */
package gameplay.dev.carracing.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.c.k;

import gameplay.dev.carracing.activity.ExitActivity;
import gameplay.dev.carracing.activity.SplashActivity;

public class CloseReceiver extends k{
    Context activity;

    /**
     * Leaves activity null, so onReceive then does nothing; the context passed to onReceive is
     * never used.
     */
    public CloseReceiver(){

    }

    public CloseReceiver(Context activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(activity instanceof SplashActivity){
            ((SplashActivity)activity).onBroadcastReceived();
        }else if(activity instanceof ExitActivity){
            ((ExitActivity)activity).onBroadcastReceived();
        }
    }
}
