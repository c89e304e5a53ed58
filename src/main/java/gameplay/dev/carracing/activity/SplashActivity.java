/*
 * Runs the shared list screen in splash mode, then starts TokenTask with AppConfig.appId when a
 * network is present and no token is saved yet.
 */
package gameplay.dev.carracing.activity;

import android.os.Bundle;

import gameplay.dev.carracing.common.AppConfig;
import gameplay.dev.carracing.task.TokenTask;

/**
 * The launcher: the splash app list, and the device token registered once.
 */
public class SplashActivity extends AppListActivity {

    public SplashActivity() {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TokenTask saves the "token" flag once the service accepts the device.
        if (AppConfig.isNetworkAvailable(this) && !AppConfig.readBoolean(this, "token")) {
            // Offline launches skip this, so registration waits for a later launch with a network.
            new TokenTask(this).execute(AppConfig.appId);
        }
    }
}
