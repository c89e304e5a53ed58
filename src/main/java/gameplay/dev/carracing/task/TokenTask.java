/*
 * Posts this app's id and a device token to the service's Gstore/app_inc endpoint on a background
 * thread. When the JSON reply has a true status, it stores a token flag of true through
 * AppConfig.saveBoolean. doInBackground runs the request, read and parse in sequence and always
 * returns null. onPostExecute then passes that null to finishToken, which subclasses can override.
 */
package gameplay.dev.carracing.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import gameplay.dev.carracing.common.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenTask extends AsyncTask<String, Void, Void> {
    Context context;
    InputStream inputStream;
    int statusCode;
    JSONObject response;

    private String tokenUrl = AppConfig.serviceUrl + "Gstore/app_inc";

    public TokenTask(Context context){
        this.context = context;
    }
    @Override
    protected Void doInBackground(String... params) {

        // Needs at least one argument, which is only logged; an empty call throws here before any
        // request is made.
        Log.i("Token", params[0]);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(tokenUrl);
        HttpResponse response;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id", AppConfig.appId));
            // The device_token sent is always the fixed value DEMO, whatever was passed in.
            nameValuePairs.add(new BasicNameValuePair("device_token", "DEMO"));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = httpClient.execute(post);
            statusCode = response.getStatusLine().getStatusCode();

        } catch (Exception e) {
            // If the request itself fails, the connection manager is shut down here because the
            // finally below covers only the second try block.
            Log.e("Fail 1", e.toString());
            httpClient.getConnectionManager().shutdown();
            return null;
        }
        try {

            inputStream = response.getEntity().getContent();
            // Lines are joined without separators, which JSON parsing tolerates; the 8 is the
            // reader's buffer size in characters.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);

            StringBuilder string = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                string.append(line);
                System.out.println(string);
            }
            // Close the buffered reader and stream
            inputStream.close();

            this.response = new JSONObject(string.toString());
            Log.e("token: ", " " + this.response);
            // A missing status key or invalid JSON throws into the catch, so this class only ever
            // sets the flag to true and never clears it.
            if(this.response != null && this.response.getBoolean("status")){
                AppConfig.saveBoolean(context, "token", true);
            }
           return null;
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the connection, and the response stream with it, however the read ends.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishToken(aVoid);
    }

    protected void finishToken(Void aVoid){
        super.onPostExecute(aVoid);

    }
}
