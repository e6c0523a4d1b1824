/*
 * A WebView hosts the point-of-sale web page, and a JavaScript bridge named AndroidFunction lets
 * that page open other screens, start card payments and print. When the activity starts with
 * intent extras, onCreate reads the "action" or "action_cash_drawer" extra and then prints a
 * receipt or summary, hands order text to a separate order print app, starts Payment_Activity or
 * opens a cash drawer. Most of these paths end by finishing with result code 1000. The printer is
 * resolved on demand by getStoredSetPrinter from saved preferences for interface type 0
 * (Bluetooth), 1 (USB), 2 (network) or 3 (serial), and connection status comes back through
 * mHandler. USB attach, detach and permission broadcasts drive connectUsb and releaseUsb, which
 * share deviceFound, usbInterfaceFound, endpointOut and usbDeviceConnection. Results from started
 * activities are packed into JSON and passed to the page's EMV_Respons function.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.GlobalContants;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.usb.USBPort;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static, so the URL, the connection flag, the chosen devices and the
 * merchant-copy flag outlive a single instance and carry over into the next launch of this
 * activity.
 */
public class MainActivity extends Activity {


    private DBHelper dbHelper;
    /**
     * Action of the PendingIntent given to UsbManager.requestPermission; mUsbReceiver matches it
     * and calls connectUsb once permission is granted.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static, so a URL set by an earlier launch is loaded again unless the intent extras replace
     * it; the default applies only while it is still empty.
     */
    public static String uRL = "";
    /**
     * Written by mHandler from printer connection messages and read by bluDisconnectReceiver,
     * which reports a Bluetooth disconnect only while this is true.
     */
    private static boolean isConnected;
    private WebView web;
    private SharedPreferences sharedpreferences;
    private IntentFilter bluDisconnectFilter;
    private static String devicesName = "";
    private static BluetoothDevice mDevice;
    private static String devicesAddress;
    private static UsbDevice mUSBDevice;
    private PendingIntent mPermissionIntent;
    private Context mContext;
    /**
     * Tells the post-print logic in print_Printer_One_sales which copy was just printed: false
     * means the customer copy, so the merchant prompt follows; true means the merchant copy, so
     * the flag is reset instead of prompting again.
     */
    private static boolean IsMerchantPrint;
    static ProgressDialog progressDialog;
    private final String TAG = "com.printer.demo.ui";
    /**
     * Results of searchEndPoint: the USB device, the interface that has both a bulk IN and a bulk
     * OUT endpoint, and that OUT endpoint; releaseUsb clears all three.
     */
    private UsbDevice deviceFound = null;
    private UsbInterface usbInterfaceFound = null;
    private UsbEndpoint endpointOut = null;
    /**
     * Holds the payment response JSON from the moment onActivityResult builds it until it is sent
     * to the page, after which it is reset to an empty string.
     */
    private String jsonStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        web = findViewById(R.id.web1);
        // The bridge is added before loadUrl, so scripts on the first page can already call
        // AndroidFunction methods.
        web.addJavascriptInterface(new MyJavaScriptInterface(this), "AndroidFunction");
        web.getSettings().setJavaScriptEnabled(true);

        web.setWebChromeClient(new WebChromeClient());

        if (uRL.equals("")) {
            uRL = "https://203.0.113.10/sms";
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null) {

        } else {
            // The three extras are checked in order and each non-null one overwrites uRL, so the
            // last one wins: with both "dash" and "refund" present, the refund page is loaded.
            if (extras.getString("dash") != null) {
                uRL = extras.getString("dash");
            }
            if (extras.getString("add_cust") != null) {
                uRL = extras.getString("add_cust");
            }
            if (extras.getString("refund") != null) {
                uRL = extras.getString("refund");
            }
        }
        web.loadUrl(uRL);

        try {
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Any exception while dismissing is caught and printed, so page loads go on
                    // whether or not a progress dialog exists.
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // mUsbReceiver handles the permission result and mUsbDeviceReceiver handles attach and
        // detach; these registrations are matched by the unregisterReceiver calls in onPause and
        // onDestroy.
        registerReceiver(mUsbReceiver, filter);
        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

        try {
            Bundle extraas1 = getIntent().getExtras();
            if (extraas1 != null) {
                // The cash drawer extra is handled before the print actions; cash_drawer_open
                // finishes the activity when its value is "Open_drawer".
                if (extraas1.getString("action_cash_drawer") != null) {
                    if (extraas1.getString("action_cash_drawer").equals("Open_drawer")) {
                        cash_drawer_open();
                    }
                }
            }

            Bundle extras1 = getIntent().getExtras();
            if (extras1 != null) {
                if (extras1.getString("action") != null) {
                    // A sale prints the customer receipt first; print_Printer_One_sales then shows
                    // the merchant-copy prompt or finishes, and the order text goes on to the
                    // order print app only if it is installed.
                    if (extras1.getString("action").equals("Sale_print")) {
                        IsMerchantPrint = false;
                        print_Printer_One_sales(extras1.getString("Receipt_data"));

                        if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                            print_Printer_Two_sales(extras1.getString("order_print"));

                        }

                    } else if (extras1.getString("action").equals("Order_print")) {
                        IsMerchantPrint = false;
                        // An order print skips the receipt printer entirely and only forwards the
                        // "order_print" text to the order print app.
                        if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                            print_Printer_Two_sales(extras1.getString("order_print"));

                        }

                    } else if (extras1.getString("action").equals("summary_print")) {
                        IsMerchantPrint = false;

                        Log.d("ProductSummary_main", extras1.getString("summary_data"));
                        print_Printer_One_sales(extras1.getString("summary_data"));

                    }
                    // This is a separate if, not part of the chain above. Payment_Activity is
                    // started for a result, and the receipt is printed right away without waiting
                    // for that result. The Sale_evm_print action matches none of the post-print
                    // branches in print_Printer_One_sales, so the activity stays open until
                    // onActivityResult receives the payment outcome.
                    if (extras1.getString("action").equals("Sale_evm_print")) {
                        emv_display_sales(extras1.getString(""), extras1.getString("Trans_type"), extras1.getString("Amount"),
                                extras1.getString("Cash_back_amount"), extras1.getString("Tip_amount"), extras1.getString("Clerk_ID"),
                                extras1.getString(""), extras1.getString("Number"));

                        IsMerchantPrint = false;
                        print_Printer_One_sales(extras1.getString("Receipt_data"));

                        if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                            print_Printer_Two_sales(extras1.getString("order_print"));
                        }
                    }
                }
            }


        } catch (Exception e) {
            // A failure anywhere in the dispatch is printed and the activity stays on the web
            // page.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The permission PendingIntent and both receivers are set up again on each resume, because
        // onPause unregisters them.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);
        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both receivers are final fields initialised with the instance, so these checks exist
        // only as guards; unregistering happens on every pause.
        if (mUsbReceiver != null) {
            unregisterReceiver(mUsbReceiver);
        }
        if (mUsbDeviceReceiver != null) {
            unregisterReceiver(mUsbDeviceReceiver);
        }
    }

    /**
     * Shows a Yes/No prompt and hides the WebView while it is up. Yes prints the "Merchant_data"
     * extra with IsMerchantPrint set to true, so the nested print_Printer_One_sales call resets
     * the flag instead of prompting again. Both buttons then return result 1000 with
     * Printer=print_success and finish.
     */
    private void merchantcopy_prompt(final Bundle extras) {

        final Simple_alert alert = new Simple_alert(MainActivity.this, true, false);
        web.setVisibility(View.GONE);
        alert.showDialog("Print Merchant Copy?");
        Log.i("PROMPT", "MERCHANT COPY PROMPT SHOWN");
        alert.btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alert.dismiss();
                    // Must be set before the print call; otherwise the Sale_print branch would see
                    // a customer copy and open this prompt again.
                    IsMerchantPrint = true;
                    Toast.makeText(MainActivity.this, "goign to print merchant receipt", Toast.LENGTH_LONG).show();
                    print_Printer_One_sales(extras.getString("Merchant_data"));
                    Toast.makeText(MainActivity.this, "finishing activity after merchant print", Toast.LENGTH_LONG).show();
                    Log.i("PRINTMERCHANT", extras.getString("Merchant_data"));
                    Intent i = new Intent(MainActivity.this, RecepitView.class);
                    i.putExtra("Printer", "print_success");
                    // setResult delivers this intent to whichever activity started this one; the
                    // class named in the intent only travels along as data.
                    setResult(1000, i);
                    MainActivity.this.finish();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "exception in merchant prompt", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        alert.btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    alert.dismiss();
                    Intent returnIntent = new Intent(MainActivity.this, Sales_Activity.class);
                    returnIntent.putExtra("Printer", "print_success");
                    setResult(1000, returnIntent);
                    MainActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }




    /**
     * Receives results from Payment_Activity and from the Batch, Report and Manage screens, with
     * no check on the request code. Each extra is copied under the same key, except that Timestamp
     * becomes Time_stamp and Ext_Data becomes Infromation. Absent extras stay null, and org.json
     * drops a key whose value is null. For example, a result with only Result_code "000" and
     * Timestamp produces {"Response":[{"Result_code":"000","Time_stamp":...}]}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        web.setWebChromeClient(new WebChromeClient());
        Bundle datas = data != null ? data.getExtras() : null;
        if (datas != null) {

            String url = null;

            if (datas.getString("URL") != null) {
                url = datas.getString("URL");
            }

            String returnfrom = null;
            if (datas.getString("Return_From") != null) {
                returnfrom = datas.getString("Return_From");
            }

            String result_code = null;

            if (datas.getString("Result_code") != null) {
                result_code = datas.getString("Result_code");
            }

            String result_txt = null;
            if (datas.getString("Result_Txt") != null) {
                result_txt = datas.getString("Result_Txt");
            }

            String auth_code = null;
            if (datas.getString("Auth_code") != null) {
                auth_code = datas.getString("Auth_code");
            }

            String approved_Amt = null;
            if (datas.getString("Approved_Amt") != null) {
                approved_Amt = datas.getString("Approved_Amt");
            }

            String avs_response = null;
            if (datas.getString("Avs_Response") != null) {
                avs_response = datas.getString("Avs_Response");
            }

            String bogus_Account_Num = null;
            if (datas.getString("Bogus_Account_Num") != null) {
                bogus_Account_Num = datas.getString("Bogus_Account_Num");
            }

            String cade_Type = null;
            if (datas.getString("Cade_Type") != null) {
                cade_Type = datas.getString("Cade_Type");
            }

            String cv_Response = null;
            if (datas.getString("Cv_Response") != null) {
                cv_Response = datas.getString("Cv_Response");
            }

            String host_code = null;
            if (datas.getString("Host_code") != null) {
                host_code = datas.getString("Host_code");
            }

            String host_Response = null;
            if (datas.getString("Host_Response") != null) {
                host_Response = datas.getString("Host_Response");
            }

            String message = null;
            if (datas.getString("Message") != null) {
                message = datas.getString("Message");
            }

            String ref_Num = null;
            if (datas.getString("Ref_Num") != null) {
                ref_Num = datas.getString("Ref_Num");
            }

            String remaining_blance = null;
            if (datas.getString("Remaining_blance") != null) {
                remaining_blance = datas.getString("Remaining_blance");
            }

            String Extra_Balance = null;
            if (datas.getString("Extra_Balance") != null) {
                Extra_Balance = datas.getString("Extra_Balance");
            }

            String requested_Amt = null;
            if (datas.getString("Requested_Amt") != null) {
                requested_Amt = datas.getString("Requested_Amt");
            }

            String time_stamp = null;
            if (datas.getString("Timestamp") != null) {
                time_stamp = datas.getString("Timestamp");
            }

            String emptyString = null;
            if (datas.getString("") != null) {
                emptyString = datas.getString("");
            }

            String informationString = null;
            if (datas.getString("Ext_Data") != null) {
                informationString = datas.getString("Ext_Data");
            }

            try {


                // The response object is wrapped in a one-element array under "Response", which is
                // the shape the page's EMV_Respons receives.
                JSONObject object = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                object.put("Return_From", returnfrom);
                object.put("Result_code", result_code);
                object.put("Result_Txt", result_txt);
                object.put("Auth_code", auth_code);
                object.put("Approved_Amt", approved_Amt);
                object.put("Avs_Response", avs_response);
                object.put("Bogus_Account_Num", bogus_Account_Num);
                object.put("Cade_Type", cade_Type);
                object.put("Cv_Response", cv_Response);
                object.put("Host_code", host_code);
                object.put("Host_Response", host_Response);
                object.put("Message", message);
                object.put("Ref_Num", ref_Num);
                object.put("Remaining_blance", remaining_blance);
                object.put("Extra_Balance", Extra_Balance);
                object.put("Requested_Amt", requested_Amt);
                object.put("Time_stamp", time_stamp);
                object.put("", emptyString);
                object.put("Infromation", informationString);

                jsonArray.put(object);
                JSONObject o = new JSONObject();
                o.put("Response", jsonArray);
                jsonStr = o.toString();


            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Because jsonStr is cleared after each send, a later result whose JSON build throws
            // leaves an empty string, and this check then skips the page call.
            if (!jsonStr.equals("")) {
                // keep single quotes from closing the JavaScript string literal
                String location = "javascript:EMV_Respons('" + jsonStr.replace("'", "\\'") + "');";
                // The page must define a global EMV_Respons function that takes one string;
                // loading a javascript: URL runs it in the current page.
                web.loadUrl(location);
                jsonStr = "";
            }
        }
    }


    /**
     * Starts the order print app with the text in the "Printer_2_print" extra, adding
     * FLAG_ACTIVITY_NEW_TASK to the launch intent. If the app is not installed, this activity
     * finishes instead.
     */
    private void print_Printer_Two_sales(String printer_2_print) {

        try {

            if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.Welrolix.POS.OrderPrint");

                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                LaunchIntent.putExtra("Printer_2_print", printer_2_print);

                startActivity(LaunchIntent);

            } else {

                finish();


            }

        } catch (Exception e) {

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only way this method returns false.
     */
    private boolean appInstalledOrNot(String packageName) {

        PackageManager packageManager = getPackageManager();
        boolean app_installed;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Works in two stages. First it prints: the shared PrinterInstance.mPrinter is used when it
     * exists, otherwise this activity's mPrinter is built from saved settings, and
     * Constant.print_or_Not gates the printing. Then it chooses what happens next from the
     * launching intent's "action" extra, not from the text passed in. Null or empty text skips
     * printing, but the second stage still runs.
     */
    private void print_Printer_One_sales(final String printer_1_print) {
        try {

            if (printer_1_print != null) {
                if (printer_1_print.length() != 0) {
                    if (PrinterInstance.mPrinter == null) {
                        getStoredSetPrinter();
                        if (mPrinter != null) {
                            if (Constant.print_or_Not) {
                                // A CR LF is appended so the last line of the receipt is
                                // terminated.
                                mPrinter.printText(printer_1_print + "\r\n");
                            } else {

                                showAlertDialog("Printer in Off Mode");
                            }
                        } else if (mPrinter == null) {
                            // A missing printer is only recorded in print_fail; the navigation
                            // below turns it into a print_fail result.
                            print_fail = 1;
                        }

                    } else {

                        if (PrinterInstance.mPrinter != null) {
                            if (Constant.print_or_Not) {
                                PrinterInstance.mPrinter.printText(printer_1_print + "\r\n");
                            } else {
                                showAlertDialog("Printer in Off Mode");
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception while building the printer or printing counts as a failed print.
            print_fail = 1;

        }

        // The merchant copy also passes through here, because the launching intent still says
        // Sale_print; IsMerchantPrint is what keeps it from prompting a second time.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("action") != null) {
                if (extras.getString("action").equals("Sale_print")) {


                    // On failure the caller gets result 1000 with Printer=print_fail, and the
                    // activity finishes without offering a merchant copy.
                    if (print_fail == 1) {
                        Intent returnIntent = new Intent(this, RecepitView.class);
                        returnIntent.putExtra("Printer", "print_fail");
                        setResult(1000, returnIntent);
                        this.finish();
                        Toast.makeText(this, "printer connection fail", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(this, "after receipt print ismerchantprint" + String.valueOf(IsMerchantPrint), Toast.LENGTH_LONG).show();
                        if (!IsMerchantPrint) {
                            Toast.makeText(this, "going merchant prompt", Toast.LENGTH_LONG).show();
                            merchantcopy_prompt(extras);

                        } else {
                            IsMerchantPrint = false;
                            Toast.makeText(this, "finishing Mainactivity", Toast.LENGTH_LONG).show();
                        }

                        Toast.makeText(this, "printer connected Success", Toast.LENGTH_LONG).show();
                    }
                } else if (extras.getString("action").equals("Order_print")) {
                    this.finish();

                } else if (extras.getString("action").equals("summary_print")) {

                    // On failure the action, the summary text and callingactivity=MAINACTIVITY go
                    // back with the result, so the caller has what it needs to send the summary
                    // again.
                    if (print_fail == 1) {
                        Intent returnIntent = new Intent(this, Sales_Activity.class);
                        returnIntent.putExtra("Printer", "print_fail");
                        returnIntent.putExtra("action", extras.getString("action"));
                        returnIntent.putExtra("summary_data", extras.getString("summary_data"));
                        returnIntent.putExtra("callingactivity", "MAINACTIVITY");
                        setResult(1000, returnIntent);
                        this.finish();
                    } else {
                        this.finish();
                    }

                }
            }
        }

    }

    /**
     * Passes the payment request to Payment_Activity under the same extra keys as
     * MyJavaScriptInterface.emv_display. Request code 1000 routes the outcome to onActivityResult,
     * which forwards it to the page.
     */
    private void emv_display_sales(String _emptyString, String _Trans_type, String _Amount, String _Cash_back_amount, String _Tip_amount, String _Clerk_ID, String ref_no, String phone_no) {
        Intent i = new Intent(getApplicationContext(), Payment_Activity.class);
        i.putExtra("", _emptyString);
        i.putExtra("Trans_type", _Trans_type);
        i.putExtra("Amount", _Amount);
        i.putExtra("Cash_back_amount", _Cash_back_amount);
        i.putExtra("Tip_amount", _Tip_amount);
        i.putExtra("Clerk_ID", _Clerk_ID);
        i.putExtra("ECR_Ref", ref_no);
        i.putExtra("Number", phone_no);
        startActivityForResult(i, 1000);
    }

    /**
     * print_cashdrawer only posts a delayed send, so finish runs first. The posted runnable still
     * runs later on the main looper, because finishing does not remove queued callbacks.
     */
    private void cash_drawer_open() {
        print_cashdrawer();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("action_cash_drawer") != null) {
                if (extras.getString("action_cash_drawer").equals("Open_drawer")) {
                    this.finish();
                }
            }
        }
    }


    public class MyJavaScriptInterface {

        final Context mContext;

        MyJavaScriptInterface(Context context) {
            mContext = context;
        }

        /**
         * The DBHelper setting named Check_box chooses the path. "one" starts Payment_Activity for
         * a result, just as emv_display_sales does. "two" only loads the "my_key" preferences into
         * sharedpreferences. Any other value starts nothing. The database is closed in every case.
         */
        @JavascriptInterface
        public void emv_display(String _emptyString, String _Trans_type, String _Amount, String _Cash_back_amount, String _Tip_amount, String _Clerk_ID, String ref_no, String phone_no) {

            DBHelper db = new DBHelper(MainActivity.this);

            if (db.show_setting("name ='Check_box'").equals("one")) {

                Intent i = new Intent(getApplicationContext(), Payment_Activity.class);
                i.putExtra("", _emptyString);
                i.putExtra("Trans_type", _Trans_type);
                i.putExtra("Amount", _Amount);
                i.putExtra("Cash_back_amount", _Cash_back_amount);
                i.putExtra("Tip_amount", _Tip_amount);
                i.putExtra("Clerk_ID", _Clerk_ID);
                i.putExtra("ECR_Ref", ref_no);
                i.putExtra("Number", phone_no);
                startActivityForResult(i, 1000);

            } else if (db.show_setting("name ='Check_box'").equals("two")) {

                try {

                    sharedpreferences = getSharedPreferences("my_key", MODE_PRIVATE);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            db.closeDb();
        }


        /**
         * Batch, Report and Manage are started for a result, so any extras they return reach the
         * page through onActivityResult; CommSetting is started without a result.
         */
        @JavascriptInterface
        public void Batch() {
            Intent i = new Intent(getApplicationContext(), BatchActivity.class);
            startActivityForResult(i, 1000);
        }

        @JavascriptInterface
        public void Report() {
            Intent i = new Intent(getApplicationContext(), ReportActivity.class);
            startActivityForResult(i, 1000);
        }

        @JavascriptInterface
        public void CommSetting() {
            Intent i = new Intent(getApplicationContext(), Setting_Activity.class);
            startActivity(i);
        }

        @JavascriptInterface
        public void Manage() {
            Intent i = new Intent(getApplicationContext(), ManageActivity.class);
            startActivityForResult(i, 1000);
        }

        @JavascriptInterface
        public void Print_TO_Printer_one(String data) {
            Log.d("URL", data);
        }


        @JavascriptInterface
        public void Print_TO_Printer_two(String printer_2_print) {
            Log.d("Printer_2_print", printer_2_print);
        }

        @JavascriptInterface
        public void Setting_TO_Printer_one() {
            Intent i = new Intent(getApplicationContext(), Printer_Setting_Activity.class);
            startActivity(i);
        }

        /**
         * Opens the order print app with empty print text, which serves as its settings entry;
         * nothing happens if the app is missing.
         */
        @JavascriptInterface
        public void Setting_TO_Printer_two() {

            if (appInstalledOrNot("com.Welrolix.POS.OrderPrint")) {

                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.Welrolix.POS.OrderPrint");

                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                LaunchIntent.putExtra("Printer_2_print", "");

                startActivity(LaunchIntent);
            }
        }

        /**
         * Chooses the printer the same way print_Printer_One_sales does, but skips the
         * print_or_Not gate, the print_fail tracking and the navigation, so the activity stays on
         * the page after printing.
         */
        @JavascriptInterface
        public void print_Printer_One(String printer_1_print, String Image_url) {

            try {
                if (printer_1_print != null) {
                    if (printer_1_print.length() != 0) {
                        if (PrinterInstance.mPrinter == null) {
                            getStoredSetPrinter();
                            if (mPrinter != null) {
                                mPrinter.printText(printer_1_print + "\r\n");
                            } else if (mPrinter == null) {

                            }

                        } else {

                            if (PrinterInstance.mPrinter != null) {
                                PrinterInstance.mPrinter.printText(printer_1_print + "\r\n");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Unlike print_Printer_Two_sales, this never finishes the activity, so the web page stays
         * open after the hand-off.
         */
        @JavascriptInterface
        public void print_Printer_Two(String printer_2_print) {

            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.Welrolix.POS.OrderPrint");
            // null while the order print app is not installed
            if (LaunchIntent == null) return;

            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            LaunchIntent.putExtra("Printer_2_print", printer_2_print);

            startActivity(LaunchIntent);
        }

        /**
         * Forwards the key, the "comman" value and the first name to home_activity as the extras
         * api, comman and username.
         */
        @JavascriptInterface
        public void Sales_screen(String api_key, String comman, String firstname) {
            Intent in = new Intent(MainActivity.this, home_activity.class);
            in.putExtra("api", api_key);
            in.putExtra("comman", comman);
            in.putExtra("username", firstname);
            startActivity(in);
        }
    }


    //
    //Method to print cash drawer
    //
    private void print_cashdrawer() {
        // Sends the drawer-open bytes to the shared PrinterInstance.mPrinter after 500 ms if one
        // exists, otherwise to a printer built from saved settings after 300 ms. If neither
        // exists, nothing is sent and no error is shown. The Handler binds to the calling thread's
        // looper, which is the main thread when this is called from onCreate.
        if (PrinterInstance.mPrinter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final byte[] openCash_val = new byte[]{0x10, 0x14, 0x00, 0x05, 0x05};
                    PrinterInstance.mPrinter.sendBytesData(openCash_val);
                }
            }, 500);
        } else {

            getStoredSetPrinter();

            if (mPrinter != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final byte[] openCash_val = new byte[]{0x10, 0x14, 0x00, 0x05, 0x05};
                        mPrinter.sendBytesData(openCash_val);
                    }
                }, 300);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // onPause normally unregisters both receivers first, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered; the empty catch absorbs
        // that, and dbHelper is still closed afterwards.
        try {
            releaseUsb();
            unregisterReceiver(mUsbReceiver);
            unregisterReceiver(mUsbDeviceReceiver);
        } catch (Exception e) {
        }

        if (dbHelper != null) {
            dbHelper.closeDb();
        }

        super.onDestroy();

    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A denied permission, or a grant with no device attached, is ignored; a grant starts
            // the endpoint search and connection.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            //call method to set up device communication
                            connectUsb();

                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // The attached device becomes deviceFound before connectUsb runs, so
                // searchEndPoint inspects that device instead of scanning the device list.
                deviceFound = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Toast.makeText(MainActivity.this, "ACTION_USB_DEVICE_ATTACHED: \n" + deviceFound.toString(), Toast.LENGTH_LONG).show();
                connectUsb();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    // A detach releases the connection only when it is the device being tracked;
                    // other USB devices coming and going leave it open.
                    if (device.equals(deviceFound)) {
                        //clean up and close communication with device

                        releaseUsb();
                    }
                }
            }
        }
    };


    /**
     * setupUsbComm runs only when searchEndPoint found an interface with both bulk directions;
     * otherwise the connection attempt ends here.
     */
    private void connectUsb() {
        searchEndPoint();
        if (usbInterfaceFound != null) {
            setupUsbComm();
        }
    }

    /**
     * This activity's own printer, built by getStoredSetPrinter. It is separate from the static
     * PrinterInstance.mPrinter, which every print path checks first.
     */
    private PrinterInstance mPrinter = null;

    /**
     * With permission, this opens the device, force-claims the interface (which detaches any
     * kernel driver bound to it), sends two class control requests and writes zero bytes to the
     * bulk OUT endpoint. Without permission it requests permission, and the grant broadcast brings
     * the flow back through connectUsb. It always returns false, and connectUsb does not read the
     * result.
     */
    private boolean setupUsbComm() {
        boolean forceClaim = true;

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(deviceFound)) {

            usbDeviceConnection = usbManager.openDevice(deviceFound);

            if (usbDeviceConnection != null) {
                usbDeviceConnection.claimInterface(usbInterfaceFound, forceClaim);
                Log.e("usb", " permission to read");
                UsbInterface usbInterface = deviceFound.getInterface(0);
                UsbEndpoint endpoint = usbInterface.getEndpoint(0);
                // class requests: set control line state, then set line coding
                usbDeviceConnection.controlTransfer(33,
                        34, 0, 0, null, 0, 0);
                byte[] bb = {};
                usbDeviceConnection.controlTransfer(33,
                        32, 0, 0,
                        bb, bb.length, 0);
                byte[] bytes = {};
                usbDeviceConnection.bulkTransfer(endpointOut, bytes, bytes.length, 0);
            }
        } else {
            usbManager.requestPermission(deviceFound, mPermissionIntent);
        }

        return false;
    }

    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;

    /**
     * Closes the connection and clears every search result, so the next attach or permission grant
     * starts a fresh search.
     */
    private void releaseUsb() {
        if (usbDeviceConnection != null) {
            if (usbInterface != null) {
                usbDeviceConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
        deviceFound = null;
        usbInterfaceFound = null;
        endpointOut = null;
    }

    /**
     * Clears the previous result first, so an unsuitable device leaves both fields null and
     * connectUsb stops. Without a known device it scans the attached devices. Missing permission
     * is requested, but the interface scan still runs, because descriptors can be read without it.
     * An interface qualifies only with at least one bulk OUT and one bulk IN endpoint, and a later
     * qualifying interface replaces an earlier one. Example: interface 0 with a single interrupt
     * endpoint is skipped, and interface 1 with bulk IN and OUT endpoints is chosen.
     */
    private void searchEndPoint() {
        usbInterfaceFound = null;
        endpointOut = null;

        if (deviceFound == null) {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            UsbDevice usbDevice;

            while (deviceIterator.hasNext()) {
                usbDevice = deviceIterator.next();
                if (!USBPort.isUsbPrinter(usbDevice)) {
                    deviceFound = usbDevice;
                }
            }
        }

        if (deviceFound != null) {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            if (!usbManager.hasPermission(deviceFound)) {
                usbManager.requestPermission(deviceFound, mPermissionIntent);
            }


            for (int iIf = 0; iIf < deviceFound.getInterfaceCount(); iIf++) {
                UsbInterface usbif = deviceFound.getInterface(iIf);
                int endpointCount = usbif.getEndpointCount();
                if (endpointCount < 2) {
                    continue;
                }

                UsbEndpoint epOut = null;
                UsbEndpoint epIn = null;
                for (int iEp = 0; iEp < endpointCount; iEp++) {
                    if (usbif.getEndpoint(iEp).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (usbif.getEndpoint(iEp).getDirection()
                                == UsbConstants.USB_DIR_OUT) {
                            epOut = usbif.getEndpoint(iEp);
                        } else if (usbif.getEndpoint(iEp).getDirection()
                                == UsbConstants.USB_DIR_IN) {
                            epIn = usbif.getEndpoint(iEp);
                        }
                    }
                }

                if (epOut != null && epIn != null) {
                    usbInterfaceFound = usbif;
                    endpointOut = epOut;
                }
            }
        }
    }


    /**
     * Reads the saved connection state and interface type, then checks that the details for that
     * type exist. Type 0 turns the saved address into a BluetoothDevice, type 1 lists attached USB
     * printers and takes the saved index, type 2 needs a saved network address, and type 3 needs a
     * saved serial path. Returning true means getStoredSetPrinter may try to connect.
     */
    private boolean getSaveState_printer1() {

        isConnected = PrefUtils.getBoolean(MainActivity.this, "connectState");
        interfaceType = PrefUtils.getInt(MainActivity.this, "interfacetype");
        if (interfaceType == 0) {
            if (PrefUtils.getString(mContext, "device") != null) {

                devicesAddress = PrefUtils.getString(mContext, "device");
                mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(devicesAddress);
                return true;
            }
        } else if (interfaceType == 1) {

            doDiscovery();
            if (!deviceList.isEmpty()) {
                // An index past the end of the list makes get throw; getStoredSetPrinter catches
                // it, and mPrinter ends up null. For example, a saved index of 2 with one printer
                // attached gives no printer.
                selectedDeviceIndex = PrefUtils.getInt(mContext, "device");
                Toast.makeText(mContext, "selected " + selectedDeviceIndex, Toast.LENGTH_SHORT).show();
                mUSBDevice = deviceList.get(selectedDeviceIndex);
                return true;
            }

        } else if (interfaceType == 2) {
            if (PrefUtils.getWifiAddress(mContext, "wifiaddress") != null) {
                devicesAddress = PrefUtils.getWifiAddress(mContext, "wifiaddress");
                return true;
            }

        } else if (interfaceType == 3) {
            return PrefUtils.getString(mContext, "searial_path") != null;
        }

        return false;
    }


    private List<UsbDevice> deviceList;

    /**
     * Builds a new list on each call, holding only devices that USBPort.isUsbPrinter accepts, in
     * the iteration order of the system's device map.
     */
    private void doDiscovery() {

        deviceList = new ArrayList<>();

        if (deviceList.isEmpty() != true) {
            deviceList.clear();
        }

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceHashMap.values().iterator();
        UsbDevice usbDevice;

        while (deviceIterator.hasNext()) {
            usbDevice = deviceIterator.next();
            if (USBPort.isUsbPrinter(usbDevice)) {
                deviceList.add(usbDevice);
            }
        }
    }

    /**
     * Set from preferences by getSaveState_printer1; mHandler also reads it to decide whether to
     * save a Bluetooth address and watch for disconnects.
     */
    private int interfaceType = 0;
    private int selectedDeviceIndex = 0;

    /**
     * Builds mPrinter for the saved interface type, or sets it to null when the saved settings are
     * incomplete or could not be read. Callers check mPrinter right after this returns.
     */
    private void getStoredSetPrinter() {

        boolean getSetting = false;
        try {
            getSetting = getSaveState_printer1();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getSetting) {
            if (interfaceType == 0) {
                try {
                    mPrinter = PrinterInstance.getPrinterInstance(mDevice, mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (interfaceType == 1) {
                try {
                    // Discovery runs again here, and the first printer found becomes mUSBDevice,
                    // replacing the one chosen by saved index.
                    doDiscovery();
                    UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

                    if (!deviceList.isEmpty()) {
                        mUSBDevice = deviceList.get(0);
                    }


                    if (mUSBDevice != null) {
                        // Without permission, mPrinter is not rebuilt on this call; the grant
                        // later arrives at mUsbReceiver, which runs the endpoint search and not
                        // this method.
                        if (usbManager.hasPermission(mUSBDevice)) {

                            mPrinter = PrinterInstance.getPrinterInstance(mContext, mUSBDevice, mHandler);
                            mPrinter.openConnection();


                        } else {
                            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                            final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                            mContext.registerReceiver(mUsbReceiver, filter);
                            usbManager.requestPermission(mUSBDevice, pi);
                        }
                    } else {
                        mHandler.obtainMessage(PrinterConstants.Connect.FAILED).sendToTarget();
                        mPrinter.closeConnection();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (interfaceType == 2) {
                try {
                    devicesName = "Net device";
                    devicesAddress = PrefUtils.getWifiAddress(mContext, "wifiaddress");
                    // Connects by network address on port 9100. openConnection runs on its own
                    // thread, but join makes this method wait for it; an interruption while
                    // waiting is caught by the catch below.
                    mPrinter = PrinterInstance.getPrinterInstance(devicesAddress, 9100, mHandler);
                    if (mPrinter != null) {
                        Thread connect = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mPrinter.openConnection();
                            }
                        });
                        connect.start();
                        // the callers print as soon as this returns
                        connect.join();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (interfaceType == 3) {
                try {
                    int baudrate = PrefUtils.getInt(mContext, "searial_path_boud_rate");
                    String searial_path = PrefUtils.getString(mContext, "searial_path");
                    // The baud rate and device file path come from the preferences saved for the
                    // serial interface.
                    mPrinter = PrinterInstance.getPrinterInstance(new File(searial_path), baudrate, 0, mHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // A null printer here is what print_Printer_One_sales records as print_fail = 1.
            mPrinter = null;
        }
    }

    /**
     * Starts at 0 and is set to 1 by a missing printer or a print exception; the post-print logic
     * in print_Printer_One_sales reads it to report failure.
     */
    int print_fail = 0;


    /**
     * Registered only after a successful Bluetooth connection. It posts CLOSED when the saved
     * device drops its link while marked connected, so a lost link updates the state just as a
     * printer-reported close would.
     */
    private final BroadcastReceiver bluDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice bluDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                if (bluDevice != null && isConnected) {
                    if (bluDevice.equals(mDevice)) {
                        mHandler.obtainMessage(PrinterConstants.Connect.CLOSED).sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * Created with the instance on the main thread, so printer SDK messages are handled there and
     * the toasts in it can run. State is copied into GlobalContants so other screens can read the
     * connection status and device name.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PrinterConstants.Connect.SUCCESS: // connection succeeded
                    isConnected = true;
                    GlobalContants.ISCONNECTED = isConnected;
                    GlobalContants.DEVICENAME = devicesName;
                    if (interfaceType == 0) { // bluetooth


                        // The Bluetooth address is saved only after a successful connection, so
                        // getSaveState_printer1 reconnects to the last printer that worked.
                        PrefUtils.setString(mContext, "device", devicesAddress);

                        bluDisconnectFilter = new IntentFilter();
                        bluDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                        mContext.registerReceiver(bluDisconnectReceiver, bluDisconnectFilter);
                    }
                    break;

                case PrinterConstants.Connect.CLOSED: // connection closed
                    isConnected = false;
                    GlobalContants.ISCONNECTED = isConnected;
                    GlobalContants.DEVICENAME = devicesName;
                    Toast.makeText(mContext, R.string.conn_closed, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "");
                    break;

                case PrinterConstants.Connect.FAILED: // connection failed
                    isConnected = false;
                    Toast.makeText(mContext, R.string.conn_failed, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "");
                    break;
                case 104:
                    isConnected = false;
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shows a dialog whose OK button only dismisses it; nothing runs after that choice, and the
     * calling flow carries on without waiting for it.
     */
    private void showAlertDialog(String msg) {
        final Simple_alert alert = new Simple_alert(MainActivity.this, false, true);
        alert.btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alert.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        alert.showDialog(msg);
    }


}
