/*
 * Builds a purchase cart of expense products and saves each completed purchase as a JSON file that
 * a background service picks up. onCreate calls init to bind views, then loads products either
 * over the network (ProductList fills the database and then calls AddProduct) or from the local
 * database when offline. Typing in the search box queries the database. Tapping a suggestion opens
 * dialogV, and its confirm button calls populateList to add or merge a cart line in productList,
 * which the adapter shows. The process button opens a dialog whose spinners AllSpinnerCall fills.
 * Pay checks the selections and the cost, then calls process_payment, which writes the file and
 * empties the cart.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.Welrolix.invoice_fuel.Adpter.ProductListMenuAdapter2;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.ProductPaymentModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.POS_Service;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.Welrolix.invoice_fuel.Utility.Sliding;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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

public class ProductPayment extends Activity{
    /**
     * Backs the cart list view with productList. It is created near the end of onCreate, so
     * populateList, ProductList.onPostExecute and process_payment can notify it only after
     * onCreate has run.
     */
    public ProductListMenuAdapter2 adapter;
    String api;
    ProgressDialog progressDialog;
    AutoCompleteTextView autoCompleteTv_SelectPro;
    int count_list = 0;
    /**
     * Its text is parsed as a double when Pay is pressed and compared with the cost, and
     * process_payment sets it back to "0.00".
     */
    TextView bt_total ;
    /**
     * Latest search results from the database, replaced on every keystroke in the search box.
     * proNameList2 holds their names in the same order for the suggestion adapter.
     */
    ArrayList<MainActivityModel> proNameList;
    /**
     * The cart. populateList always puts the newest or updated line at index 0, and
     * process_payment walks it to build the order lines.
     */
    ArrayList<MainActivityModel> productList;
    String userName;
    Button bt_process;
    ListView Lv_productCart;
    EditText et_cost;
    EditText et_tax ;
    /**
     * Preferences file "expSettings". process_payment reads GLAccount, taxAuth, taxProvinces and
     * Currency from it and writes "" for any key that is not stored.
     */
    SharedPreferences sharedPreferences;
    /**
     * Both paths sit under external storage. The receipt folder is where process_payment writes
     * its files and where the sales summary is read from.
     */
    String ROOT_FOLDER_PATH,RECEIPT_FOLDRER_PATH;
    ArrayList<String> proNameList2;
    /**
     * Codes picked in the payment dialog's spinners. They change only when an entry after the
     * prompt at position 0 is chosen, and process_payment sends them as supplier, location and
     * paymenttype.
     */
    String sp_Supplier ="";
    String sp_location ="";
    String sp_paymenttype ="";
    Spinner spinner_location;
    Spinner spinner_supplier;
    Spinner spinner_paymenttype;
    /**
     * Parallel to the supplier spinner: index i holds the code for spinner position i, and "000"
     * at index 0 pairs with the "Select Supplier" prompt.
     */
    ArrayList<String> suppliercode = new ArrayList<String>();
    /**
     * Parallel to the location spinner in the same way, with "000" at index 0 for the "Select
     * Delivery Location" prompt.
     */
    ArrayList<String> locationcode = new ArrayList<String>();
    /**
     * Two-decimal format for the money amounts in the sales summary dialog, for example 12.5
     * becomes "12.50".
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");
    Sliding popup_drawer;
    private LinearLayout dash,refund,printer_setting,emv_settings,sycn_data,sycn_custmer,logout,diagnostics
            ,layout_sale_summary,layout_sale_log,layout_expenseSetting,layout_changepin,layout_logout;
    /**
     * Request code passed to startActivityForResult for the camera and matched again in
     * onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private  static int drawerShown =0;
    /**
     * Request code for the runtime request for camera and storage permission.
     */
    private static final int PermissionRequestCode = 1;
    private Dialog summary_dialog;

    /**
     * Sets up the screen in a fixed order. The layout is set first because init looks up its
     * views. The progress dialog and the cart list are created before the product load starts, and
     * the adapter is attached after the load has begun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before init, because every findViewById in init needs this
        // layout.
        setContentView(R.layout.productpayment);
        init();
        // From API 11 the progress dialog is wrapped in the Holo Light dialog theme; older devices
        // use the default theme.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(ProductPayment.this, android.R.style.Theme_Holo_Light_Dialog));
        }
        else {
            progressDialog = new ProgressDialog(ProductPayment.this);
        }
        productList = new ArrayList<>();
        // The launching intent carries "username" and "api". Without extras both stay null and are
        // passed on unchanged to the tasks, services and intents below.
        Bundle bundle=ProductPayment.this.getIntent().getExtras();
        if(bundle!=null){
            userName=bundle.getString("username");
            api=bundle.getString("api");
        }
        Button bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Puts the cursor after any existing text so that typed digits go on the end.
        et_cost.setSelection(et_cost.getText().length());

        // Keeps the cost field as an amount in cents. Text that already matches the pattern is
        // left alone. Otherwise only the digits are kept and a point goes before the last two.
        // Typing 5 into "0.00" gives "0.005", then "0005", then "005", then "0.05". Typing 2 next
        // gives "0.052", which becomes "0.52".
        et_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Accepts a whole number, with or without comma groups of three digits, optionally
                // followed by exactly two decimals: "12", "1,234" and "12.50" match, but "0.005"
                // and an empty field do not.
                if (!s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?")) {
                    String userInput = s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);
                    // Leading zeros are dropped only while more than three digits remain, so
                    // "0052" becomes "052" and a single zero is kept before the point.
                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    // Pads short input to three digits, so an empty field becomes "000" and then
                    // "0.00", and "7" becomes "0.07".
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }
                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '.');
                    // setText runs this watcher again. The rebuilt text always has digits, a point
                    // and two decimals, so it matches the pattern and the second pass changes
                    // nothing.
                    et_cost.setText(cashAmountBuilder.toString());
                    // setText moves the cursor to the start, so it is put back at the end.
                    Selection.setSelection(et_cost.getText(), cashAmountBuilder.toString().length());

                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Opens the payment dialog only when the cart has at least one line; an empty cart gets an
        // alert instead.
        bt_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productList.size() > 0) {

                    // A dialog without a title and with a transparent window background, so only
                    // the layout's own drawing shows.
                    final Dialog dialog = new Dialog(ProductPayment.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    dialog.setContentView(R.layout.spinner_alert_productpayment);
                    dialog.show();


                  // These fields are assigned again each time the dialog opens. process_payment
                  // later reads et_tax from the most recently opened dialog.
                  et_tax= dialog.findViewById(R.id.et_tax);
                    spinner_location= dialog.findViewById(R.id.spiner_location);
                    spinner_supplier = dialog.findViewById(R.id.spiner_supplier);
                    spinner_paymenttype = dialog.findViewById(R.id.sp_paymenttype);

                    // The tax field uses the same cents reformatting as the cost field, so ""
                    // becomes "0.00" and typed digits fill from the right.
                    et_tax.setSelection(et_tax.getText().length());
                    et_tax.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?")) {
                                String userInput = s.toString().replaceAll("[^\\d]", "");
                                StringBuilder cashAmountBuilder = new StringBuilder(userInput);
                                while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                                    cashAmountBuilder.deleteCharAt(0);
                                }
                                while (cashAmountBuilder.length() < 3) {
                                    cashAmountBuilder.insert(0, '0');
                                }
                                cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '.');
                                et_tax.setText(cashAmountBuilder.toString());
                                Selection.setSelection(et_tax.getText(), cashAmountBuilder.toString().length());

                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });


                    Button bt_takephoto=dialog.findViewById(R.id.bt_takePic);

                          // Must run after the three spinners above are found, because it gives
                          // them their adapters and listeners.
                          AllSpinnerCall();

                    bt_takephoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // From Android M, camera access is granted at run time. If it is
                                // not held yet, this tap only requests it together with storage
                                // access. The camera starts on a tap made once the permission is
                                // held.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(ProductPayment.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        requestPermissions(new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                PermissionRequestCode);
                                    } else {
                                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                        startActivityForResult(cameraIntent, CAMERA_REQUEST);

                                    }
                                } else {
                                    // Before M, permissions are granted at install, so the camera
                                    // intent is started directly.
                                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(cameraIntent, CAMERA_REQUEST);

                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });

                    Button bt_pay = dialog.findViewById(R.id.bt_Pay);
                    bt_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Every spinner must be past its prompt at position 0. A spinner with
                            // no adapter reports position -1 and fails this check too.
                            // AllSpinnerCall preselects CASH, so usually only location and
                            // supplier still need a choice.
                            if(spinner_location.getSelectedItemPosition()>0 && spinner_supplier.getSelectedItemPosition()>0 && spinner_paymenttype.getSelectedItemPosition()>0) {

                                // The dialog closes before the amounts are checked, so a cost that
                                // is too low shows its alert on the main screen.
                                dialog.dismiss();
                                DecimalFormat value = new DecimalFormat("#0.00");
                                // The cost field's watcher keeps its text in "d.dd" form, so it
                                // can be read here as a number.
                                Double cost =Double.parseDouble(et_cost.getText().toString()) ;
                                double Total_amt = Double.parseDouble(bt_total.getText().toString());

                                // Equal amounts are allowed: a cost of 9.50 against a total of
                                // 9.50 goes on to process_payment, while 9.00 against 9.50 shows
                                // the alert.
                                if(cost >= Total_amt){
                                    process_payment();

                                }else {
                                    showAlertDialog("Cost Should not be less than Total Price ");
                                }
                            }


                            else
                            {
                                Toast.makeText(ProductPayment.this, "Please Select All Item First...! ", Toast.LENGTH_LONG).show();

                            }


                        }
                    });
                } else {
                    showAlertDialog("Cart Empty..!");
                }
            }
        });

        // With either network flag set, the stored product list is refreshed from the server in
        // the background, and the search box is wired up after that finishes.
        if (Constant.network_status||Constant.network_status_first){
            productList.clear();
            proNameList2.clear();
            new ProductList().execute();
        }
        else{


            // Offline, the search box is wired to the products already stored, but only if there
            // are any.
            DBHelper db = new DBHelper(ProductPayment.this);
            if (db.GetExpenxesProCount()>0){
                productList.clear();
                proNameList2.clear();
                AddProduct();
            }
            else {
                // In this branch AddProduct is not called, so the search box gets no suggestions
                // on this screen.
                Toast.makeText(ProductPayment.this, "No Purchase Product Found! Try reopening screen again with active internet connection ", Toast.LENGTH_LONG).show();
            }

        }
        // ProductList.onPostExecute runs on the main thread after onCreate returns, so the adapter
        // it notifies is already set here.
        adapter = new ProductListMenuAdapter2(ProductPayment.this, api, productList);
        Lv_productCart.setAdapter(adapter);


        ImageView show_nevigation_drawer = findViewById(R.id.show_nevigation_drawer);
        show_nevigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawerShown is static, so the drawer's open or closed state is shared by every instance
                // of this screen and outlives any one of them. The value 0 means closed and 1
                // means open.
                if (drawerShown == 0) {
                    drawerShown = 1;
                    popup_drawer.setVisibility(View.VISIBLE);
                } else if (drawerShown == 1) {
                    drawerShown = 0;
                    popup_drawer.setVisibility(View.GONE);
                }
            }
        });

        // Rows of the sliding drawer. Each one either opens another screen or acts in place.
        dash=findViewById(R.id.layout_dashbord);
        emv_settings=findViewById(R.id.layout_Emv_Settings);
        printer_setting=findViewById(R.id.layout_printer_Settings);
        refund=findViewById(R.id.layout_refund);
        sycn_data=findViewById(R.id.layout_data_sync);
        sycn_custmer=findViewById(R.id.layout_custmer_sync);
        layout_sale_summary=findViewById(R.id.layout_sale_summary);
        layout_sale_log=findViewById(R.id.layout_sale_log);
        layout_expenseSetting=findViewById(R.id.layout_expenseSetting);
        layout_changepin=findViewById(R.id.layout_changepin);
        layout_logout=findViewById(R.id.layout_logout);
        diagnostics=findViewById(R.id.layout_diagnostics);


        // Goes to the home screen only when this screen was started with extras. The new-task and
        // clear-task flags remove the current back stack, and four extras are passed on.
        dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    Intent myIntent = new Intent(ProductPayment.this, home_activity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myIntent.putExtra("api", extras.getString("api"));
                    myIntent.putExtra("username", extras.getString("username"));
                    myIntent.putExtra("useremail", extras.getString("useremail"));
                    myIntent.putExtra("companyemail", extras.getString("companyemail"));
                    startActivity(myIntent);
                }
            }
        });
        // Each of these drawer actions opens its screen, then resets the shared drawer flag and
        // hides the drawer, so it is closed when the user comes back.
        emv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ProductPayment.this, Setting_Activity.class);
                startActivity(myIntent);
                ProductPayment.drawerShown=0;
                popup_drawer.setVisibility(View.GONE);
            }
        });
        printer_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ProductPayment.this, Printer_Setting_Activity.class);
                startActivity(myIntent);
                ProductPayment.drawerShown=0;
                popup_drawer.setVisibility(View.GONE);
            }
        });
        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Asks before syncing. Yes opens Sync_Activity with the "listitemsbylimit" command, and No
        // only dismisses the question. The drawer closes right after the question is shown,
        // without waiting for the answer.
        sycn_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Simple_alert smd = new Simple_alert(ProductPayment.this,true,false);
                smd.showDialog("Do you want to refresh data");
                smd.btnyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(ProductPayment.this, Sync_Activity.class);
                        myIntent.putExtra("api", api);
                        myIntent.putExtra("comman", "listitemsbylimit");
                        myIntent.putExtra("username", userName);
                        startActivity(myIntent);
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
                ProductPayment.drawerShown=0;
                popup_drawer.setVisibility(View.GONE);

            }
        });

        // Only closes the drawer.
        sycn_custmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductPayment.drawerShown=0;
                popup_drawer.setVisibility(View.GONE);
            }
        });


        // Shows today's totals by payment type, read from the "Summary.summary" file in the same
        // receipt folder that process_payment writes to.
        layout_sale_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String filename = "Summary.summary";
                String folder_main = Environment.getExternalStorageDirectory().toString()+File.separator+"SalesPro_DATA"+File.separator+"RECEIPT";
                ProductPayment.drawerShown=0;
                popup_drawer.setVisibility(View.GONE);


                // Calendar.MONTH counts from 0, so it indexes this twelve-entry table directly.
                // The label joins month, day and year with two spaces between them.
                String[] month_name = {"Jan", "Feb", "March", "April",
                        "May", "June", "July", "Aug", "Sept", "Oct",
                        "Nov", "Dec"};

                Calendar calendar = Calendar.getInstance();

                String todayDate = month_name[calendar.get(Calendar.MONTH)]
                        + "  " + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))
                        + "  " + String.valueOf(calendar.get(Calendar.YEAR));

                summary_dialog = new Dialog(ProductPayment.this);
                summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                summary_dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                summary_dialog.setContentView(R.layout.summary_display_aleart);

                TextView cash_count = summary_dialog.findViewById(R.id.tv_cash_count);
                TextView cash_amt = summary_dialog.findViewById(R.id.tv_cash_amt);
                TextView card_amount = summary_dialog.findViewById(R.id.tv_card_amount);
                TextView card_count = summary_dialog.findViewById(R.id.tv_card_count);
                TextView gift_amount = summary_dialog.findViewById(R.id.tv_gift_amount);
                TextView gift_count = summary_dialog.findViewById(R.id.tv_gift_count);
                TextView summary_count = summary_dialog.findViewById(R.id.tv_total_count);
                TextView summary_amt = summary_dialog.findViewById(R.id.tv_total_amount);
                TextView date = summary_dialog.findViewById(R.id.tv_date);
                TextView unpaid_count = summary_dialog.findViewById(R.id.tv_unpaid_count);
                TextView unpaid_amount = summary_dialog.findViewById(R.id.tv_unpaid_amount);
                TextView cheque_count = summary_dialog.findViewById(R.id.tv_cheque_count);
                TextView cheque_amount = summary_dialog.findViewById(R.id.tv_cheque_amt);

                Button ok = summary_dialog.findViewById(R.id.dialog_summary_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summary_dialog.dismiss();
                    }
                });
                File mainfolder = new File(folder_main);
                File myFiles = new File(mainfolder, filename);

                date.setText(todayDate);
                try {

                    // Only when the file exists is the folder listed and the entry with the same
                    // name read.
                    if (myFiles.exists()) {
                        File[] file_list = mainfolder.listFiles();
                        for (File file : file_list) {

                                if (file.isFile() && file.getName().equals(filename)) {


                                    // Only the first line is read, so the whole JSON object must
                                    // be on one line.
                                    BufferedReader br = new BufferedReader(new FileReader(file));
                                    String Text = br.readLine();
                                    JSONObject jsonObject = new JSONObject(Text);
                                    JSONArray jsonArray = jsonObject.getJSONArray("summary");


                                    try {
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            // When an entry has a date, both values are parsed as
                                            // yyyyMMdd and compared; compareTo gives 0 only for
                                            // the same calendar day.
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            if (jsonObject1.has("date")) {
                                                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                                String today= dateFormat.format(new Date());
                                                String previous = jsonObject1.getString("date");
                                                String dayComparison= dateFormat.parse(today).compareTo(dateFormat.parse(previous))+"";
                                                // An entry from another day ends the reading of this file
                                                if (!dayComparison.equals("0")){
                                                    break;
                                                }
                                            }
                                            if (jsonObject1.has("Counter")) {
                                                jsonObject1.getInt("Counter");
                                            }
                                            // Each field is shown only if the entry has it;
                                            // otherwise the label keeps the text from the layout.
                                            if (jsonObject1.has("Gift_amount")) {
                                                gift_amount.setText(formatter.format(jsonObject1.getDouble("Gift_amount")));
                                            }
                                            if (jsonObject1.has("gift_count")) {
                                                gift_count.setText(jsonObject1.getString("gift_count"));
                                            }
                                            if (jsonObject1.has("card_count")) {
                                                card_count.setText(jsonObject1.getString("card_count"));
                                            }
                                            if (jsonObject1.has("cash_count")) {
                                                cash_count.setText(jsonObject1.getString("cash_count"));
                                            }
                                            if (jsonObject1.has("Cash_amount")) {
                                                cash_amt.setText(formatter.format(jsonObject1.getDouble("Cash_amount")));
                                            }
                                            if (jsonObject1.has("Card_amount")) {
                                                card_amount.setText(formatter.format(jsonObject1.getDouble("Card_amount")));
                                            }
                                            if (jsonObject1.has("unpaid_count")) {
                                                unpaid_count.setText(jsonObject1.getString("unpaid_count"));
                                            }
                                            if (jsonObject1.has("Unpaid_amount")) {
                                                unpaid_amount.setText(formatter.format(jsonObject1.getDouble("Unpaid_amount")));
                                            }
                                            if (jsonObject1.has("cheque_count")) {
                                                cheque_count.setText(jsonObject1.getString("cheque_count"));
                                            }
                                            if (jsonObject1.has("cheque_amount")) {
                                                cheque_amount.setText(formatter.format(jsonObject1.getDouble("cheque_amount")));
                                            }
                                            // Unlike the checks above, the total needs all five
                                            // amount keys. If any is missing, getDouble throws a
                                            // JSONException, the outer catch ends the reading, and
                                            // the dialog still opens. For card 10, cash 5, gift 0,
                                            // unpaid 2 and cheque 3 the label shows "20.00".
                                            String total_amount = formatter.format(jsonObject1.getDouble("Card_amount")+jsonObject1.getDouble("Cash_amount")+jsonObject1.getDouble("Gift_amount")+jsonObject1.getDouble("Unpaid_amount")+jsonObject1.getDouble("cheque_amount")) ;
                                            summary_amt.setText(total_amount);
                                            // The count total also needs all five count keys.
                                            // Later same-day entries overwrite every label, so the
                                            // last entry read before the loop stops is the one
                                            // shown.
                                            int total_count = jsonObject1.getInt("card_count")+jsonObject1.getInt("cash_count")+jsonObject1.getInt("gift_count")+jsonObject1.getInt("unpaid_count")+jsonObject1.getInt("cheque_count");
                                            summary_count.setText(String.valueOf(total_count));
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
                // The dialog opens even when the file is missing or the reading failed, showing
                // any labels set so far.
                summary_dialog.show();
            }
        });

        layout_sale_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ProductPayment.this, Logview_activity.class);
                startActivity(myIntent);


            }
        });


        // Opens the expense settings screen with this screen's api and username. Those settings
        // feed the preference values read by process_payment.
        layout_expenseSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(ProductPayment.this, ExpensensSettingsActivity.class);
                myIntent.putExtra("api", api);
                myIntent.putExtra("username", userName);
                startActivity(myIntent);
            }
        });



        layout_changepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ProductPayment.this, PinSettingsActivity.class);
                startActivity(myIntent);
            }
        });






        // Logout goes through showAlertDialog, which recognises this exact message text and logs
        // out when OK is pressed.
        layout_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog("Do you want to Logout..!");
            }
        });

        // Opens the diagnostics screen with the same extras the sync screen gets.
        diagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ProductPayment.this, Diagnostics.class);
                myIntent.putExtra("api", api);
                myIntent.putExtra("comman", "listitemsbylimit");
                myIntent.putExtra("username", userName);
                startActivity(myIntent);
            }
        });
    }


    /**
     * Binds the views and the preferences file. It must run after setContentView. It hides the
     * drawer so the screen starts with it closed, whatever the static flag holds.
     */
    public void init() {
        popup_drawer = findViewById(R.id.sliding_1);
        popup_drawer.setVisibility(View.GONE);
        sharedPreferences = getSharedPreferences("expSettings",MODE_PRIVATE);
        proNameList = new ArrayList<>();
        proNameList2 = new ArrayList<>();
        et_cost = findViewById(R.id.et_cost);
        autoCompleteTv_SelectPro = findViewById(R.id.autoCompleteTv_SelectPro);
        Lv_productCart = findViewById(R.id.main_activity_lst_menu);
        bt_total = findViewById(R.id.bt_Total);
        bt_process = findViewById(R.id.bt_process);
        // Built from the external storage root. The receipt folder is not created here, so writes
        // to it need the folder to exist already.
        ROOT_FOLDER_PATH= Environment.getExternalStorageDirectory().toString()+File.separator+"SalesPro_DATA";
        RECEIPT_FOLDRER_PATH=Environment.getExternalStorageDirectory().toString()+File.separator+"SalesPro_DATA"+File.separator+"RECEIPT";


    }

    /**
     * Adds a product to the cart or merges it into a line with the same name, and always leaves
     * the result at index 0. Lines are matched by name only; the code is not compared. For
     * example, with Oil at quantity 2 in the cart, a call for Oil with 3 gives one Oil line of 5
     * at the top.
     */
    public void populateList(String pName, String pDescription, double quantity, double price, String productCode,double actualPrice,double tax, double quantity_breakup,double product_discount,Double actual_discount,Double manual_discount,int controlled ,int serialised,int serialnumberscount,String salescategoryname ,ArrayList<String> serial_pro_value,ArrayList<String> serial_pro_key ) {

        // The index goes up before the name test, so when the loop breaks it holds the matching
        // line's position.
        int index = -1;
        MainActivityModel pCart;
        // A quantity of zero or less counts as one unit, both for a new line and when added to an
        // existing one.
        if(quantity > 0) {
             pCart= new MainActivityModel(pName,pDescription, price, quantity, productCode,actualPrice,tax,quantity_breakup,product_discount,actual_discount,manual_discount,controlled,serialised ,serialnumberscount,salescategoryname,serial_pro_key,serial_pro_value);
        } else {
             pCart = new MainActivityModel(pName,pDescription, price, 1.0,productCode,actualPrice,tax,quantity_breakup,product_discount,actual_discount,manual_discount,controlled,serialised,serialnumberscount,salescategoryname,serial_pro_key,serial_pro_value);
        }
        boolean inOrderBefore = false;
        for(MainActivityModel product:productList) {
            ++index;
            if(product.getProductName().equals(pName)) {
                inOrderBefore = true;
                break;
            }
        }
        if(inOrderBefore) {
            if(quantity > 0) {
                quantity = productList.get(index).getProdutQuantity()+quantity;
            } else {
                quantity = productList.get(index).getProdutQuantity()+1;
            }

            // The merged line is rebuilt entirely from the arguments; only its quantity comes from
            // the old line.
            pCart = new MainActivityModel(pName,pDescription, price, quantity, productCode,actualPrice,tax,quantity_breakup,product_discount,actual_discount,manual_discount,controlled,serialised,serialnumberscount,salescategoryname,serial_pro_key,serial_pro_value);
            // The old line is removed before the new one goes in at the front, so index still
            // points to it and the cart never holds the name twice through this path.
            productList.remove(index);
            productList.add(0,pCart);
        } else {
            productList.add(0, pCart);
        }
        // adapter must be set by then; it is set in onCreate before any dialog can call this
        // method.
        adapter.notifyDataSetChanged();
    }

    /**
     * Dialog to set the price, quantity and note of a chosen product. Confirming writes the values
     * into value_product and passes it to populateList. The dialog stays open while the price is
     * zero or less.
     */
    public void dialogV(final MainActivityModel value_product) {

        final NumberFormat formatter = new DecimalFormat("#0.00");

        final Dialog dialog_price_chage = new Dialog(ProductPayment.this);
        dialog_price_chage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_price_chage.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_price_chage.setContentView(R.layout.price_n_qty_change_dialog);

        TextView dgtitle = dialog_price_chage.findViewById(R.id.dgtitle);
        dgtitle.setText("Manual Price and Qty Change");
        TextView tv_product_name = dialog_price_chage.findViewById(R.id.tv_product_name);
        TextView tv_product_unit = dialog_price_chage.findViewById(R.id.tv_product_unit);
        final EditText et_qty_change = dialog_price_chage.findViewById(R.id.et_qty_change);
        // Quantity starts at 1, and the price and total labels start at the product's actual price
        // times one.
        et_qty_change.setText("1");
        final TextView tv_actual_price = dialog_price_chage.findViewById(R.id.tv_actual_price);
        final TextView tv_total_change_price = dialog_price_chage.findViewById(R.id.tv_total_change_price);
        final EditText et_price_change = dialog_price_chage.findViewById(R.id.et_price_change);
        et_price_change.setText(formatter.format(value_product.getActualPrice()));

        final EditText ETitemNote = dialog_price_chage.findViewById(R.id.et_itemNote) ;

        tv_product_name.setText(value_product.getProductName());
        tv_product_unit.setText(value_product.getproductUnits());
        final EditText et_pin_price = dialog_price_chage.findViewById(R.id.et_pin_price);
        final TextView tv_error_price = dialog_price_chage.findViewById(R.id.tv_error_price);
        Button bt_price_process = dialog_price_chage.findViewById(R.id.bt_process);
        Button bt_price_cancel = dialog_price_chage.findViewById(R.id.bt_price_cancel);
        tv_actual_price.setText(formatter.format(value_product.getActualPrice()));
        tv_total_change_price.setText(formatter.format(value_product.getActualPrice()));
        tv_error_price.setVisibility(View.GONE);

        et_price_change.setSelection(et_price_change.getText().length());

        et_price_change.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same cents reformatting as the cost field, and each rebuilt price also
                    // updates the total. For a price of 2.50 and a quantity of 4 the total shows
                    // "10.00".
                    if (!s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?")) {
                        String userInput = s.toString().replaceAll("[^\\d]", "");
                        StringBuilder cashAmountBuilder = new StringBuilder(userInput);
                        while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                            cashAmountBuilder.deleteCharAt(0);
                        }
                        while (cashAmountBuilder.length() < 3) {
                            cashAmountBuilder.insert(0, '0');
                        }
                        cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '.');
                        et_price_change.setText(cashAmountBuilder.toString());
                        Selection.setSelection(et_price_change.getText(), cashAmountBuilder.toString().length());
                        tv_total_change_price.setText(formatter.format(Double.parseDouble(et_price_change.getText().toString()) * Double.parseDouble(et_qty_change.getText().toString())));

                    }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_qty_change.setSelection(et_qty_change.getText().length());

        et_qty_change.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double quantity = 0;

                // An emptied quantity field is set to "0.00". That setText runs this watcher
                // again, which then parses 0 and shows a total of "0.00".
                if(!et_qty_change.getText().toString().equals("")) {
                    quantity = Double.parseDouble(s.toString());
                } else {
                    quantity = 0;
                    et_qty_change.setText("0.00");
                }
                tv_total_change_price.setText(formatter.format(Double.parseDouble(et_price_change.getText().toString())*quantity));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bt_price_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher keeps the price text in "d.dd" form, so it can be read as a number
                // here.
                double actual_price=Double.parseDouble(et_price_change.getText().toString());


                     boolean  pro_flag = false;


                    // Only a positive price is accepted. Confirming with "0.00" keeps the dialog
                    // open with an error message.
                    if (actual_price > 0) {
                        for (MainActivityModel product : productList) {
                            if (product.getProductName().equals(value_product.getProductName()) && product.getProductCode().equals(value_product.getProductCode())) {
                                // The new price, quantity and note are written into the passed
                                // model itself, and the quantity field goes back to 1.
                                value_product.setActualPrice(Double.parseDouble(et_price_change.getText().toString()));
                                value_product.setProdutQuantity(Double.parseDouble(et_qty_change.getText().toString()));
                                value_product.setItemNote(ETitemNote.getText().toString());
                                et_qty_change.setText("1");
                                pro_flag = true;
                            }
                        }
                        if (pro_flag == false){
                            value_product.setActualPrice(Double.parseDouble(et_price_change.getText().toString()));
                            value_product.setProdutQuantity(Double.parseDouble(et_qty_change.getText().toString()));
                            value_product.setItemNote(ETitemNote.getText().toString());
                            et_qty_change.setText("1");
                        }

                        // The dialog closes only on the accepted branch.
                        dialog_price_chage.dismiss();
                    } else {
                        // The error text is shown in the dialog, which stays open for another try.
                        et_pin_price.setText("");
                        tv_error_price.setVisibility(View.VISIBLE);
                        tv_error_price.setText("Amount Less Than  Actual Price is not Allowed !");
                    }

                // The note is stored on the model on both branches, including when the price was
                // refused.
                value_product.setItemNote(ETitemNote.getText().toString());

                // populateList merges by name, adding this quantity to any cart line with the same
                // name.
                if (actual_price > 0)
                populateList(value_product.getProductName(), value_product.getpDescrpiton(), value_product.getProdutQuantity(), value_product.getProdcutPrice(),value_product.getProductCode(), value_product.getActualPrice(),value_product.getProductTaxAmt(), value_product.getP_quantity_breakup(), value_product.getProductDiscount(), value_product.getActual_discount(), value_product.getManual_discount(),value_product.getControlled(),value_product.getSerialised(),value_product.getSerialnumberscount(),value_product.getSalescategoryName(),value_product.getSerial_pro_value(),value_product.getSerial_pro_key());

           }

        });

        bt_price_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_price_chage.dismiss();
            }
        });

        dialog_price_chage.show();
    }

    /**
     * Refreshes the stored expense product list in the background. When it finishes, it attaches
     * the search box listeners through AddProduct on the main thread.
     */
    public class ProductList extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            // Only the dialog's message and horizontal style are set here. The handler below
            // updates its maximum, progress and message while the download runs.
            progressDialog.setMessage("Please wait while ,Purchase Products synced");
            progressDialog.setProgress(1);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            DBHelper d = new DBHelper(ProductPayment.this);
            // Runs on the worker thread and reports progress through the handler, which passes the
            // updates to the main thread.
            d.InsertExpencesProList(api, userName,handler);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            adapter.notifyDataSetChanged();
            // The listeners are attached only after the download, so searches go to the refreshed
            // table.
            AddProduct();
        }

    }

    /**
     * Created during construction on the main thread, so its messages are handled there and can
     * update the progress dialog. Each message carries "MAX", "CURRENT" and "MSG"; a message with
     * an empty bundle is ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Check for data
            if (!msg.getData().isEmpty()) {
                Bundle bundle = msg.getData();
                int max = bundle.getInt("MAX");
                int current = bundle.getInt("CURRENT");
                progressDialog.setMax(max);
                progressDialog.setProgress(current);
                String info = bundle.getString("MSG");
                progressDialog.setMessage(info);
            }
        }
    };

    /**
     * Fills the payment dialog's spinners. Supplier and location come from the database when it
     * already has rows, or else from the server through SupplierAsnyc and LocationAsync. Payment
     * type is a fixed list. It must run after the spinner fields point at the current dialog's
     * views.
     */
    protected void AllSpinnerCall() {

        // This toast appears every time the payment dialog opens.
        Toast.makeText(ProductPayment.this, "Please Select All Item First...! ", Toast.LENGTH_LONG).show();

        DBHelper db = new DBHelper(this);

        // A count of zero or less starts a server fetch, and that task fills the spinner when it
        // finishes; until then the spinner has no adapter.
        int supliercount = db.GetSupplierCount();
        if (supliercount <=0 ) {
            new SupplierAsnyc().execute();
        } else {
            ArrayList<String> supnamelist= new ArrayList<>();
            suppliercode.clear();
            // The prompt and "000" go in first, so spinner position and code index stay equal.
            supnamelist.add("Select Supplier");
            suppliercode.add("000");
            for (ProductPaymentModel dt : db.ShowSupplier()) {
                supnamelist.add(dt.getSupplierName());
                suppliercode.add(dt.getSupplierCode());
            }
            ArrayAdapter<String> supplierAdapter = new ArrayAdapter<>(this,R.layout.spinner_item,supnamelist);
            spinner_supplier.setAdapter(supplierAdapter);

        }

        spinner_supplier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the prompt, so choosing it leaves the earlier supplier code in
                // place.
                if (position>0){
                    sp_Supplier=suppliercode.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Same pattern as the supplier spinner: database rows if any, otherwise the server fetch.
        int locationcount = db.GetLocationCount();
        if (locationcount <=0 ) {
            new LocationAsync().execute();
        } else {
            ArrayList<String> locationnamelist= new ArrayList<String>();
            locationnamelist.add("Select Delivery Location");
            locationcode.clear();
            locationcode.add("000");
            for (ProductPaymentModel dt : db.ShowLocation()) {
                locationnamelist.add(dt.GetLocatName());
                locationcode.add(dt.GetLocatCode());
            }
            ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(this,R.layout.spinner_item,locationnamelist);
            spinner_location.setAdapter(locationAdapter);
        }
        spinner_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // As with suppliers, the prompt at position 0 does not change the stored location
                // code.
                if (position>0){
                    sp_location=locationcode.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The payment type list is fixed: a prompt and CASH.
        String[] spinnerArray = {"Select Payment type", "CASH"};
        ArrayAdapter<String> paymentTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerArray);

        spinner_paymenttype.setAdapter(paymentTypeAdapter);
        // Preselects CASH. The spinner reports this selection to the listener below once laid out,
        // which sets sp_paymenttype to "CASH".
        spinner_paymenttype.setSelection(1);

        spinner_paymenttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position>0){
                    sp_paymenttype=spinner_paymenttype.getSelectedItem().toString();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Saves the purchase as a ".propay" JSON file in the receipt folder and starts POS_Service.
     * The file holds command, api and username, plus a one-element "param" array with the order
     * lines and header fields. The success toast appears once the file is written.
     */
    public void process_payment(){

        // JSON building errors are caught at the end of this method. File errors are caught on
        // each branch below.
        try {

            // Timestamp pattern down to the second, used in the file name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", "cashproductpayment");
            jsonObject.put("api", api);
            jsonObject.put("username", userName);
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            JSONArray jsonArray2 = new JSONArray();
            // Put the order lines
            for (MainActivityModel product : productList) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("Qty", product.getProdutQuantity());
                jsonObject1.put("stockid", product.getProductCode());
                jsonObject1.put("description", product.getpDescrpiton());
                jsonObject1.put("price", product.getActualPrice());
                jsonArray2.put(jsonObject1);
            }

            // The order lines and header fields form the single object in the "param" array.
            json.put("orderlines", jsonArray2);
            json.put("supplier", sp_Supplier);
            json.put("totaltax", et_tax.getText().toString());
            json.put("location", sp_location);
            json.put("bankaccount", sharedPreferences.getString("GLAccount",""));
            json.put("paymenttype", sp_paymenttype);
            json.put("taxauthority", sharedPreferences.getString("taxAuth",""));
            json.put("taxprovinces", sharedPreferences.getString("taxProvinces",""));
            json.put("currency", sharedPreferences.getString("Currency",""));
            jsonArray.put(json);
            jsonObject.put("param", jsonArray);

            // The Terminal setting becomes the file name prefix. When the setting is empty, the
            // fixed prefix "T1" is used in the branch below.
            String Device_code = new DBHelper(ProductPayment.this).show_setting("name ='Terminal'");

            if (!(new DBHelper(ProductPayment.this).show_setting("name ='Terminal'").equals(""))) {


                try {
                    // The name is the terminal prefix, the 14-digit yyyyMMddHHmmss time and
                    // ".propay"; the service looks for that suffix.
                    String filename = Device_code + simpleDateFormat.format(date) + ".propay";
                    File mainfolder = new File(RECEIPT_FOLDRER_PATH);
                    File myFiles = new File(mainfolder, filename);

                    // If the receipt folder is missing or cannot be written, this throws an
                    // IOException. The catch below then skips the cart clearing, and the cart-size
                    // check afterwards shows an alert.
                    FileOutputStream fos = new FileOutputStream(myFiles);
                    fos.write(jsonObject.toString().getBytes());
                    fos.close();

                    try {
                        File mainfolder1 = new File(RECEIPT_FOLDRER_PATH);
                        if (mainfolder1.exists()) {

                            // POS_Service is started once for each ".propay" file in the folder.
                            // Extra starts of a service that is already running are delivered to
                            // it again as further start commands.
                            File file_list[] = mainfolder1.listFiles();
                            for (File file : file_list) {
                                if (file.isFile() && file.getName().endsWith(".propay")) {
                                    Intent ser = new Intent(ProductPayment.this, POS_Service.class);
                                    ser.putExtra("foo", "bar");
                                    ser.putExtra("interval", 3);
                                    startService(ser);

                                }
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                    // After a successful write, the cart and fields are cleared. et_cost's watcher
                    // turns the empty text into "0.00".
                    productList.clear();
                    proNameList2.clear();
                    productList.clear();
                    adapter.notifyDataSetChanged();
                    et_tax.setText("");
                    et_cost.setText("");
                    bt_total.setText("0.00");
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else {


                try {
                    // Same steps as the branch above, with the fixed prefix "T1" in the file name.
                    String filename = "T1" + simpleDateFormat.format(date) + ".propay";
                    File mainfolder = new File(RECEIPT_FOLDRER_PATH);
                    File myFiles = new File(mainfolder, filename);

                    FileOutputStream fos = new FileOutputStream(myFiles);
                    fos.write(jsonObject.toString().getBytes());
                    fos.close();


                    try {
                        File mainfolder1 = new File(RECEIPT_FOLDRER_PATH);
                        if (mainfolder1.exists()) {

                            File file_list[] = mainfolder1.listFiles();
                            for (File file : file_list) {
                                if (file.isFile() && file.getName().endsWith(".propay")) {
                                    Intent ser = new Intent(ProductPayment.this, POS_Service.class);
                                    ser.putExtra("foo", "bar");
                                    ser.putExtra("interval", 3);
                                    startService(ser);

                                }
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                    productList.clear();
                    proNameList2.clear();
                    productList.clear();
                    adapter.notifyDataSetChanged();
                    et_tax.setText("");
                    et_cost.setText("");
                    bt_total.setText("0.00");

                } catch (IOException e) {
                    e.printStackTrace();

                }


            }

            // The cart is still full only when writing the file failed, because both branches
            // empty it after a successful write.
            if (productList.size() > 0) {

                showAlertDialog("Please process sale or empty cart to access");

            } else {
                Toast.makeText(ProductPayment.this, "Successfully processed", Toast.LENGTH_LONG).show();
                // When the network flag is set, the service is started again for each pending
                // file, including ones from earlier purchases.
                if (Constant.network_status) {

                    try {
                        File mainfolder1 = new File(RECEIPT_FOLDRER_PATH);
                        if (mainfolder1.exists()) {

                            File file_list[] = mainfolder1.listFiles();
                            for (File file : file_list) {
                                if (file.isFile() && file.getName().endsWith(".propay")) {
                                    Intent ser = new Intent(ProductPayment.this, POS_Service.class);
                                    ser.putExtra("foo", "bar");
                                    ser.putExtra("interval", 3);
                                    startService(ser);
                                }
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } 
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




   }

    /**
     * Shows a one-button alert. When OK is pressed for the exact logout message, it stores "false"
     * under Isuserlogged, opens the splash screen and finishes this one. Any other message is just
     * dismissed.
     */
    private void showAlertDialog(String msg) {
        final Simple_alert smd = new Simple_alert(ProductPayment.this,false,true);

        smd.btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (msg.equals("Do you want to Logout..!")){

                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                        startActivity(new Intent(ProductPayment.this, Splash_Activity.class));
                        smd.dismiss();
                        finish();



                    }
                    else {
                        smd.dismiss();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        smd.showDialog(msg);
    }

    /**
     * Handles only a successful camera result. The camera returns a small bitmap in the "data"
     * extra, which is compressed as PNG and encoded as Base64 text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            String imageString = Base64.encodeToString(byteArray,Base64.DEFAULT);

        }
    }

    /**
     * Attaches the search listeners to the product box. It is called once from the network path or
     * once from the offline path.
     */
    public void AddProduct(){


        autoCompleteTv_SelectPro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                count_list = proNameList.size();
                // Each non-empty keystroke runs a new database query and rebuilds both result
                // lists.
                if (!autoCompleteTv_SelectPro.getText().toString().equals("")) {
                    proNameList2.clear();
                    DBHelper db = new DBHelper(ProductPayment.this);
                    // Quotes are doubled so the typed text stays inside the SQL string literal
                    String search = autoCompleteTv_SelectPro.getText().toString().replace("'", "''");
                    // Matches the typed text anywhere in the product name, the product code or the
                    // trimmed sales category name, using LIKE with wildcards on both sides.
                    proNameList = db.ShowExpProduct(" p_name LIKE '%" + search + "%' or  p_code LIKE '%" + search + "%'  or trim(p_salescategoryName) LIKE '%" + search + "%'");


                    for (MainActivityModel pNames : proNameList) {
                        proNameList2.add(pNames.getProductName());
                    }

                    // A new adapter is made for every query, and a threshold of 1 lets suggestions
                    // appear after a single character.
                    ArrayAdapter suggestionAdapter = new ArrayAdapter(ProductPayment.this, android.R.layout.select_dialog_item, proNameList2);

                    autoCompleteTv_SelectPro.setThreshold(1);

                    autoCompleteTv_SelectPro.setAdapter(suggestionAdapter);
                    autoCompleteTv_SelectPro.setTextColor(Color.RED);
                } else {
                    // Clearing the box empties both lists, so no old results are kept for a later
                    // tap.
                    proNameList2.clear();
                    proNameList.clear();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        autoCompleteTv_SelectPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogV(proNameList.get(0));
                // setText("") runs the watcher above with empty text, which also clears the lists
                // before the two lines after it run.
                autoCompleteTv_SelectPro.setText("");
                proNameList.clear();
                proNameList2.clear();
            }
        });
    }

    /**
     * Asks the server for the delivery locations, sending the command "locationlist" with the api
     * and username. On Success it stores the "data" object in the database and rebuilds the
     * location spinner from the stored rows. A null reply or any other status leaves the spinner
     * without an adapter.
     */
    public class LocationAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {

            HashMap<String, String> params = new HashMap<>();
            params.put("command","locationlist");
            params.put("api",api);
            params.put("username",userName);

            return new ServiceHandler().makeServiceCall(Constant.api_v2, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    JSONObject jsonObject =new JSONObject(result);
                    String Status =jsonObject.getString("Status");

                    if(Status.equals("Success")) {
                        // The spinner is rebuilt from the database rows, not from the reply
                        // itself, so it shows what was stored.
                        new DBHelper(ProductPayment.this).InsertLocation(jsonObject.getJSONObject("data"), new Handler());
                        ArrayList<String> locationnamelist= new ArrayList<String>();
                        locationcode.clear();
                        locationnamelist.add("Select Delivery Location");
                        locationcode.add("000");
                        DBHelper db= new DBHelper(ProductPayment.this);
                        for (ProductPaymentModel dt : db.ShowLocation()) {
                            locationnamelist.add(dt.GetLocatName());
                            locationcode.add(dt.GetLocatCode());
                        }
                        ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(ProductPayment.this,R.layout.spinner_item,locationnamelist);
                        spinner_location.setAdapter(locationAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as LocationAsync for suppliers: sends "supplierlist", stores the data on Success,
     * and rebuilds the supplier spinner and suppliercode with the prompt and "000" at index 0.
     */
    public class SupplierAsnyc extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {

            HashMap<String, String> params = new HashMap<>();
            params.put("command","supplierlist");
            params.put("api",api);
            params.put("username",userName);

            return new ServiceHandler().makeServiceCall(Constant.api_v2, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    JSONObject jsonObject =new JSONObject(result);
                    String Status =jsonObject.getString("Status");

                    if(Status.equals("Success")) {
                        new DBHelper(ProductPayment.this).InsertSupplier(jsonObject.getJSONObject("data"), new Handler());
                        ArrayList<String> supnamelist= new ArrayList<String>();
                        suppliercode.clear();
                        supnamelist.add("Select Supplier");
                        suppliercode.add("000");
                        DBHelper db= new DBHelper(ProductPayment.this);
                        for (ProductPaymentModel dt : db.ShowSupplier()) {
                            supnamelist.add(dt.getSupplierName());
                            suppliercode.add(dt.getSupplierCode());
                        }
                        ArrayAdapter<String> supplierAdapter = new ArrayAdapter<>(ProductPayment.this,R.layout.spinner_item,supnamelist);
                        spinner_supplier.setAdapter(supplierAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
