/*
 * Checks whether the server is reachable. doInBackground reads the api key from the settings
 * table, posts it with the command checkposStatus to Constant.api_v2, and returns the raw reply,
 * or "" when there is no reply or any exception occurs. onPostExecute then runs on the UI thread
 * and sets both network flags from that reply.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the server for the POS status (command checkposStatus with the stored api key). A reply
 * message "success" sets both network flags, any other reply clears them.
 */
public class NewWorkcheck extends AsyncTask<String, String, String> {
    /**
     * Used only as the Context for DBHelper.
     */
    Activity activity;

    public NewWorkcheck(Activity activity) {
        this.activity = activity;
    }

    protected String doInBackground(String... arg0) {
        String sjson = "";
        try {
            DBHelper db = new DBHelper(activity);
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("api", db.show_setting("name ='api'"));
            nameValuePairs.put("command", "checkposStatus");
            // The database is closed before the network call, so it is not held open while waiting
            // for the server.
            db.closeDb();

            String jsonStr = new ServiceHandler().makeServiceCall_namevalue2(Constant.api_v2, nameValuePairs);
            if (jsonStr != null) {
                sjson = jsonStr;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Never returns null; an empty string stands for no reply, which onPostExecute treats as
        // offline.
        return sjson;
    }

    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        try {
            Log.i("OFFLINE CHECK", response);
            // An empty reply gives false without parsing. A reply that is not JSON, or has no
            // "message" key, throws JSONException and leaves both flags as they were.
            boolean online = !response.equals("") && new JSONObject(response).getString("message").equals("success");
            // Both flags always receive the same value here.
            Constant.network_status = online;
            Constant.network_status_first = online;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
