/*
 * Holds the app's shared static settings and helpers: the base URL and app id that request URLs
 * are built from, lists and links filled from fetched app data, a connectivity check, and string
 * and boolean storage in one private preferences file named by the app_name resource.
 * AppListFetcher sets privacyLink and acLink and caches responses through saveString, while
 * TokenTask records its result through saveBoolean.
 */
package gameplay.dev.carracing.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gameplay.dev.carracing.R;

import java.util.ArrayList;

public class AppConfig {
    public static String serviceUrl = "https://apps.example/service/";
    public static String appId = "345";
    public static ArrayList<AppItem> splashApps = new ArrayList<AppItem>();
    public static ArrayList<AppItem> exitApps = new ArrayList<AppItem>();
    public static String privacyLink;
    public static String acLink;

    /**
     * True only when an active network exists and reports connected; with no active network the
     * null check returns false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A null context and a missing key both yield the empty string, so callers cannot tell them
     * apart.
     */
    public static String readString(Context context, String key) {
        String ret = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
            ret = prefs.getString(key, "");
        }
        return ret;
    }

    /**
     * Unlike the readers, the save methods need a non-null context; commit writes synchronously
     * and its success flag is ignored.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns false for a null context or a missing key.
     */
    public static boolean readBoolean(Context context, String key) {
        boolean ret = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Activity.MODE_PRIVATE);
            ret = prefs.getBoolean(key, false);

        }
        return ret;
    }
}
