/*
 * Records expense payments. The user picks an expense category and then an account from spinners
 * filled from the local database, and enters a cost and a tax in a dialog. Each entry is appended
 * to an in-memory cart that is shown in a list view. Processing opens a payment dialog whose
 * profit-centre and cost-centre spinners are filled from the database, or by background server
 * calls when those tables are empty. Paying turns the cart into a "makepayment" JSON request,
 * writes it as a .paybill file in the receipt folder, starts a background service and relaunches
 * the screen. A slide-out drawer links to other screens, shows a daily sales summary read from a
 * JSON file, and offers logout.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.Adpter.GLCartAdapter;
import com.Welrolix.invoice_fuel.Model.GLAccountModel;
import com.Welrolix.invoice_fuel.Model.PaybillsModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.POS_Service;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.Welrolix.invoice_fuel.Utility.Sliding;

import java.io.BufferedReader;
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
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state lives in fields that the nested listeners and tasks share. The payment dialog must be
 * built before processPaybill runs, because processPaybill reads the spinners and payment type
 * that the dialog sets.
 */
public class PayBills extends Activity {
    Button bt_process,bt_addexp;
    public Spinner spinner_paymentmethod,spinner_profitcenter,spinner_costcenter;
    ListView  GlCartListview;
    TextView tv_Total;
    /**
     * Drawer flag where 0 means hidden and 1 means shown. It is static, so its value outlives a
     * single instance of this screen. The menu icon toggles it, and most drawer items reset it to
     * 0 when they close the drawer.
     */
    private static int drawerShown = 0;
    EditText et_cost, et_tax;
    public  Spinner spinner_expType, spinner_expCategory;
    /**
     * paymenttype is set only by the payment-method spinner listener and stays null until that
     * spinner reports a selection. api and userName come from the launching intent's extras.
     */
    String api, userName,paymenttype,ROOT_FOLDER_PATH,RECEIPT_FOLDRER_PATH;
    /**
     * Static date label whose MM-dd-yyyy text processPaybill sends as DatePaid.
     */
    public static TextView tv_date;
    DatePickerDialog datePickerDialog;
    Calendar myCalendar;
    Sliding popup_drawer;
    private LinearLayout dash, emv_settings, printer_setting, refund, sycn_data, sycn_custmer, layout_sale_summary, layout_sale_log,
            layout_changepin, layout_logout,layout_expenseSetting,logout,diagnostics;
    private Dialog summary_dialog;
    SharedPreferences sharedPreferences;

    /**
     * Cart of expense lines. AddToCart appends to it, processPaybill reads it, and it is cleared
     * after a payment has been written.
     */
    ArrayList<GLAccountModel> GLCartList = new ArrayList<>();
    /**
     * Created in init with the pattern "#0.00", so 5 becomes "5.00" and 1234.5 becomes "1234.50".
     * It is used for the amounts in the summary dialog.
     */
    private NumberFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybills);

        // init must run first because the code below uses bt_process, the expense spinners,
        // tv_date and sharedPreferences, which only init assigns.
        init();

        Bundle b=getIntent().getExtras();

        // When there are no extras, userName and api stay null and are passed on that way to the
        // requests and intents built later.
        if (b!=null) {
            userName=b.getString("username");
            api=b.getString("api");
        }

        // The back button only closes this screen and leaves the cart unsaved.
        Button back =findViewById(R.id.bt_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // bt_addexp gets a placeholder listener further down. Each valid expense-type selection
        // then replaces that listener with one that opens the amount dialog.
        bt_addexp=findViewById(R.id.bt_addexp);
        bt_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // An empty cart shows an alert instead of the payment dialog, so processPaybill is
               // only reached with at least one line.
               if (GLCartList.size()>0){
                   final Dialog paymentDialog = new Dialog(PayBills.this);
                   paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                   paymentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                   paymentDialog.setContentView(R.layout.billpay_paymentdialog);

                // These assignments replace the activity fields every time the dialog is built.
                // processPaybill and the centre tasks therefore work on the spinners of the most
                // recently opened dialog.
                spinner_paymentmethod=paymentDialog.findViewById(R.id.spinner_paymentmethod);
                spinner_costcenter=paymentDialog.findViewById(R.id.spinner_costcenter);
                spinner_profitcenter=paymentDialog.findViewById(R.id.spinner_profitcenter);



                   // The only payment method offered is "Cash". The listener copies the selected
                   // text into paymenttype when the spinner reports its initial selection, and
                   // that value is what processPaybill sends.
                   String[] payment_method_list={"Cash"};

                   ArrayAdapter<String> stringArrayAdapter=new ArrayAdapter<String>(PayBills.this,R.layout.spinner_item,payment_method_list);
                   spinner_paymentmethod.setAdapter(stringArrayAdapter);
                   spinner_paymentmethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                       @Override
                       public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                           paymenttype = spinner_paymentmethod.getSelectedItem().toString();
                       }

                       @Override
                       public void onNothingSelected(AdapterView<?> adapterView) {

                       }
                   });

                   DBHelper db_obj = new DBHelper(PayBills.this);



                   // When the profit-centre table is empty, the list is fetched from the server,
                   // and the task fills the spinner after storing the result. Otherwise the
                   // spinner is filled right away. Spinner positions must follow the order of
                   // ShowprofitCenter, because processPaybill maps the selected position back
                   // through that same list.
                   if (db_obj.GetprofitCenteCount() <= 0) {
                       ProfitcenterAsync profitcenterAsync = new ProfitcenterAsync();
                       profitcenterAsync.execute();
                   } else {

                       ArrayList<String> profitcenter=new ArrayList<>();
                       ArrayList<PaybillsModel> profitCentterlist=db_obj.ShowprofitCenter();
                       for (PaybillsModel classObj:profitCentterlist) {
                           profitcenter.add(classObj.GetPaymentTypeName());
                       }
                       ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayBills.this, R.layout.spinner_item,profitcenter);
                       spinner_profitcenter.setAdapter(adapter);
                   }

                   //       Costcenter spinner

                   DBHelper db_obj_costenter = new DBHelper(PayBills.this);
                   // Same rule for cost centres: fetch when the table count is zero or below,
                   // otherwise fill from the database in ShowcostCenter order so that positions
                   // map back to ids.
                   if (db_obj_costenter.GetcostCenteCount() <= 0) {
                       CostcenterAsync costcenterAsync = new CostcenterAsync();
                       costcenterAsync.execute();
                   } else {

                       ArrayList<String> costcenter=new ArrayList<>();
                       ArrayList<PaybillsModel> costCentterlist=db_obj_costenter.ShowcostCenter();
                       for (PaybillsModel classObj:costCentterlist) {
                           costcenter.add(classObj.GetPaymentTypeName());
                       }
                       ArrayAdapter<String> adapter_costcenter = new ArrayAdapter<String>(PayBills.this, R.layout.spinner_item,costcenter);
                       spinner_costcenter.setAdapter(adapter_costcenter);
                   }
                   
              // The note text becomes the Narrative of the payment request.
              final EditText et_note=paymentDialog.findViewById(R.id.et_note);

                   Button bt_Pay =paymentDialog.findViewById(R.id.bt_Pay);
                   bt_Pay.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {

                           if (et_note.getText().toString().equals("")) {
                               et_note.setText("");
                           }

                           // processPaybill runs before the dismiss call. When it succeeds it also
                           // finishes and relaunches this activity.
                           processPaybill(et_note.getText().toString());

                           paymentDialog.dismiss();
                       }
                   });

                   paymentDialog.show();
               }else {
                   showAlertDialog("Cart Empty...! ");

               }

            }
        });
        // Builds the category list. The group name of every loaded account is collected,
        // duplicates are removed through the HashSet, and a prompt is put at index 0. For example,
        // groups Fuel, Rent, Fuel give the prompt followed by Fuel and Rent. Their order is the
        // set's iteration order, not the database order.
        ArrayList<String> sp_expGrouptype = new ArrayList<>();
        Set<String> hs = new HashSet<>();
        ArrayList<GLAccountModel>  expenselist= new DBHelper(PayBills.this).ShowExpencesCategory("");
        for (GLAccountModel modelObj:expenselist) {

            sp_expGrouptype.add(modelObj.getGroupName());
        }
        hs.addAll(sp_expGrouptype);
        sp_expGrouptype.clear();
        sp_expGrouptype.add("Select Expence Category");
        sp_expGrouptype.addAll(hs);

        ArrayAdapter<String> adapter_expgroup = new ArrayAdapter<String>(PayBills.this, R.layout.spinner_item, sp_expGrouptype);
        // Selecting a category rebuilds the expense-type spinner from the accounts of that group.
        spinner_expCategory.setAdapter(adapter_expgroup);
        spinner_expCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 is the prompt, so the type spinner is hidden until a real category is
                // chosen.
                if (position <= 0) {
                    Toast.makeText(PayBills.this, "Select Expence Category First...! ", Toast.LENGTH_LONG).show();
                    spinner_expType.setVisibility(View.GONE);
                } else {
                    spinner_expType.setVisibility(View.VISIBLE);
                    // Parallel lists where index i in sp_exptype and sp_expcode describe the same
                    // account. Index 0 holds the prompt paired with the code "0000", which keeps
                    // the indexes aligned with spinner positions. They are final because the
                    // add-button listener captures them.
                    final ArrayList<String> sp_exptype = new ArrayList<>();
                    final ArrayList<String> sp_expcode = new ArrayList<>();
                    sp_expcode.clear();
                    sp_exptype.clear();

                    sp_expcode.add("0000");
                    sp_exptype.add("Select Expence Type");
                    ArrayList<GLAccountModel>  expenselist= new DBHelper(PayBills.this).ShowExpencesCategory(spinner_expCategory.getSelectedItem().toString());
                    for (GLAccountModel modelObj:expenselist) {

                        sp_exptype.add(modelObj.getAccName());
                        sp_expcode.add(modelObj.getAccCode());
                    }
                    // A new adapter is created for each category change, so an earlier type
                    // selection does not carry over.
                    ArrayAdapter<String> adapter_exptype = new ArrayAdapter<String>(PayBills.this, R.layout.spinner_item, sp_exptype);
                    spinner_expType.setAdapter(adapter_exptype);

                    // A fresh adapter starts at position 0, the prompt, so the dropdown is opened
                    // straight away to ask for a type.
                    if (spinner_expType.getSelectedItemPosition() == 0) {
                        spinner_expType.performClick();
                    }
                    spinner_expType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {

                            // Selecting the prompt only shows a toast. bt_addexp keeps whatever
                            // listener it had before.
                            if (position <= 0) {
                                Toast.makeText(PayBills.this, "Select Expence Type First...! ", Toast.LENGTH_LONG).show();
                            } else {


                                // Each real type selection installs a new click listener on
                                // bt_addexp. It captures the selected position and the parallel
                                // lists of the current category, so the button adds the account
                                // selected at that moment.
                                bt_addexp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The selection is checked again because it may have
                                        // changed between the type being picked and the button
                                        // being pressed.
                                        if (spinner_expCategory.getSelectedItemPosition() <= 0 || spinner_expType.getSelectedItemPosition() <= 0) {
                                            Toast.makeText(PayBills.this, "Select Expence Type First...! ", Toast.LENGTH_LONG).show();
                                        } else {

                                            // The amount dialog is shown first so its views can be
                                            // looked up. et_cost and et_tax are activity fields
                                            // that are rebound to each new dialog.
                                            final Dialog AmountDialog = new Dialog(PayBills.this);
                                            AmountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            AmountDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            AmountDialog.setContentView(R.layout.gl_cartamount_dialog);
                                            AmountDialog.show();

                                            et_tax = AmountDialog.findViewById(R.id.et_tax);
                                            et_cost = AmountDialog.findViewById(R.id.et_cost);
                                            Button bt_add = AmountDialog.findViewById(R.id.bt_add);
                                            TextView tv_exptype=AmountDialog.findViewById(R.id.tv_exptype);
                                            String expenseType = spinner_expType.getSelectedItem().toString();
                                            tv_exptype.setText(expenseType);

                                            // The cursor is placed at the end so typed digits are
                                            // appended on the right, which the formatting below
                                            // expects.
                                            et_cost.setSelection(et_cost.getText().length());
                                            et_cost.addTextChangedListener(new TextWatcher() {
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    // Text that does not already match a plain or
                                                    // comma-grouped number with an optional two-digit
                                                    // fraction is rebuilt as cents. Typing 5 after
                                                    // "12.34" gives "12.345", which fails the pattern,
                                                    // becomes the digits 12345 and then "123.45".
                                                    // Deleting back to "123.4" gives "12.34". Clearing
                                                    // the field gives "0.00". setText re-enters this
                                                    // watcher, but the rebuilt text matches the pattern,
                                                    // so the recursion stops after one pass.
                                                    if (!s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?")) {
                                                        String userInput = s.toString().replaceAll("[^\\d]", "");
                                                        StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                                                        // Leading zeros are dropped only while more than
                                                        // three digits remain. This turns "0123" into "123"
                                                        // but keeps "012" for "0.12".
                                                        while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                                                            cashAmountBuilder.deleteCharAt(0);
                                                        }
                                                        // Short inputs are padded to three digits so there
                                                        // is always a digit before the decimal point. The
                                                        // digit 7 becomes "007" and then "0.07".
                                                        while (cashAmountBuilder.length() < 3) {
                                                            cashAmountBuilder.insert(0, '0');
                                                        }
                                                        cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '.');
                                                        et_cost.setText(cashAmountBuilder.toString());
                                                        // The cursor is moved back to the end because
                                                        // setText would otherwise leave it at the start.
                                                        Selection.setSelection(et_cost.getText(), cashAmountBuilder.toString().length());
                                                    }
                                                }

                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                public void afterTextChanged(Editable s) {

                                                }
                                            });

                                            // The tax field gets the same cents-style formatting
                                            // as the cost field.
                                            et_tax.setSelection(et_tax.getText().length());
                                            et_tax.addTextChangedListener(new TextWatcher() {
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    // Same rule as for the cost: text that fails the
                                                    // pattern is rebuilt so that the last two digits
                                                    // become the fraction.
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

                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                public void afterTextChanged(Editable s) {

                                                }
                                            });


                                            bt_add.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Only the cost has to be positive. A zero tax is
                                                    // accepted, and processPaybill leaves out a tax line
                                                    // for zero.
                                                    if (Double.parseDouble(et_cost.getText().toString())>0) {

                                                        // The name and code are taken at the position
                                                        // captured when the type was selected. Both amounts
                                                        // are parsed from the formatted field text.
                                                        AddToCart(sp_exptype.get(position),sp_expcode.get(position),Double.parseDouble(et_cost.getText().toString()),Double.parseDouble(et_tax.getText().toString()));
                                                        AmountDialog.dismiss();
                                                    }else {
                                                        showAlertDialog("Please Enter Price And Tax..!");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Placeholder listener that only warns. A real type selection above replaces it with the
        // listener that opens the amount dialog.
        bt_addexp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (spinner_expCategory.getSelectedItemPosition() <= 0 || spinner_expType.getSelectedItemPosition() <= 0) {
                    Toast.makeText(PayBills.this, "Select Expence Type First...! ", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The displayed payment date uses the MM-dd-yyyy pattern and starts as today. This format
        // object is reused when the user picks another date.
        DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
        final Date date = new Date();
        Log.d("date", df.format(date));
        tv_date.setText(df.format(date));

        // myCalendar holds the picked date between the picker callback and the reformatting.
        myCalendar = Calendar.getInstance();
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker always opens on today, not on the date currently shown in tv_date.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // Launch Date Picker Dialog

                 datePickerDialog = new DatePickerDialog(PayBills.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox

                                myCalendar.set(year, monthOfYear, dayOfMonth);
                                // DatePicker passes a zero-based month, which Calendar.set also
                                // expects, so no adjustment is needed before formatting.
                                tv_date.setText(df.format(myCalendar.getTime()));

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }

        });

        ImageView open_popup=findViewById(R.id.show_nevigation_drawer);
        open_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the drawer and keeps the static flag in step with its visibility.
                if (drawerShown == 0) {
                    drawerShown = 1;
                    popup_drawer.setVisibility(View.VISIBLE);
                } else if (drawerShown == 1) {
                    drawerShown = 0;
                    popup_drawer.setVisibility(View.GONE);
                }
            }
        });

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
        // The dashboard item only navigates when the launching intent had extras. The new-task and
        // clear-task flags make the home screen the only activity in the task, and the four
        // account extras are forwarded to it.
        dash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle b=getIntent().getExtras();

                if (b!=null){

                    Intent toOther = new Intent(PayBills.this, home_activity.class);
                    toOther.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    toOther.putExtra("api", b.getString("api"));
                    toOther.putExtra("username", b.getString("username"));
                    toOther.putExtra("useremail", b.getString("useremail"));
                    toOther.putExtra("companyemail", b.getString("companyemail"));

                    startActivity(toOther);
                }
            }
        });

        // Settings items open their screen and then close the drawer, resetting the flag so the
        // next menu tap opens it again.
        emv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent toOther = new Intent(PayBills.this, Setting_Activity.class);

                startActivity(toOther);
                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });

        printer_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent toOther = new Intent(PayBills.this, Printer_Setting_Activity.class);

                startActivity(toOther);
                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });

        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        sycn_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation before syncing. The drawer is closed right after the
                // dialog appears, without waiting for an answer.
                final Simple_alert smd = new Simple_alert(PayBills.this, true, false );
                smd.showDialog("Do you want to refresh data");
                smd.btnyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirmation opens the sync screen with the api, the username and the
                        // command value under the "comman" key.
                        Intent toOther = new Intent(PayBills.this, Sync_Activity.class);
                        toOther.putExtra("api", api);
                        toOther.putExtra("comman","listitemsbylimit");
                        toOther.putExtra("username", userName);
                        startActivity(toOther);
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



                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });

        sycn_custmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);
            }
        });


        layout_sale_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This is the same folder as RECEIPT_FOLDRER_PATH, built here independently of
                // init.
                String fileDirPath = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

                drawerShown = 0;
                popup_drawer.setVisibility(View.GONE);

                // The labels are indexed by Calendar.MONTH, which is zero-based, so index 2 gives
                // "March". The date label joins month, day and year with two spaces between each
                // part.
                String Month_Array[] = {"Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
                Calendar cal = Calendar.getInstance();

                String date = Month_Array[cal.get(Calendar.MONTH)] + "  " + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "  " + String.valueOf(cal.get(Calendar.YEAR));

                summary_dialog = new Dialog(PayBills.this);
                summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                summary_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                summary_dialog.setContentView(R.layout.summary_display_aleart);

                TextView tv_cout_cash, tv_amt_cash, tv_amt_card, tv_count_card, tv_amt_gift, tv_count_gift, tv_Count_total, tv_total, tv_summary_date, tv_unpaid_count, tv_unpaid_amount,
                        tv_cheque_count, tv_cheque_amount;
                tv_cout_cash = summary_dialog.findViewById(R.id.tv_cash_count);
                tv_amt_cash = summary_dialog.findViewById(R.id.tv_cash_amt);
                tv_amt_card = summary_dialog.findViewById(R.id.tv_card_amount);
                tv_count_card = summary_dialog.findViewById(R.id.tv_card_count);
                tv_amt_gift = summary_dialog.findViewById(R.id.tv_gift_amount);
                tv_count_gift = summary_dialog.findViewById(R.id.tv_gift_count);
                tv_Count_total = summary_dialog.findViewById(R.id.tv_total_count);
                tv_total = summary_dialog.findViewById(R.id.tv_total_amount);
                tv_summary_date = summary_dialog.findViewById(R.id.tv_date);
                tv_unpaid_count = summary_dialog.findViewById(R.id.tv_unpaid_count);
                tv_unpaid_amount = summary_dialog.findViewById(R.id.tv_unpaid_amount);
                tv_cheque_count = summary_dialog.findViewById(R.id.tv_cheque_count);
                tv_cheque_amount = summary_dialog.findViewById(R.id.tv_cheque_amt);
                Button summary_ok = summary_dialog.findViewById(R.id.dialog_summary_ok);
                summary_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        summary_dialog.dismiss();
                    }
                });


                File myPath = new File(fileDirPath);
                String fileNameWithExtension = "Summary.summary";
                File summaryFile = new File(myPath, fileNameWithExtension);

                // The date label shows today even when no summary data is found.
                tv_summary_date.setText(date);

                try {
                    // Without the file, the dialog opens with whatever values the layout defines.
                    if (summaryFile.exists()) {
                        File dirPath = new File(fileDirPath);
                        // The folder listing is searched for the exact file name. The break after
                        // the first match means at most one file is read.
                        File filelist[] = dirPath.listFiles();

                        for (File fileListRunner : filelist) {
                            if (fileListRunner.isFile() && fileListRunner.getName().equals("Summary.summary")) {
                                BufferedReader bufferedReader = new BufferedReader(new FileReader(fileListRunner));
                                // Only the first line is read, so the whole JSON object holding
                                // the "summary" array must sit on one line.
                                String line = bufferedReader.readLine();
                                Log.d("Summary file is there", line);

                                JSONObject jsonObject = new JSONObject(line);

                                JSONArray jsonArray = jsonObject.getJSONArray("summary");

                                try {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject finalObject = jsonArray.getJSONObject(i);

                                        if (finalObject.has("date")) {
                                            // Today is formatted and parsed back with the same
                                            // day-level pattern, which drops the time of day.
                                            // compareTo then returns 0 only when the entry's date
                                            // is the same day.
                                            DateFormat dff = new SimpleDateFormat("yyyyMMdd");

                                            String Currrentdate = dff.format(new Date());
                                            Date todayDate = dff.parse(Currrentdate);

                                            Date fileDate = dff.parse(finalObject.getString("date"));
                                            int checkDate = todayDate.compareTo(fileDate);

                                            // an entry of another day ends the reading of this file
                                            if (checkDate != 0) {
                                                break;
                                            }
                                        }

                                        if (finalObject.has("Counter")) {
                                            finalObject.getInt("Counter");
                                        }

                                        // Each field is written only when its key is present. When
                                        // there are several entries for today, a later entry
                                        // overwrites the labels of an earlier one.
                                        if (finalObject.has("Gift_amount")) {


                                            tv_amt_gift.setText(formatter.format(finalObject.getDouble("Gift_amount")));
                                        }
                                        if (finalObject.has("gift_count")) {
                                            tv_count_gift.setText(finalObject.getString("gift_count"));
                                        }

                                        if (finalObject.has("card_count")) {
                                            tv_count_card.setText(finalObject.getString("card_count"));
                                        }

                                        if (finalObject.has("cash_count")) {
                                            tv_cout_cash.setText(finalObject.getString("cash_count"));
                                        }

                                        if (finalObject.has("Cash_amount")) {
                                            tv_amt_cash.setText(formatter.format(finalObject.getDouble("Cash_amount")));
                                        }

                                        if (finalObject.has("Card_amount")) {
                                            tv_amt_card.setText(formatter.format(finalObject.getDouble("Card_amount")));
                                        }

                                        if (finalObject.has("unpaid_count")) {
                                            tv_unpaid_count.setText(finalObject.getString("unpaid_count"));
                                        }

                                        if (finalObject.has("Unpaid_amount")) {
                                            tv_unpaid_amount.setText(formatter.format(finalObject.getDouble("Unpaid_amount")));
                                        }

                                        if (finalObject.has("cheque_count")) {
                                            tv_cheque_count.setText(finalObject.getString("cheque_count"));
                                        }

                                        if (finalObject.has("cheque_amount")) {
                                            tv_cheque_amount.setText(formatter.format(finalObject.getDouble("cheque_amount")));
                                        }

                                        // The total reads all five amount keys without checking
                                        // them. If one is missing, a JSONException skips the
                                        // remaining entries, which is caught below, and the dialog
                                        // still opens. For example, card 10, cash 20.5, gift 0,
                                        // unpaid 5 and cheque 4.5 show "40.00".
                                        double totlamt = finalObject.getDouble("Card_amount") + finalObject.getDouble("Cash_amount") + finalObject.getDouble("Gift_amount") + finalObject.getDouble("Unpaid_amount") + finalObject.getDouble("cheque_amount");
                                        tv_total.setText(formatter.format(totlamt));

                                        // The count total is summed the same way from the five
                                        // count keys, as integers.
                                        int totalCount = finalObject.getInt("card_count") + finalObject.getInt("cash_count") + finalObject.getInt("gift_count") + finalObject.getInt("unpaid_count") + finalObject.getInt("cheque_count");
                                        tv_Count_total.setText(totalCount + "");
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is shown whether or not the file was read.
                summary_dialog.show();
            }
        });

        layout_sale_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The log and PIN screens are opened without extras.
                Intent toOther = new Intent(PayBills.this, Logview_activity.class);
                startActivity(toOther);

            }
        });

        layout_expenseSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The expense-settings screen receives the api and the username.
                Intent toOther = new Intent(PayBills.this, ExpensensSettingsActivity.class);
                toOther.putExtra("api", api);
                toOther.putExtra("username",userName);
                startActivity(toOther);

            }
        });

        layout_changepin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent toOther = new Intent(PayBills.this, PinSettingsActivity.class);
                startActivity(toOther);

            }
        });

        layout_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // showAlertDialog recognises logout by comparing this exact text, so the two
                // strings must stay identical.
                final String msg = "Do you want to Logout..!";
                showAlertDialog(msg);

            }
        });

        diagnostics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                        // The diagnostics screen gets the same three extras as the sync screen.
                        Intent toOther = new Intent(PayBills.this, Diagnostics.class);
                        toOther.putExtra("api", api);
                        toOther.putExtra("comman","listitemsbylimit");
                        toOther.putExtra("username", userName);
                        startActivity(toOther);
            }
        });
    }

    /**
     * Looks up the views used by onCreate and sets up the shared helpers. It must run after
     * setContentView, because the lookups depend on the inflated layout.
     */
    public void init(){

        popup_drawer = findViewById(R.id.sliding_1);
        // The drawer starts hidden, which matches the initial state of drawerShown.
        popup_drawer.setVisibility(View.GONE);

        ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA";
        // processPaybill writes .paybill files into this receipt folder.
        RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";
        tv_date=findViewById(R.id.tv_date);
        spinner_expType=findViewById(R.id.spiner_exptype);
        spinner_expCategory=findViewById(R.id.spinner_expCategory);
        bt_process=findViewById(R.id.bt_process);

        // The "expSettings" preferences provide taxAuth, taxAuthname and GLAccount, which
        // AddToCart and processPaybill read.
        sharedPreferences=getSharedPreferences("expSettings",MODE_PRIVATE);
        GlCartListview = findViewById(R.id.list_GLCart);
        formatter = new DecimalFormat("#0.00");
        tv_Total=findViewById(R.id.tv_Total);

    }

    /**
     * Appends one line to the cart, carrying the tax-authority preferences as they are at the
     * moment of adding. It then builds a new adapter over the same list and sets it on the list
     * view, so the new line appears.
     */
    public void AddToCart(String accname,String acccode,Double glamount,Double taxamt){

        GLAccountModel glAccountObj = new GLAccountModel(accname, acccode, glamount, taxamt,sharedPreferences.getString("taxAuth",""),sharedPreferences.getString("taxAuthname",""));
        GLCartList.add(glAccountObj);

        GLCartAdapter glcartAdapterObj = new GLCartAdapter(PayBills.this, GLCartList);
        GlCartListview.setAdapter(glcartAdapterObj);
       }

    /**
     * Converts the cart into a "makepayment" request and writes it to a timestamped .paybill file
     * in the receipt folder. It then starts the background service and relaunches this screen with
     * an empty cart. If writing the file fails, it shows a toast and returns with the cart kept,
     * so the user can try again.
     */
    public void processPaybill(String Narrative){

        try{

            // File-name timestamp down to the second, in year-month-day-hour-minute-second order.
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            JSONObject main_Obj = new JSONObject();

            // The request has this shape: command, api and username at the top level, plus a
            // "param" array holding one object with the order lines and the payment fields.
            main_Obj.put("command","makepayment");
            main_Obj.put("api", api);
            main_Obj.put("username", userName);
            JSONArray jsonArray = new JSONArray();
            JSONObject paramObj=new JSONObject();
            JSONArray glarray = new JSONArray();
            // Each cart entry becomes one order line. A positive tax adds a second line booked to
            // the taxAuth code. For example, entries A at 100.0 with tax 8.0 and B at 50.0 with
            // tax 0.0 give three lines: A 100.0, then taxAuth 8.0, then B 50.0.
            for (GLAccountModel classObj : GLCartList) {

                JSONObject orderlineObj=new JSONObject();

                orderlineObj.put("GLCode", classObj.getAccCode());
                orderlineObj.put("GLAmount_A",classObj.GetGLAmount());
                orderlineObj.put("Tag","");
                glarray.put(orderlineObj);

                if (classObj.GetTaxAmount() > 0.0) {
                    JSONObject taxorderlineObj=new JSONObject();
                    taxorderlineObj.put("GLCode", sharedPreferences.getString("taxAuth",""));
                    taxorderlineObj.put("GLAmount_A",classObj.GetTaxAmount());
                    taxorderlineObj.put("Tag","");
                    glarray.put(taxorderlineObj);
                }
            }

            paramObj.put("orderlines",glarray);
            // The bank account and the tax authority come from the preferences, with an empty
            // string when a key is not set.
            paramObj.put("BankAccount",sharedPreferences.getString("GLAccount",""));
            // DatePaid is the text of tv_date, in MM-dd-yyyy form.
            paramObj.put("DatePaid",tv_date.getText().toString());
            paramObj.put("Narrative",Narrative);
            paramObj.put("Paymenttype",paymenttype);
            paramObj.put("Cheque","");
            paramObj.put("taxAuthority",sharedPreferences.getString("taxAuth",""));
            // getSelectedItemPosition returns -1 when the spinner has nothing selected, for
            // example while the server fetch has not filled it yet. An empty string is sent in
            // that case. Otherwise the position is used as an index into a fresh database list to
            // get the id, which relies on the list order matching the spinner.
            int profitcentre = spinner_profitcenter.getSelectedItemPosition();
            int costcentre = spinner_costcenter.getSelectedItemPosition();
            paramObj.put("ProfitCentre",profitcentre < 0 ? "" : new DBHelper(PayBills.this).ShowprofitCenter().get(profitcentre).GetPaymentTypeId());
            paramObj.put("CostCentre",costcentre < 0 ? "" : new DBHelper(PayBills.this).ShowcostCenter().get(costcentre).GetPaymentTypeId());


            jsonArray.put(paramObj);
            main_Obj.put("param",jsonArray);
            Log.d("paymentParm",main_Obj.toString());

            // When a terminal name is stored in the settings, it prefixes the file name. Otherwise
            // the fixed prefix "T1" is used.
            if ((!new DBHelper(PayBills.this).show_setting("name ='Terminal'" ).equals(""))) {
                try {
                    File myPath = new File(RECEIPT_FOLDRER_PATH);
                    String fnm = new DBHelper(PayBills.this).show_setting("name ='Terminal'" ) + df.format(date);
                    String fileNameWithExtension = fnm + ".paybill";
                    File file = new File(myPath, fileNameWithExtension);
                    // FileOutputStream creates the file, or overwrites it if it exists. An
                    // IOException is caught below, shows a toast and returns before the cart is
                    // cleared.
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(main_Obj.toString().getBytes());
                    fo.close();

                    try {
                        File receiptFolder = new File(RECEIPT_FOLDRER_PATH);
                        if (receiptFolder.exists()) {
                            // startService is called once for every .paybill file found in the
                            // folder. For a service that is already running, each call delivers
                            // another start request rather than a new instance.
                            File receiptFiles[] = receiptFolder.listFiles();
                            for (File fileListRunner : receiptFiles) {
                                if (fileListRunner.isFile() && fileListRunner.getName().endsWith(".paybill")) {
                                    Log.d("Service_start", "True");
                                    Intent i = new Intent(PayBills.this, POS_Service.class);
                                    i.putExtra("foo", "bar");
                                    i.putExtra("interval", 3);
                                    startService(i);
                                    Log.d("Service start in sales", "into backpress");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    Toast.makeText(PayBills.this, "Payment not saved, try again", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                try {
                    File myPath = new File(RECEIPT_FOLDRER_PATH);
                    // Fallback file name with the fixed "T1" prefix. After it, the write and
                    // service start follow the same steps as the branch above.
                    String fnm = "T1" + df.format(date);
                    String fileNameWithExtension = fnm + ".paybill";
                    File file = new File(myPath, fileNameWithExtension);
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(main_Obj.toString().getBytes());
                    fo.close();

                    try {
                        File receiptFolder = new File(RECEIPT_FOLDRER_PATH);
                        if (receiptFolder.exists()) {
                            File receiptFiles[] = receiptFolder.listFiles();
                            for (File fileListRunner : receiptFiles) {
                                // The same per-file service start as in the terminal branch.
                                if (fileListRunner.isFile() && fileListRunner.getName().endsWith(".paybill")) {
                                    Log.d("Service_start", "True");
                                    Intent i = new Intent(PayBills.this, POS_Service.class);
                                    i.putExtra("foo", "bar");
                                    i.putExtra("interval", 3);
                                    startService(i);
                                    Log.d("Service start in sales", "into backpress");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    Toast.makeText(PayBills.this, "Payment not saved, try again", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clears the cart and relaunches the same intent with the same extras. Finishing this
        // instance resets the fields, the spinners and the date.
        Toast.makeText(PayBills.this, "Successfully Processed", Toast.LENGTH_LONG).show();
        GLCartList.clear();
        Intent intent = getIntent();
        startActivity(intent);
        finish();

    }

    /**
     * Shows a message with an OK button. When the message is the logout text, OK stores "false"
     * under Isuserlogged, opens the splash screen and finishes this one. Any other message is just
     * dismissed.
     */
    private void showAlertDialog(final String msg) {

        final Simple_alert smd = new Simple_alert(PayBills.this, false, true);
        smd.btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (msg.equals("Do you want to Logout..!")) {
                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                        Intent toOther = new Intent(PayBills.this, Splash_Activity.class);
                        startActivity(toOther);
                        smd.dismiss();
                        finish();
                    }else {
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
     * Fetches the profit-centre list. doInBackground sends the command with api and username to
     * Constant.api_v2 through ServiceHandler. onPostExecute runs on the UI thread: it checks the
     * status, stores the data and refills the spinner. A null response is ignored.
     */
    public class ProfitcenterAsync extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... param) {

            HashMap<String, String> serviceParams = new HashMap<>();

            serviceParams.put("command", "getprofitcentrelist");
            serviceParams.put("api", api);
            serviceParams.put("username", userName);

            ServiceHandler serviceHandlerObj = new ServiceHandler();
            return serviceHandlerObj.makeServiceCall(Constant.api_v2,serviceParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null){
                try {

                    Log.d("getprofitcenter",result);
                    JSONObject resObj = new JSONObject(result);
                    // For this command, the status and message are nested under the "data" object.
                    JSONObject data=resObj.getJSONObject("data");
                    String status=data.getString("Status");
                    if(status.equals("Success")){
                        // The database is written before it is read back, so the spinner's order
                        // matches what processPaybill later looks up.
                        new DBHelper(PayBills.this).InsertProfitCenter(resObj.getJSONObject("data"));

                        ArrayList<String> profitcenter=new ArrayList<>();
                        ArrayList<PaybillsModel> profitCentterlist=new DBHelper(PayBills.this).ShowprofitCenter();
                        for (PaybillsModel classObj:profitCentterlist) {
                            profitcenter.add(classObj.GetPaymentTypeName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayBills.this, R.layout.spinner_item,profitcenter);
                        // This fills whichever payment dialog's spinner the field refers to when
                        // the response arrives.
                        spinner_profitcenter.setAdapter(adapter);

                        String message=data.getString("message");
                        Log.d("ProfitCenter",message);

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Fetches the cost-centre list in the same way as ProfitcenterAsync: it stores the "data"
     * object in the database and refills spinner_costcenter from it on the UI thread.
     */
    public class CostcenterAsync extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... param) {

            HashMap<String, String> serviceParams = new HashMap<>();

            serviceParams.put("command", "getcostcentrelist");
            serviceParams.put("api", api);
            serviceParams.put("username", userName);

            ServiceHandler serviceHandlerObj = new ServiceHandler();
            return serviceHandlerObj.makeServiceCall(Constant.api_v2,serviceParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null){
                try {

                    Log.d("costcenter",result);
                    JSONObject resObj = new JSONObject(result);
                    JSONObject data=resObj.getJSONObject("data");
                    String status=data.getString("Status");
                    if(status.equals("Success")){
                        // The database is stored first, so the spinner order and ShowcostCenter
                        // order agree for the position-to-id lookup in processPaybill.
                        new DBHelper(PayBills.this).InsertCostCenter(resObj.getJSONObject("data"));
                        Log.d("data",resObj.getJSONObject("data").toString());

                        ArrayList<String> cost_center=new ArrayList<>();
                        ArrayList<PaybillsModel> costCenterlist=new DBHelper(PayBills.this).ShowcostCenter();
                        for (PaybillsModel classObj:costCenterlist) {
                            cost_center.add(classObj.GetPaymentTypeName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayBills.this, R.layout.spinner_item,cost_center);
                        spinner_costcenter.setAdapter(adapter);

                        String message=data.getString("message");
                        Log.d("costcenter",message);

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Requests the payment-type list. On success it stores the data and refills
     * spinner_paymentmethod from ShowPaymentType, which replaces the fixed single-entry adapter.
     */
    public class PaymentMethodAsync extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... param) {

            HashMap<String, String> serviceParams = new HashMap<>();

            serviceParams.put("command", "paymenttypelist");
            serviceParams.put("api", api);
            serviceParams.put("username", userName);

            ServiceHandler serviceHandlerObj = new ServiceHandler();
            return serviceHandlerObj.makeServiceCall(Constant.api_v2,serviceParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null){
                try {
                    Log.d("LocationRes",result);
                    JSONObject resObj = new JSONObject(result);
                    // Unlike the two centre tasks, this response is read with Status and message
                    // at the top level, not inside "data".
                    String status=resObj.getString("Status");
                    if(status.equals("Success")){
                        new DBHelper(PayBills.this).InsertPaymentType(resObj.getJSONObject("data"));

                        ArrayList<String> payment_method=new ArrayList<>();
                        ArrayList<PaybillsModel> paymentTypeList=new DBHelper(PayBills.this).ShowPaymentType();
                        for (PaybillsModel classObj:paymentTypeList) {
                            payment_method.add(classObj.GetPaymentTypeName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayBills.this, R.layout.spinner_item,payment_method);
                        spinner_paymentmethod.setAdapter(adapter);

                        String message=resObj.getString("message");
                        Log.d("SupplierMsg",message);

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    }



}
