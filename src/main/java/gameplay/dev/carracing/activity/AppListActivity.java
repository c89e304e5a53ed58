/*
 * Subclasses pick splash or exit mode through the constructor, and that flag chooses the fetch
 * tag, the cache key and which AppConfig list gets stored. onCreate wires the views and the close
 * receiver. It then either starts a fetch, which reports back through onAppsLoaded, or parses the
 * cached JSON and calls onAppsLoaded itself with the result or null. onAppsLoaded rebuilds the
 * adapter and its click handling each time it runs, and both paths end by showing whichever
 * AppConfig links are set.
 */
package gameplay.dev.carracing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gameplay.dev.carracing.MainActivity;
import gameplay.dev.carracing.R;
import gameplay.dev.carracing.common.AppConfig;
import gameplay.dev.carracing.common.AppItem;
import gameplay.dev.carracing.common.AppListFetcher;
import gameplay.dev.carracing.common.CloseReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the splash and exit screens share: the app list that AppListFetcher loads (or, without a
 * network, the one it cached), the links it stores, the play control and the close broadcast.
 */
public abstract class AppListActivity extends Activity implements AppListFetcher.ResultListener {
    /**
     * ExitActivity sends this with its package set, and the receiver registered in onCreate is not
     * exported, so only this app's own broadcasts close these screens.
     */
    public static final String ACTION_CLOSE = "gameplay.dev.carracing.CLOSE";
    private final boolean isSplash;
    private CloseReceiver closeReceiver;
    private ListView appsList;
    private TextView privacyLinkText, acLinkText;

    protected AppListActivity(boolean isSplash) {
        this.isSplash = isSplash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        appsList = findViewById(R.id.apps_list);
        privacyLinkText = findViewById(R.id.privacy_link);
        acLinkText = findViewById(R.id.ac_link);
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppListActivity.this, MainActivity.class));
                // Finishing removes this list screen, so going back from the game does not return
                // to it.
                finish();
            }
        });

        closeReceiver = new CloseReceiver(this);
        // Registered for the whole life of the screen and unregistered in onDestroy, so the two
        // calls must stay paired.
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE), RECEIVER_NOT_EXPORTED);

        if (AppConfig.isNetworkAvailable(this)) {
            new AppListFetcher().fetchApps(this, isSplash ? "splash" : "exit", isSplash);
            // the links of an earlier fetch, until onAppsLoaded shows the new ones
            showLinks();
        } else {
            ArrayList<AppItem> cachedApps = null;
            try {
                JSONObject cached = new JSONObject(AppConfig.readString(this, isSplash ? "splash_json" : "exit_json"));
                // A cache without a data array throws JSONException as well and ends the same way
                // as no cache.
                cachedApps = new AppListFetcher().parseApps(cached.getJSONArray("data"));
            } catch (JSONException e) {
                // nothing cached yet: the list stays empty
            }
            // Null reaches onAppsLoaded when nothing parsed; it then shows an empty list and
            // leaves the AppConfig list as it was.
            onAppsLoaded(cachedApps, isSplash);
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> appItemArrayList, boolean isSplash) {
        // The click handler reads from this copy, so a position always matches the names built
        // from the same list, even if the AppConfig list changes later.
        final ArrayList<AppItem> apps = new ArrayList<AppItem>();
        if (appItemArrayList != null) {
            // This isSplash is the parameter, not the field; onCreate hands the screen's own mode
            // to the fetcher and to the offline call.
            if (isSplash) {
                AppConfig.splashApps = appItemArrayList;
            } else {
                AppConfig.exitApps = appItemArrayList;
            }
            apps.addAll(appItemArrayList);
        }
        ArrayList<String> names = new ArrayList<String>();
        for (AppItem app : apps) {
            names.add(app.getApplicationName());
        }
        appsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openLink(apps.get(position).getApplicationLink());
            }
        });
        showLinks();
    }

    private void showLinks() {
        showLink(privacyLinkText, AppConfig.privacyLink);
        showLink(acLinkText, AppConfig.acLink);
    }

    /**
     * A null link leaves the view's visibility and listener as they were, so a link that was never
     * set stays however the layout shows it.
     */
    private void showLink(TextView linkText, final String link) {
        if (link != null) {
            linkText.setVisibility(View.VISIBLE);
            linkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(link);
                }
            });
        }
    }

    private void openLink(String link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Called by CloseReceiver when the app's close broadcast arrives.
     */
    public void onBroadcastReceived() {
        // Every open list screen holds its own receiver, so one broadcast finishes them all,
        // ExitActivity included.
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
