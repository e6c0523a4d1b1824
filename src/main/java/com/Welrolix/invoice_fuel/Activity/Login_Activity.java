/*
 * Runs the login screen: it checks reachability, offers a PIN shortcut for a returning user, and
 * posts the credentials to the login service. Reachability lives in two static flags,
 * Constant.network_status and Constant.network_status_first. They are written by a ping at
 * startup, by the NetWorkcheck task when an 'api' setting is stored, and by the broadcast receiver
 * registered in onResume. The login button reads both flags. LoginAsync then sends the credentials
 * and, on approval, stores session flags in PrefUtils and opens the home or sync screen.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.NetworkChange_receiver;
import com.Welrolix.invoice_fuel.Utility.NewWorkcheck;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends Activity {

    EditText edtusername, edtpass;
    /**
     * Receiver created anew in each onResume; onDestroy unregisters it.
     */
    NetworkChange_receiver netcheck;

    ImageView img_offline;
    private static SharedPreferences sharedpreferences;
    /**
     * Connectivity receiver registered in onCreate and kept until onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        Button bt_login = findViewById(R.id.bt_login);

        edtusername=findViewById(R.id.et_user_name);
        edtpass=findViewById(R.id.et_password);
        img_offline=findViewById(R.id.img_offline);

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkReceiver = new NetworkChange_receiver();
        this.registerReceiver(mNetworkReceiver, filter);


        DBHelper db = new DBHelper(this);
        // A stored 'api' setting selects the server status check; an empty one falls back to
        // pinging a host.
        if(!db.show_setting("name ='api'").equals("")){
            new NetWorkcheck(Login_Activity.this).execute();
            Log.i("offiline check","BY API");
        }else{
            Log.i("offiline check","BY PING");

            try{
                Process process = Runtime.getRuntime().exec("ping -c 1 -W 1 -i 1 sms.invoice-server.example");
                // waitFor blocks until ping exits and returns its exit code, so onCreate waits
                // here for the single one-second probe.
                int returnVal = process.waitFor();
                // ping prints "PING ..." even when no reply comes; only exit code 0 counts as online
                if (returnVal == 0) {
                    Constant.network_status_first=true;
                    Constant.network_status=true;
                    img_offline.setVisibility(View.GONE);
                } else {
                    Constant.network_status_first=false;
                    Constant.network_status=false;
                    img_offline.setVisibility(View.VISIBLE);
                }
            }catch (IOException | InterruptedException e){
                e.printStackTrace();
            }
        }

        // The PIN screen opens only when a PIN is stored and the logged flag is "true". This
        // activity is not finished, so the rest of onCreate still runs behind it.
        if(!PrefUtils.getString(Login_Activity.this, "pinpassword").equals("") &&
                PrefUtils.getString(Login_Activity.this, "Isuserlogged").equals("true")){
            Intent intent = new Intent(Login_Activity.this, pin_login.class);
            startActivity(intent);
        }

        // Seeds the offline PassWord setting only when none exists, so a stored value is never
        // overwritten.
        if(db.show_setting("name ='PassWord'").equals("")) {
            db.insert_setting("PassWord", "1234","Offline",  "name ='PassWord'");
        }
        // Each DBHelper user closes its own instance; NetWorkcheck opens a separate one on its
        // worker thread.
        db.closeDb();

        // NetWorkcheck reports in onPostExecute, which runs after onCreate returns. This check
        // therefore sees the ping result or the earlier static value, not the API result.
        if(!Constant.network_status_first){
            img_offline.setVisibility(View.VISIBLE);
            Constant.network_status=false;
        }

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is refused only when both flags are false; if either is true the attempt
                // goes ahead.
                if (!Constant.network_status && !Constant.network_status_first) {
                    Toast.makeText(Login_Activity.this, " Its look like you are offline, Please check your Internet Connection!", Toast.LENGTH_LONG).show();

                }else{
                    new LoginAsync(edtusername.getText().toString(), edtpass.getText().toString(), "authenticate").execute();
                }
            }
        });

    }


    /**
     * Posts the stored api key with command checkposStatus to Constant.api_v2 and updates the
     * flags and overlay from the reply.
     */
    public class NetWorkcheck extends AsyncTask<String, String, String> {
        Activity activity;

        public NetWorkcheck(Activity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg0) {
            // Stays "" when the service returns null or an exception is thrown, and onPostExecute
            // treats "" as offline.
            String result = "";

            try {
                DBHelper
                        db = new DBHelper(activity);
                ServiceHandler sh = new ServiceHandler();
                HashMap<String, String> nameValuePairs = new HashMap<>();
                Log.i("OFFLINE CHECK DBCALL",db.show_setting("name ='api'"));

                nameValuePairs.put("api", db.show_setting("name ='api'"));
                nameValuePairs.put("command", "checkposStatus");

                // The database is closed before the network call, so no connection stays open
                // during the request.
                db.closeDb();

                String jsonStr = sh.makeServiceCall_namevalue2(Constant.api_v2, nameValuePairs);
                if (jsonStr != null) {
                    result = jsonStr;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return result;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                Log.i("OFFLINE CHECK",response);
                // Only a "message" of exactly "success" marks the app online. An empty response,
                // an empty message or any other text marks it offline. A JSONException, such as a
                // missing "message" key, leaves the flags unchanged.
                if (!response.equals("")) {
                    JSONObject jobj= new JSONObject(response);
                    if(!jobj.getString("message").equals("")){
                        if (jobj.getString("message").equals("success")) {
                            //positive
                            Constant.network_status_first=true;
                            Constant.network_status=true;
                            img_offline.setVisibility(View.GONE);

                        } else {
                            //not positive
                            Constant.network_status=false;
                            Constant.network_status_first=false;
                            img_offline.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Constant.network_status=false;
                        Constant.network_status_first=false;
                        img_offline.setVisibility(View.VISIBLE);
                    }

                } else {
                    Constant.network_status=false;
                    Constant.network_status_first=false;
                    img_offline.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    //register your activity onResume()
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // Besides system connectivity changes, the app's own "NETCHECK" broadcast is handled, and
        // the sender is expected to put the status in a "message" extra.
        filter.addAction("NETCHECK");


        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver of the previous resume is replaced, so only one stays registered.
        if(netcheck!=null){
            this.unregisterReceiver(netcheck);
        }
        netcheck =new NetworkChange_receiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // "CONNECTED" sets both flags true and hides the overlay. Any other non-null text
                // sets both false. A null status changes nothing.
                String status = intent.getExtras().getString("message");

                Log.i("CONECTIONINFO DETAILS","");
                Log.i("STATUS OF CONNECTION ","");
                if(status!=null){
                    if(status.equals("CONNECTED")){
                        img_offline.setVisibility(View.GONE);
                        Constant.network_status=true;
                        Constant.network_status_first=true;

                    }else {
                        img_offline.setVisibility(View.VISIBLE);
                        Constant.network_status=false;
                        Constant.network_status_first=false;
                    }
                }
                Log.i("STATUS END ","");
            }
        };//end broadcast

        this.registerReceiver(netcheck, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered by this activity are released here.
        this.unregisterReceiver(netcheck);
        this.unregisterReceiver(mNetworkReceiver);
    }

    /**
     * Only writes TRUE or FALSE to the log; no UI is touched.
     */
    public void dialog(boolean value){
        if(value){
            Log.i("TSH NETCHECK","TRUE");
        }else{
            Log.i("TSH NETCHECK","FALSE");
        }
    }


    /**
     * With retry "true", OK starts the NewWorkcheck task and relaunches this activity with its own
     * intent. Any other value just dismisses the alert.
     */
    private void showAlertDialog(String value, final String retry) {

        final Simple_alert smd = new Simple_alert(Login_Activity.this, false , true);
        smd.btnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                try {
                    if (retry.equals("true")){
                        new NewWorkcheck(Login_Activity.this).execute();
                        startActivity(getIntent());
                    }else{
                        smd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(value);
    }

    /**
     * Sends the credentials off the UI thread and routes the user by the returned "status" field.
     */
    private class LoginAsync extends AsyncTask<String, String, String> {

        final String password;
        final String command;
        final String username;
        ProgressDialog progressDialog;
        String result = "";

        public LoginAsync(String username,String password, String command) {
            this.password = password;
            this.command = command;
            this.username=username;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Login_Activity.this);
            progressDialog.setMessage("Loading... ");
            // A touch outside cannot close the spinner; onPostExecute dismisses it on both the
            // empty and the non-empty path.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        protected String doInBackground(String... arg0) {


            // The service receives command, username and password as form fields.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("command", command);
            data.put("username", username);
            data.put("password", password);
            // The password is left out of this log line on purpose.
            Log.i("RESULT", "command=" + command + ", username=" + username);

            ServiceHandler sh = new ServiceHandler();
            result = sh.makeServiceCall(Constant.login_url, data);
            Log.i("RESULT", result);
            return result;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // An empty reply shows the retry alert, whose OK relaunches this screen.
            if (!response.equals("")) {
                try {
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("approved")) {



                        // The logged flag is set and the PIN is cleared. Until a new PIN is
                        // stored, the PIN shortcut in onCreate will not trigger.
                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "true");
                        PrefUtils.setString( getApplicationContext(), "pinpassword", "");

                        PrefUtils.setString( getApplicationContext(), "pinuser", json.getString("username"));

                        // A previous successful sync sets isSynced to "true" and leads to the home
                        // screen; otherwise the sync screen opens first. Both intents copy api,
                        // username, useremail and companyemail only when the reply has them.
                        if (PrefUtils.getString(Login_Activity.this, "isSynced").equals("true")) {
                            Intent intent = new Intent(Login_Activity.this, home_activity.class);
                            if (json.has("api")) {
                                intent.putExtra("api", json.getString("api"));
                            }
                            if (json.has("username")) {
                                intent.putExtra("username", json.getString("username"));
                            }
                            if (json.has("useremail")) {
                                intent.putExtra("useremail", json.getString("useremail"));
                            }
                            if (json.has("companyemail")) {
                                intent.putExtra("companyemail", json.getString("companyemail"));
                            }

                            startActivity(intent);
                        } else {

                            Intent intent = new Intent(Login_Activity.this, Sync_Activity.class);
                            if (json.has("api")) {
                                intent.putExtra("api", json.getString("api"));
                            }
                            if (json.has("username")) {
                                intent.putExtra("username", json.getString("username"));
                            }
                            if (json.has("useremail")) {
                                intent.putExtra("useremail", json.getString("useremail"));
                            }
                            if (json.has("companyemail")) {
                                intent.putExtra("companyemail", json.getString("companyemail"));
                            }
                            startActivity(intent);

                        }


                        // The login screen is closed, so Back from the next screen does not return
                        // here.
                        finish();
                    } else if (json.getString("status").equals("Error")) {
                        edtusername.setText("");
                        edtpass.setText("");
                        showAlertDialog(json.getString("message"), "");

                    }
                } catch (Exception e) {
                    // The spinner was already dismissed above, so a JSON parse failure only prints
                    // the stack trace.
                    e.printStackTrace();
                }
            } else {
                progressDialog.dismiss();
                showAlertDialog("Something Went Wrong,try again later OR You are offline..!", "true");

            }


        }
    }
}
