/*
 * Fetches a JSON document for one list type from the service and hands the parsed app entries to
 * the calling context. fetchApps builds the URL and queues the request. On every outcome it calls
 * onAppsLoaded on the context, which must implement ResultListener. parseApps turns the response's
 * data array into AppItem objects. A successful response also caches its raw text in preferences
 * and sets the shared privacy and ac links on AppConfig.
 */
package gameplay.dev.carracing.common;

import android.content.Context;
import android.util.Log;

import com.a.a.a.h;
import com.a.a.a.k;
import com.a.a.m;
import com.a.a.n;
import com.a.a.s;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListFetcher {

    ResultListener listener;

    /**
     * isSplash echoes the flag passed to fetchApps, so one listener can tell the two lists apart;
     * a null list means the fetch or parse failed.
     */
    public interface ResultListener{
        void onAppsLoaded(ArrayList<AppItem> appItemArrayList, boolean isSplash);
    }

    /**
     * All or nothing: if any entry lacks one of the three keys the whole result is null, while an
     * empty array gives an empty list.
     */
    public ArrayList<AppItem> parseApps(JSONArray response){
        ArrayList<AppItem> items = new ArrayList<AppItem>();
        try {
            for(int i = 0; i < response.length(); i++){
                AppItem item = new AppItem();
                item.setApplicationName(response.getJSONObject(i).getString("application_name"));
                item.setApplicationLink(response.getJSONObject(i).getString("application_link"));
                item.setIconLink(response.getJSONObject(i).getString("icon_link"));
                items.add(item);
            }
        }catch(Exception e){
            return null;
        }
        return items;
    }


    public void fetchApps(final Context context, String type, final boolean isSplash) {
        try {
            m queue = k.a(context);
            String url = AppConfig.serviceUrl +type+"/"+AppConfig.appId;
            JSONObject js = new JSONObject();

            // method 0 is GET
            h jsonObjectRequest = new h(0,
                    url,
                    js, new n.b<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            // The raw text is cached before the links and data are read, so a
                            // response missing privacy_link, ac_link or data is still saved but
                            // then reports null through the catch below.
                            try{
                                Log.e("reponse v splash", response.toString());
                                if(response != null){
                                    if(isSplash){
                                        AppConfig.saveString(context, "splash_json", response.toString());
                                    }else{
                                        AppConfig.saveString(context, "exit_json", response.toString());
                                    }
                                    AppConfig.privacyLink = response.getString("privacy_link");
                                    AppConfig.acLink = response.getString("ac_link");
                                    JSONArray array = response.getJSONArray("data");
                                    if(array != null){
                                        listener = (ResultListener)context;
                                        listener.onAppsLoaded(parseApps(array), isSplash);
                                    }
                                }else{
                                    listener = (ResultListener)context;
                                    listener.onAppsLoaded(null, isSplash);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                listener = (ResultListener)context;
                                listener.onAppsLoaded(null, isSplash);
                            }


                        }
                    }, new n.a() {
                        @Override
                        public void a(s error) {
                            // Any failure passed to this callback also reaches the listener as a
                            // null list.
                            Log.e("Error", "Error: " + error.getMessage());
                            listener = (ResultListener)context;
                            listener.onAppsLoaded(null, isSplash);
                        }
                    });

            // Adding request to request queue
            queue.a(jsonObjectRequest);

        }catch(Exception e){
            // Failures while building or queuing the request report null at once, before fetchApps
            // returns.
            e.printStackTrace();
            listener = (ResultListener)context;
            listener.onAppsLoaded(null, isSplash);
        }


    }
}
