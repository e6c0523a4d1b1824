/*
 * Checks whether the POS backend is reachable and, if so, starts the background poster. Each
 * received broadcast builds a callback object by reflection, then runs an AsyncTask. The task
 * reads the api setting from DBHelper and posts a checkposStatus command to Constant.api_v2
 * through ServiceHandler. A success message triggers hasInternetConnection and starts POS_Service
 * unless its static isServiceRunning flag is set; other outcomes trigger hasNoInternetConnection.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class POS_Alarm extends BroadcastReceiver {
    /**
     * Static, so the object created in onReceive is the one the background task reports to after
     * it finishes; each broadcast replaces it.
     */
    private static ConnectionServiceCallback mConnectionServiceCallback;
    private static final long MAX_SIZE = 5242880;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Instantiates the named activity class through its no-argument constructor and uses
            // it as the callback; a reflection exception is printed and the field keeps its
            // previous value.
            mConnectionServiceCallback = (ConnectionServiceCallback) Class.forName("com.Welrolix.invoice_fuel.Activity.Sales_Activity").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The check runs off the main thread; onReceive returns at once and the outcome is
            // handled later in onPostExecute.
            new Check_network(context).execute();
        } catch (Exception ex) {

            mConnectionServiceCallback.hasNoInternetConnection();

        }
    }

    private boolean checkDirectoryPresence(String path) {
        File f = new File(path);
        return f.exists() && f.isDirectory();
    }

    // Async task class to get json by making HTTP call
    private class Check_network extends AsyncTask<String, String, String> {

        Context context;
        String ROOT_FOLDER_PATH;
        String RECEIPT_FOLDRER_PATH;

        private Check_network(Context context) {
            this.context = context;

        }

        @Override
        protected String doInBackground(String... strings) {

            String result = "";

            try {
                DBHelper db = new DBHelper(context);
                String apistring = db.show_setting("name ='api'");

                if (!apistring.equals("")) {

                    // Making a request to url and getting response
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("api", db.show_setting("name ='api'"));
                    params.put("command", "checkposStatus");

                    db.closeDb();

                    String jsonStr = new ServiceHandler().makeServiceCall_namevalue2(Constant.api_v2, params);

                    if (jsonStr != null) {
                        result = jsonStr;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            if (!result.equals("")) {
                try {
                    JSONObject jsono = new JSONObject(result);
                    if (!jsono.getString("message").equals("")) {

                        if (jsono.getString("message").equals("success")) {
                            ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "WELROLIX_DATA";
                            RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "WELROLIX_DATA" + File.separator + "RECEIPT";

                            mConnectionServiceCallback.hasInternetConnection();

                            // The flag kept by POS_Service prevents a second start while a pass is
                            // in progress.
                            if (!POS_Service.isServiceRunning) {
                                Intent intent1 = new Intent(context, POS_Service.class);
                                intent1.putExtra("foo", "bar");
                                intent1.putExtra(POS_Service.TAG_INTERVAL, 3);
                                Log.d("service Start", "into Alarm");
                                context.startService(intent1);
                            }
                        } else {
                            Log.d("Service_start", "not first");
                            mConnectionServiceCallback.hasNoInternetConnection();
                        }

                    } else {
                        Log.d("Service_start", "not second");
                        mConnectionServiceCallback.hasNoInternetConnection();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Log.d("Service_start", "not last");
                mConnectionServiceCallback.hasNoInternetConnection();
            }
        }
    }

    public interface ConnectionServiceCallback{
        void hasInternetConnection();
        void hasNoInternetConnection();
    }
}
