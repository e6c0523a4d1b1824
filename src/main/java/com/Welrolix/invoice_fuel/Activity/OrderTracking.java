/*
 * Lists orders fetched from a remote service in a RecyclerView, and adds a slide-out drawer of
 * navigation and utility actions. onCreate reads the "api" and "username" extras and then does one
 * of two things: it reuses the order list that static fields kept from an earlier instance, or it
 * starts Fetch_orders. Fetch_orders posts a request, parses the JSON reply into orderModel objects
 * and installs a new orderAdapter. Because orderlist, orderAdpt, progressDialog and drawerShown
 * are static, their values outlive any single instance of the screen. The drawer's summary entry
 * builds a dialog from a JSON file on external storage, and onActivityResult removes the order
 * whose filename matches a returned "deliveryid".
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Welrolix.invoice_fuel.Adpter.orderAdapter;
import com.Welrolix.invoice_fuel.Model.orderLines;
import com.Welrolix.invoice_fuel.Model.orderModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.NetworkChange_receiver;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.Welrolix.invoice_fuel.Utility.Sliding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTracking extends Activity {

    /**
     * These are set from the intent extras in onCreate only when a bundle is present, and stay
     * null otherwise. They are passed to Fetch_orders, to the adapter and to several launched
     * screens.
     */
    String api;
    String command;
    String username;
    RecyclerView OrderRecyler;
    private TextView txt_norecord;
    /**
     * Static and shared with Fetch_orders. Each onCreate replaces it, so a task reads whichever
     * dialog the latest instance created when it runs.
     */
    static ProgressDialog progressDialog;
    /**
     * Replaced by a fresh list on each fetch that returns "Success" with data. onCreate hands this
     * same list to a new adapter when it reuses earlier results.
     */
    private static ArrayList<orderModel>orderlist;
  /**
   * onCreate uses this as a cache marker: non-null with at least one item means the stored
   * orderlist is shown again without another request.
   */
  public static   orderAdapter orderAdpt;
    NetworkChange_receiver netcheck;
    private Button refresh_orders;
    private LinearLayout dash,emv_settings,printer_setting,refund,sycn_data,sycn_custmer,layout_logout,layout_changepin,layout_expenseSetting,layout_sale_summary,layout_sale_log,diagnostics,logout;
    Sliding popup_drawer;
    /**
     * 0 means the drawer is hidden and 1 means it is shown. Drawer actions that hide the drawer
     * reset it to 0 so the next tap on the menu icon opens it again.
     */
    private static int drawerShown = 0;
    /**
     * The pattern "#0.00" gives at least one integer digit and exactly two decimals. For example,
     * 5 becomes "5.00" and 12.345 becomes "12.34" under DecimalFormat's default half-even
     * rounding.
     */
    private NumberFormat formatter;
    /**
     * Kept as a field so the OK button's listener can dismiss it. A new dialog is built on every
     * tap of the summary entry.
     */
    private Dialog summary_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking);
        formatter = new DecimalFormat("#0.00");
        // On API 11 and later the progress dialog is wrapped in the Holo light dialog theme; older
        // devices get the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
                    android.R.style.Theme_Holo_Light_Dialog));
        } else {
            progressDialog = new ProgressDialog(this);
        }
        // Touches outside the dialog cannot close it while orders are being fetched.
        progressDialog.setCanceledOnTouchOutside(false);
        OrderRecyler = findViewById(R.id.rvOrders);
        txt_norecord = findViewById(R.id.norecords);
        refresh_orders = findViewById(R.id.refresh_orders);

        refresh_orders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A manual refresh always makes a new request using the fields onCreate filled in,
                // even when a cached list is on screen.
                new Fetch_orders(api,username).execute();
            }
        });
        popup_drawer = findViewById(R.id.sliding_1);
        // The drawer starts hidden, matching the closed state the menu toggle assumes when
        // drawerShown is 0.
        popup_drawer.setVisibility(View.GONE);
        // A request is only attempted when either connectivity flag in Constant is true. Otherwise
        // the alert below appears, and its OK button closes this screen.
        if (Constant.network_status_first || Constant.network_status) {

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                api = bundle.getString("api");
                username = bundle.getString("username");

                // Three cases apply. With no adapter, or an empty one, a fresh fetch runs. With a
                // non-empty adapter, a new adapter is built over the static orderlist so it is
                // tied to this instance rather than the earlier one.
                if (orderAdpt != null){
                    if(orderAdpt.getItemCount() <= 0){
                        new Fetch_orders(api,username).execute();
                    }else {
                        // This mirrors the setup in onPostExecute: the adapter gets api and
                        // username, a vertical layout manager, and the "no records" text is
                        // hidden.
                        orderAdpt = new orderAdapter(OrderTracking.this,getApplicationContext(),orderlist);
                        orderAdpt.api = api;
                        orderAdpt.username = username;
                        OrderRecyler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        OrderRecyler.setAdapter(orderAdpt);
                        orderAdpt.notifyDataSetChanged();
                        txt_norecord.setVisibility(View.GONE);
                    }
                }else {
                    new Fetch_orders(api,username).execute();
                }
            }

        }else{
            // showAlertDialog finishes the activity on OK for any message other than the logout
            // prompt, so this alert ends the screen.
            String msg = "An Active Internet Connection is required!, Please check your Internet Connection.";
            showAlertDialog(msg);

        }
        ImageView show_nevigation = findViewById(R.id.show_nevigation_drawer);

        show_nevigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer toggles on each tap: 0 opens it and sets 1, and 1 closes it and sets
                // 0.
                if (drawerShown == 0) {
                    drawerShown = 1;
                    popup_drawer.setVisibility(View.VISIBLE);

                } else if (drawerShown == 1) {
                    drawerShown = 0;
                    popup_drawer.setVisibility(View.GONE);

                }
            }
        });


        dash = findViewById(R.id.layout_dashbord);
        emv_settings = findViewById(R.id.layout_Emv_Settings);
        printer_setting =  findViewById(R.id.layout_printer_Settings);
        refund= findViewById(R.id.layout_refund);
        sycn_data = findViewById(R.id.layout_data_sync);
        sycn_custmer = findViewById(R.id.layout_custmer_sync);
        layout_sale_summary = findViewById(R.id.layout_sale_summary);
        layout_sale_log = findViewById(R.id.layout_sale_log);
        layout_expenseSetting = findViewById(R.id.layout_expenseSetting);
        layout_changepin = findViewById(R.id.layout_changepin);
        layout_logout = findViewById(R.id.layout_logout);
        diagnostics = findViewById(R.id.layout_diagnostics);

        dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens when the launching intent had no extras. The four values are
                // copied straight from that intent, not from the api and username fields.
                Bundle extras = getIntent().getExtras();
                if (extras != null){
                    Intent intent = new Intent(OrderTracking.this, home_activity.class);
                    // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
                    // home_activity becomes the only screen and Back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("api", extras.getString("api"));
                    intent.putExtra("username", extras.getString("username"));
                    intent.putExtra("useremail", extras.getString("useremail"));
                    intent.putExtra("companyemail", extras.getString("companyemail"));
                    startActivity(intent);
                }

            }
        });

        emv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderTracking.this, Setting_Activity.class);
                startActivity(intent);
                // The drawer is closed after the settings screen starts, so it is hidden when the
                // user comes back.
                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });

        printer_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderTracking.this, Printer_Setting_Activity.class);
                startActivity(intent);
                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });

        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sycn_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation dialog offers Yes and No. Yes opens Sync_Activity with the
                // current api, username and a "comman" extra of "listitemsbylimit", and No only
                // dismisses the dialog.
                final Simple_alert  smd = new Simple_alert(OrderTracking.this, true, false);
                smd.showDialog("Do you want to refresh data");
                smd.btnyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(OrderTracking.this, Sync_Activity.class);
                        intent.putExtra("api", api);
                        intent.putExtra("comman", "listitemsbylimit");
                        intent.putExtra("username", username);
                        startActivity(intent);
                    }
                });

                smd.btnno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            smd.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // The drawer is hidden as soon as the confirmation opens, before the user answers
                // it.
                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);


            }
        });

        sycn_custmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry only closes the drawer.
                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);

            }
        });

        layout_sale_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String totalAmountText;
                double totalAmount;
                double sumofcard;

                double sumofgift;
                double sumofcash;

                double sumofunpaid;

                double sumofcheque;
                // The summary file path is the external storage root followed by
                // SalesPro_DATA/RECEIPT, with the file named Summary.summary.
                String receiptFilePath_secondary = "SalesPro_DATA" + File.separator + "RECEIPT";
                String receiptFile_pathprimary = Environment.getExternalStorageDirectory().toString()
                        + File.separator + receiptFilePath_secondary;
                String fileName = "Summary.summary";

                // The drawer closes before the summary dialog opens.
                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);

                final String[] months = {"Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov",
                        "Dec"};
                final Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so it indexes the array directly. Index 2 gives
                // "March", which is then followed by two spaces, the day of month, two spaces and
                // the four-digit year.
                String strCurrentDate = months[c.get(Calendar.MONTH)] + "  " + String.valueOf(c.get(Calendar.DATE)) + "  " + String.valueOf(c.get(Calendar.YEAR));
                summary_dialog = new Dialog(OrderTracking.this);
                summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                summary_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                summary_dialog.setContentView(R.layout.summary_display_aleart);
                final TextView tv_cash_count = summary_dialog.findViewById(R.id.tv_cash_count);
                final TextView tv_cash_amt = summary_dialog.findViewById(R.id.tv_cash_amt);
                final TextView tv_card_amt = summary_dialog.findViewById(R.id.tv_card_amount);
                final TextView tv_card_count = summary_dialog.findViewById(R.id.tv_card_count);
                final TextView tv_gift_amount = summary_dialog.findViewById(R.id.tv_gift_amount);
                final TextView tv_gift_count = summary_dialog.findViewById(R.id.tv_gift_count);
                final TextView tv_total_count = summary_dialog.findViewById(R.id.tv_total_count);
                final TextView tv_total_amount = summary_dialog.findViewById(R.id.tv_total_amount);
                final TextView tv_date = summary_dialog.findViewById(R.id.tv_date);
                final TextView tv_unpaid_count = summary_dialog.findViewById(R.id.tv_unpaid_count);
                final TextView tv_unpaid_amount = summary_dialog.findViewById(R.id.tv_unpaid_amount);

                final TextView tv_cheque_count = summary_dialog.findViewById(R.id.tv_cheque_count);
                final TextView tv_cheque_amount = summary_dialog.findViewById(R.id.tv_cheque_amt);

                Button dialog_ok = summary_dialog.findViewById(R.id.dialog_summary_ok);
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summary_dialog.dismiss();

                    }
                });

                File receiptFileDir = new File(receiptFile_pathprimary);
                File summaryFile = new File(receiptFileDir + "/" + fileName);
                // The date label is set whether or not a summary file exists.
                tv_date.setText(strCurrentDate);

                // With no summary file, the dialog still opens with whatever values its layout
                // starts with.
                if (summaryFile.exists()) {
                    try {
                        // The directory listing is scanned for the entry whose name equals
                        // fileName, which is the same file the exists() check tested.
                        for (File file : receiptFileDir.listFiles()) {
                            if (file.isFile()) {
                                if (file.getName().equals(fileName)) {
                                    // Only the first line is read, so the whole summary must be
                                    // one JSON object on a single line with a "summary" array.
                                    String fileData = new BufferedReader(new FileReader(file)).readLine();
                                    Log.d("Summary file is there", fileData);
                                    JSONObject jobj = new JSONObject(fileData);
                                    JSONArray jarr = jobj.getJSONArray("summary");
                                    try {
                                        // Every entry writes the same text views, so the last
                                        // entry handled before a date mismatch decides what the
                                        // dialog shows.
                                        for (int i = 0; i < jarr.length(); i++) {
                                            JSONObject j = jarr.getJSONObject(i);
                                            if (j.has("date")) {
                                                DateFormat mdformat = new SimpleDateFormat("yyyyMMdd");
                                                // Formatting today as yyyyMMdd and parsing it back
                                                // yields midnight today. That makes it directly
                                                // comparable with the entry's "date" parsed using
                                                // the same pattern.
                                                Date date1 = mdformat.parse(mdformat.format(new Date()));
                                                Date date2 = mdformat.parse(j.getString("date"));
                                                // an entry from another day ends the scan of this file
                                                if (date1.compareTo(date2) != 0) {
                                                    break;
                                                }
                                            }
                                            if (j.has("Counter")) {
                                                j.getInt("Counter");
                                            }
                                            // Each amount or count is written only when its key is
                                            // present; a field the entry lacks keeps its earlier
                                            // text.
                                            if (j.has("Gift_amount")) {
                                                sumofgift = j.getDouble("Gift_amount");
                                                tv_gift_amount.setText(formatter.format(sumofgift));
                                            }
                                            if (j.has("gift_count")) {
                                                tv_gift_count.setText(j.getString("gift_count"));
                                            }

                                            if (j.has("card_count")) {
                                                tv_card_count.setText(j.getString("card_count"));
                                            }
                                            if (j.has("cash_count")) {
                                                tv_cash_count.setText(j.getString("cash_count"));
                                            }

                                            if (j.has("Cash_amount")) {
                                                sumofcash = j.getDouble("Cash_amount");
                                                tv_cash_amt.setText(formatter.format(sumofcash));
                                            }

                                            if (j.has("Card_amount")) {
                                                sumofcard = j.getDouble("Card_amount");
                                                tv_card_amt.setText(formatter.format(sumofcard));
                                            }
                                            if (j.has("unpaid_count")) {
                                                tv_unpaid_count.setText(j.getString("unpaid_count"));
                                            }
                                            if (j.has("Unpaid_amount")) {
                                                sumofunpaid = j.getDouble("Unpaid_amount");
                                                tv_unpaid_amount.setText(formatter.format(sumofunpaid));
                                            }
                                            if (j.has("cheque_count")) {
                                                tv_cheque_count.setText(j.getString("cheque_count"));
                                            }
                                            if (j.has("cheque_amount")) {
                                                sumofcheque = j.getDouble("cheque_amount");
                                                tv_cheque_amount.setText(formatter.format(sumofcheque));
                                            }
                                            // The total needs all five amount keys. If any is
                                            // missing, a JSONException jumps to the outer catch,
                                            // which skips the remaining entries while the dialog
                                            // still opens. For example, card 10, cash 5.5, gift 0,
                                            // unpaid 2 and cheque 0 add up to 17.5, which is shown
                                            // as "17.50".
                                            totalAmount = j.getDouble("Card_amount") + j.getDouble("Cash_amount") + j.getDouble("Gift_amount") + j.getDouble("Unpaid_amount") + j.getDouble("cheque_amount");
                                            totalAmountText = formatter.format(totalAmount);
                                            tv_total_amount.setText(totalAmountText);

                                            // The count total likewise needs all five count keys.
                                            // For example, 2 card, 3 cash, 0 gift, 1 unpaid and 0
                                            // cheque give 6.
                                            int totalsale = j.getInt("card_count") + j.getInt("cash_count") + j.getInt("gift_count") + j.getInt("unpaid_count")+j.getInt("cheque_count");
                                            tv_total_count.setText(String.valueOf(totalsale));
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }


                    } catch (IOException e) {
                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The dialog is shown in every case, including when the file is absent or could
                // not be parsed.
                summary_dialog.show();
            }
        });

        layout_sale_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The log screen opens without extras and leaves the drawer state unchanged.
                Intent intent = new Intent(OrderTracking.this, Logview_activity.class);
                startActivity(intent);

            }
        });


        layout_expenseSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expense settings screen receives the current api and username fields.
                Intent intent = new Intent(OrderTracking.this, ExpensensSettingsActivity.class);
                intent.putExtra("api", api);
                intent.putExtra("username", username);
                startActivity(intent);

            }
        });

        layout_changepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderTracking.this, PinSettingsActivity.class);
                startActivity(intent);

            }
        });

        layout_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in preference is set to "false" before the user answers the prompt.
                // showAlertDialog then opens Login_Activity on OK because of this exact message
                // text.
                PrefUtils.setString(getApplicationContext(),"Isuserlogged","false");
                String msg = "Do you want to Logout..!";
                showAlertDialog(msg);
            }
        });

        diagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diagnostics gets the same extras as the data sync screen, including "comman" set
                // to "listitemsbylimit".
                final Intent intent = new Intent(OrderTracking.this, Diagnostics.class);
                intent.putExtra("api", api);
                intent.putExtra("comman", "listitemsbylimit");
                intent.putExtra("username", username);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception here, such as one thrown when the receiver is not currently registered, is
        // ignored so the screen can still be destroyed.
        try {
            unregisterReceiver(netcheck);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver listens for both the "NETCHECK" action and system connectivity changes. A
        // "message" extra of "CONNECTED" sets the flag, any other non-null value clears it, and a
        // missing message leaves it unchanged. The one an earlier resume registered goes first.
        if (netcheck != null) unregisterReceiver(netcheck);
        IntentFilter intentFilter = new IntentFilter("NETCHECK");
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        netcheck = new NetworkChange_receiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the "message" extra is used; the rest of the broadcast's extras are
                // ignored.
                String broadcastdata = intent.getExtras().getString("message");

                if (broadcastdata != null) {
                    if (broadcastdata.equals("CONNECTED")) {
                        Constant.network_status = true;
                    } else {
                        Constant.network_status = false;
                    }
                }
                Log.i("STATUS END ", "");
            }
        };
        // This registration lasts until the next onResume replaces it or onDestroy removes it.
        registerReceiver(netcheck, intentFilter);
    }

    /**
     * Shows a Simple_alert whose OK button always dismisses it and finishes this activity. The
     * exact logout prompt text additionally starts Login_Activity first.
     */
    private void showAlertDialog( final String msg) {

        final Simple_alert smd = new Simple_alert(OrderTracking.this, false, true);

        smd.btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The branch depends on an exact string match, so any other message, including
                    // server errors, just closes the screen.
                    if (msg.equals("Do you want to Logout..!")) {
                        startActivity(new Intent(OrderTracking.this, Login_Activity.class));
                        smd.dismiss();
                        finish();
                    }else {
                        smd.dismiss();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        smd.showDialog(msg);

    }

    /**
     * Loads the order list on a background thread. doInBackground posts the request, and
     * onPostExecute, on the UI thread, parses the reply and updates orderlist, orderAdpt and the
     * RecyclerView. Its own api and username fields shadow the activity's fields with the values
     * passed in.
     */
    private class Fetch_orders extends AsyncTask<String, String, String> {

        String api;
        String command;
        String username;

        private Fetch_orders(String api,String username) {
            this.api = api;
            // The command is fixed, and doInBackground also sends "orderlistdetails" as a literal.
            this.command = "orderlistdetails";
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is given horizontal style with a starting progress of 1. It stays up
            // until onPostExecute or onCancelled dismisses it.
            progressDialog.setMessage("Please wait while, Orders get synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }
        @Override
        protected String doInBackground(String... params) {

            // Starting from an empty string means a failed request yields "". Parsing "" as JSON
            // then fails, and onPostExecute shows the generic retry alert.
            String response = "";
            try {

                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("api", api);
                nameValuePairs.put("command", "orderlistdetails");
                nameValuePairs.put("username",username);
                ServiceHandler Sh = new ServiceHandler();
                Log.i("CHECKAPIUSER",username);
                // The request carries the three pairs "api", "command" and "username" and goes to
                // Constant.api_v2.
                response = Sh.makeServiceCall(Constant.api_v2, nameValuePairs);
            } catch (Exception e) {
                // The exception text is read but not logged or shown, and response keeps its last
                // value.
                e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.i("Orderslist",response);

            String status;

            if (response != null){
                try {

                    JSONObject responseObject = new JSONObject(response);
                    // "Status" is required; a reply without it throws and reaches the catch below,
                    // which shows the generic alert.
                    status = responseObject.getString("Status");

                    if (status.equals("Success") && responseObject.has("data")){
                        // A new list replaces the static one before parsing starts. If an entry
                        // later fails to parse, orderlist keeps the orders added so far, but the
                        // adapter is not rebuilt.
                        orderlist = new ArrayList<>();

                        for (int i = 0; i < responseObject.getJSONArray("data").length(); i++) {

                            // Entries without a "params" key are skipped without any message.
                            if (responseObject.getJSONArray("data").getJSONObject(i).has("params")){

                                JSONObject current = responseObject.getJSONArray("data").getJSONObject(i);
                                orderModel model = new orderModel();
                                model.setApikey(current.getString("apikey"));
                                model.setUsername(current.getString("username"));
                                JSONArray params = current.getJSONArray("params");

                                // Only the first element of "params" is read, both for its order
                                // lines here and later for custName, note and payment.
                                JSONArray orderlinesArray = params.getJSONObject(0).getJSONArray("orderlines");
                                ArrayList<orderLines> orderLinesArrayList = new ArrayList<>();

                                // Each line needs stockid, price, Qty and description. A missing
                                // key throws and abandons the whole reply with the generic alert.
                                for (int m = 0; m < orderlinesArray.length(); m++) {
                                    orderLines lines = new orderLines();
                                    lines.setStockid(orderlinesArray.getJSONObject(m).getString("stockid"));
                                    lines.setPrice(orderlinesArray.getJSONObject(m).getDouble("price"));
                                    lines.setQuantity(orderlinesArray.getJSONObject(m).getDouble("Qty"));
                                    lines.setDescription(orderlinesArray.getJSONObject(m).getString("description"));

                                    orderLinesArrayList.add(lines);
                                }

                                model.setOrderln(orderLinesArrayList);
                                model.setCustName(params.getJSONObject(0).getString("custName"));
                                model.setOrderNote(params.getJSONObject(0).getString("note"));
                                model.setFilename(current.getString("filename"));
                                model.setCustomerName(current.getString("customername"));
                                model.setCustaddress(current.getString("customeraddress"));
                                model.setStatus(current.getString("status"));

                                JSONArray childarray_payment = params.getJSONObject(0).getJSONArray("payment");

                                // Only the first payment record sets the order's payment type and
                                // reference number.
                                model.setPayment_type(childarray_payment.getJSONObject(0).getString("type"));
                                model.setPayment_refno(childarray_payment.getJSONObject(0).getString("refno"));
                                orderlist.add(model);
                            }

                        }

                        // A new adapter replaces any earlier one, including the cached adapter
                        // onCreate may have reused. The layout manager is set again each time.
                        orderAdpt = new orderAdapter(OrderTracking.this,getApplicationContext(),orderlist);
                        orderAdpt.api = api;
                        orderAdpt.username = username;
                        OrderRecyler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        OrderRecyler.setAdapter(orderAdpt);
                        orderAdpt.notifyDataSetChanged();
                        txt_norecord.setVisibility(View.GONE);
                        progressDialog.dismiss();

                    }else if(status.equals("error") && responseObject.has("data")){

                        txt_norecord.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        showAlertDialog(responseObject.getString("message"));
                    } else {
                        txt_norecord.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                        showAlertDialog("Unable to retrive assigned Orders! Please try again later");
                    }
                }catch (Exception ex){
                    txt_norecord.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    showAlertDialog("Unable to retrive assigned Orders! Please try again later"); }
            }else {
                txt_norecord.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                showAlertDialog("Unable to retrive assigned Orders! Please try again later");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String deliveryid;
        // deliveryid becomes an empty string when there is no result intent, no extras or no
        // "deliveryid" key.
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras != null) {
            if(extras.containsKey("deliveryid")){
                deliveryid = extras.getString("deliveryid");
            }else {
                deliveryid = "";
            }
        }else {
            deliveryid = "";
        }

        // Only results for request codes 1001 and 1002 remove an order from the list.
        if (requestCode == 1001||requestCode ==1002) {
            if (orderAdpt != null) {
                // Each item is compared by filename with deliveryid, and a match is removed and
                // the list refreshed. With an empty deliveryid, only items whose filename is empty
                // would match.
                for (int i = 0; i < orderAdpt.getItemCount(); i++) {
                    if (orderAdpt.getItem(i).getFilename().equals(deliveryid)) {
                        orderAdpt.removeItem(i);
                        orderAdpt.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
