/*
 * Runs the shared list screen in exit mode and adds one control; pressing it reaches each open
 * AppListActivity, which finishes on receipt.
 */
package gameplay.dev.carracing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import gameplay.dev.carracing.R;

/**
 * Shown when the game is left: the exit app list, a way back to the game, and the exit control that
 * sends the close broadcast to every open screen.
 */
public class ExitActivity extends AppListActivity {

    public ExitActivity() {
        super(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View exitButton = findViewById(R.id.btn_exit);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage keeps the broadcast inside this app, which the non-exported receivers
                // require; this screen receives it too and finishes.
                sendBroadcast(new Intent(ACTION_CLOSE).setPackage(getPackageName()));
            }
        });
    }
}
