/*
 * Runs the app's home screen: onCreate reads the "username" and "api" extras from the launching
 * intent, asks Play services to check the device location settings and, once they pass, starts or
 * restarts a location service with those values. A broadcast receiver registered in onResume keeps
 * the shared Constant.network_status flag current, and adding a customer reads that flag. A
 * sliding drawer and dashboard cards open the sales, payment, sync, settings, diagnostics and
 * logout screens, passing the same extras along. The sales summary dialog loads today's totals
 * from a JSON file on external storage and can turn them into a fixed-width text receipt that is
 * handed to another screen for printing. Adding a customer opens a form, posts it to the server in
 * an AsyncTask and stores the returned customer code in the local database.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.LocationService;
import com.Welrolix.invoice_fuel.Utility.LocationUtil;
import com.Welrolix.invoice_fuel.Utility.NetworkChange_receiver;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.Welrolix.invoice_fuel.Utility.Sliding;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class home_activity extends Activity {
	/**
	 * userName and api come from the launching intent's "username" and "api" extras in onCreate,
	 * and the payment cards reload them from those extras before showing the expense-settings
	 * alert. They are passed on to the location service, sync, diagnostics, expense settings,
	 * order tracking and the customer download.
	 */
	String userName, api;
	private Dialog summary_dialog;
	/**
	 * Formats amounts with at least one integer digit, exactly two decimals and no grouping, so
	 * 1234.5 becomes "1234.50". The summary dialog uses it for every amount it shows.
	 */
	private NumberFormat formatter;
	private DBHelper dbHelper;
	private LinearLayout dash;
	private LinearLayout refund;
	private LinearLayout logout;
	private LinearLayout diagnostics;
	private LinearLayout emv_settings;
	private LinearLayout sycn_data;
	private LinearLayout sycn_custmer;
	private LinearLayout layout_sale_summary;
	private LinearLayout layout_sale_log;
	private LinearLayout layout_logout;
	private LinearLayout printer_setting;
	private LinearLayout layout_expenseSetting;
	private LinearLayout layout_changepin;
	Button InvoiceOnly, InvoicenPay, AddCustomer;
	/**
	 * Holds the add-customer form. Add_customer creates a new dialog each time the form opens, and
	 * Add_custmoer.onPostExecute dismisses whichever instance this field holds when the server
	 * reports success.
	 */
	Dialog add_customer;
	CardView crdInvoiceOnly, crdInvoicenPay, crdAddCustomer;
	/**
	 * Holds the network receiver that is currently registered. onResume replaces it each time and
	 * onDestroy unregisters it. Its callbacks write Constant.network_status, which Add_customer
	 * checks before it opens the form.
	 */
	NetworkChange_receiver netcheck;
	/**
	 * drawerShown mirrors the drawer's visibility: 0 is hidden, 1 is shown. Being static, it outlives this
	 * activity instance, and onCreate hides the drawer without resetting it.
	 */
	private static int drawerShown = 0;
	Sliding popup_drawer;
	/**
	 * Set by GetCustomerListbyMobile before each customer download.
	 */
	private ServiceHandler objService;
	Bundle bndl;
	/**
	 * Folder on external storage that holds the Summary.summary file read by the sale summary
	 * dialog; onCreate builds the path once.
	 */
	String RECEIPT_FOLDRER_PATH;
	/**
	 * Unregisters the network receiver. Any exception, such as the one Android raises for a
	 * receiver that is not registered, is swallowed so the rest of teardown still runs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(netcheck);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks before leaving. On yes it brings up the launcher home screen, finishes this activity
	 * and ends the whole process with System.exit(0), so any AsyncTask still running in the
	 * process is dropped. On no the dialog just closes. The Holo light dialog theme is used on API
	 * 11 and up.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		alertDialogBuilder
				.setTitle("Close Application ?")
				.setMessage("Are you sure you want to exit?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								finish();
								System.exit(0);
							}
						}).create().show();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listens for the app's own "NETCHECK" broadcast and the system CONNECTIVITY_CHANGE
		// broadcast. A new receiver is created and registered on every resume, in place of the
		// last one.
		IntentFilter mNetworkStateFilter = new IntentFilter("NETCHECK");

		mNetworkStateFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		if (netcheck != null)
			unregisterReceiver(netcheck);
		netcheck = new NetworkChange_receiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// NETCHECK broadcasts carry a "message" extra, and only "CONNECTED" counts as
				// online. The system connectivity broadcast has no such extra, so it is judged by
				// the state name of its "networkInfo" extra. Any state other than CONNECTED,
				// including CONNECTING, sets the flag to offline.
				Bundle extras = intent.getExtras();
				String strStatus = extras.getString("message");
				if (strStatus != null) {
					if (strStatus.equals("CONNECTED")) {
						Constant.network_status = true;

					} else {
						Constant.network_status = false;
					}
				} else {
					NetworkInfo ni = (NetworkInfo) extras.get("networkInfo");
					if (ni.getState().toString().equals("CONNECTED")) {
						Constant.network_status = true;
					} else {
						Constant.network_status = false;
					}
				}
				Log.i("STATUS END ", "");
			}
		};
		registerReceiver(netcheck, mNetworkStateFilter);
	}

	/**
	 * Expects "username" and "api" extras on the launching intent. They are read before
	 * setupLocationSetting runs because startLocationTracking passes both values to the location
	 * service.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_activity);
		InvoiceOnly = findViewById(R.id.bt_create_invoice);
		InvoicenPay = findViewById(R.id.bt_invoice_pay);
		AddCustomer = findViewById(R.id.bt_add_custmor);
		crdInvoiceOnly = findViewById(R.id.crd_create_invoice);
		crdInvoicenPay = findViewById(R.id.crd_invoice_pay);
		crdAddCustomer = findViewById(R.id.crd_add_custmor);
		CardView card_ordertracker = findViewById(R.id.crd_orderTracker);
		CardView card_proPayment = findViewById(R.id.crd_pro_payment);
		CardView card_payBill = findViewById(R.id.crd_paybill);

		formatter = new DecimalFormat("#0.00");
		dbHelper = new DBHelper(this);
		popup_drawer = findViewById(R.id.sliding_1);
		popup_drawer.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		userName = bundle.getString("username");
		api = bundle.getString("api");
		Log.d("LOCAPI", userName + "," + api);
		setupLocationSetting();
		// Receipts live under SalesPro_DATA/RECEIPT on external storage, and the summary dialog
		// looks for Summary.summary in this folder.
		RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";


		ImageView show_nevigation_drawer = findViewById(R.id.show_nevigation_drawer);
		show_nevigation_drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu action below sets drawerShown back to 0 when it hides the drawer, so the next
				// tap here opens it again.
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
		printer_setting = findViewById(R.id.layout_printer_Settings);
		refund = findViewById(R.id.layout_refund);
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
				// Relaunches this activity in a fresh task. NEW_TASK together with CLEAR_TASK
				// removes every activity in the current task, and the four extras are copied over
				// so the new instance gets the same login data. Nothing happens when the current
				// intent has no extras.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					Intent intent = new Intent(home_activity.this, home_activity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("api", bundle.getString("api"));
					intent.putExtra("username", bundle.getString("username"));
					intent.putExtra("useremail", bundle.getString("useremail"));
					intent.putExtra("companyemail", bundle.getString("companyemail"));
					startActivity(intent);
				}
			}
		});
		// Each settings entry launches its screen and then hides the drawer and resets
		// drawerShown, which keeps the toggle in step with what is on screen.
		emv_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(home_activity.this, Setting_Activity.class);
				startActivity(intent);
				drawerShown = 0;
				popup_drawer.setVisibility(View.GONE);
			}
		});
		printer_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(home_activity.this,
						Printer_Setting_Activity.class);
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
				// Confirms before syncing. Yes opens Sync_Activity with the "listitemsbylimit"
				// command and the stored api and username; no only dismisses. The drawer is hidden
				// as soon as the dialog appears, not after the user chooses.
				final Simple_alert smd = new Simple_alert(home_activity.this, true, false);
				smd.showDialog("Do you want to refresh data");

				smd.btnyes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(home_activity.this, Sync_Activity.class);
						intent.putExtra("api", api);
						intent.putExtra("comman", "listitemsbylimit");
						intent.putExtra("username", userName);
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
				drawerShown = 0;
				popup_drawer.setVisibility(View.GONE);
			}
		});

		sycn_custmer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the drawer first. showAlertDialog_1 then compares this exact text to
				// choose the branch that wires the customer-sync buttons, so the two strings must
				// stay identical.
				drawerShown = 0;
				popup_drawer.setVisibility(View.GONE);
				showAlertDialog_1("Do you want to sync custmer", "");
			}
		});
		layout_sale_summary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerShown = 0;
				popup_drawer.setVisibility(View.GONE);
				// Builds the header date from a short month name, the day and the year, each
				// separated by two spaces. Calendar.MONTH is zero-based, so it indexes month_name
				// directly.
				String month_name[] = { "Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" };
				Calendar c = Calendar.getInstance();
				String cur_date = month_name[c.get(Calendar.MONTH)] + "  "
						+ String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "  "
						+ String.valueOf(c.get(Calendar.YEAR));

				// Builds a fresh untitled dialog with a transparent window background on each
				// click. Its text views start with the layout's own values and are overwritten
				// below only for fields present in a summary entry for today.
				summary_dialog = new Dialog(home_activity.this);
				summary_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				summary_dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				summary_dialog.setContentView(R.layout.summary_display_aleart);
				final TextView cash_count = summary_dialog
						.findViewById(R.id.tv_cash_count);
				final TextView cash_amount = summary_dialog
						.findViewById(R.id.tv_cash_amt);
				final TextView card_amount = summary_dialog
						.findViewById(R.id.tv_card_amount);
				final TextView card_count = summary_dialog
						.findViewById(R.id.tv_card_count);
				final TextView gift_amount = summary_dialog
						.findViewById(R.id.tv_gift_amount);
				final TextView gift_count = summary_dialog
						.findViewById(R.id.tv_gift_count);
				final TextView total_count = summary_dialog
						.findViewById(R.id.tv_total_count);
				final TextView total_amount = summary_dialog
						.findViewById(R.id.tv_total_amount);
				final TextView date = summary_dialog
						.findViewById(R.id.tv_date);
				final TextView unpaid_count = summary_dialog
						.findViewById(R.id.tv_unpaid_count);
				final TextView unpaid_amount = summary_dialog
						.findViewById(R.id.tv_unpaid_amount);

				final TextView cheque_count = summary_dialog
						.findViewById(R.id.tv_cheque_count);
				final TextView cheque_amt = summary_dialog
						.findViewById(R.id.tv_cheque_amt);


				Button ok = summary_dialog
						.findViewById(R.id.dialog_summary_ok);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						summary_dialog.dismiss();
					}
				});

				Button print = summary_dialog
						.findViewById(R.id.dialog_summary_print);
				print.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getBaseContext(), "1", Toast.LENGTH_SHORT).show();
						String RECEIPT = "";
						String company_name = "";

						// Right-aligns "Sales Summary" (13 characters) in 23 columns, which gives
						// 10 leading spaces and centers it on the 34-character rule lines.
						String columnString = String.format("%" + String.valueOf(23) + "s\n", "Sales Summary");
						RECEIPT += columnString;

						// Centers the company name, read from the settings table, in 34 columns by
						// right-aligning it in len + spare/2 columns. A 10-character name gives
						// spare 24 and width 22, so 12 spaces come before it. A name longer than
						// 34 characters makes the width smaller than the name, and %s then prints
						// it with no padding and no cutting.
						int name_line_width = 34;
						int name_len = dbHelper.show_setting(
								"name ='Company_name'").length();
						int name_spare = name_line_width - name_len;
						int name_width = name_len + (name_spare / 2);
						company_name = String.format("%" + String.valueOf(name_width)
								+ "s\n", dbHelper
								.show_setting("name ='Company_name'"));
						RECEIPT += company_name;

						String month_name[] = { "Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" };
						Calendar c = Calendar.getInstance();
						String cur_date = month_name[c.get(Calendar.MONTH)] + "  "
								+ String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "  "
								+ String.valueOf(c.get(Calendar.YEAR));

						// Centers the quoted date the same way. If cur_date is 12 characters,
						// Date_Str is 20, spare is 14 and width is 27, so 7 spaces lead. A blank
						// line follows the date.
						String Date_Str = "Date :'" + cur_date + "'";
						int date_line_width = 34;
						int date_len = Date_Str.length();
						int date_spare = date_line_width
								- date_len;
						int date_width = date_len + (date_spare / 2);
						cur_date = String.format("%" + String.valueOf(date_width)
								+ "s\n", "Date :'" + cur_date + "'");
						RECEIPT += cur_date + "\n";

						RECEIPT += String
								.format("----------------------------------\n");

						String totalStr = "Total";
						RECEIPT += totalStr + "\n";
						String dash = "-----";
						RECEIPT += dash + "\n";

						// Each row takes its label, count and amount from the dialog's text views.
						// The receipt therefore prints exactly what the dialog shows, including
						// the layout's default text when no entry for today was loaded.
						String cash_sales = "Cash Sales ";
						String cash_ct = cash_count.getText().toString();
						String cash_amt = cash_amount.getText().toString();

						String cheque_sales = "Cheque/Check Sales ";
						String cheque_ct = cheque_count.getText().toString();
						String cheque_a = cheque_amt.getText().toString();

						String card_sales = "Card Sales ";
						String card_ct = card_count.getText().toString();
						String card_amt = card_amount.getText().toString();

						String Unpaidstr = "Invoice only ";
						String unpaidcount = unpaid_count.getText().toString();
						String unpaidamt = unpaid_amount.getText().toString();


						String gift_card_sales = "Giftcard Sales ";
						String gift_ct = gift_count.getText().toString();
						String gift_amt= gift_amount.getText().toString();

						// Each row is 19 columns of left-aligned label, 9 of right-aligned count
						// and 12 of right-aligned amount, 40 in all. Example: "Cash Sales " gets 8
						// trailing spaces, a count of "3" gets 8 leading spaces and "12.50" gets
						// 7. An empty count or amount adds nothing, so the later columns shift
						// left.
						RECEIPT += str_pad(cash_sales, 19, " ", "STR_PAD_RIGHT");
						RECEIPT += str_pad(cash_ct, 9, " ", "STR_PAD_LEFT");
						RECEIPT += str_pad(cash_amt, 12, " ", "STR_PAD_LEFT");
						RECEIPT += "\n";
						RECEIPT += str_pad(cheque_sales, 19, " ","STR_PAD_RIGHT");
						RECEIPT += str_pad(cheque_ct, 9, " ", "STR_PAD_LEFT");
						RECEIPT += str_pad(cheque_a, 12, " ", "STR_PAD_LEFT");
						RECEIPT += "\n";
						RECEIPT += str_pad(card_sales, 19, " ", "STR_PAD_RIGHT");
						RECEIPT += str_pad(card_ct, 9, " ","STR_PAD_LEFT");
						RECEIPT += str_pad(card_amt, 12, " ","STR_PAD_LEFT");
						RECEIPT += "\n";
						RECEIPT += str_pad(Unpaidstr, 19, " ", "STR_PAD_RIGHT");
						RECEIPT += str_pad(unpaidcount, 9, " ", "STR_PAD_LEFT");
						RECEIPT += str_pad(unpaidamt, 12, " ","STR_PAD_LEFT");
						RECEIPT += "\n";
						RECEIPT += str_pad(gift_card_sales, 19, " ", "STR_PAD_RIGHT");
						RECEIPT += str_pad(gift_ct, 9, " ", "STR_PAD_LEFT");
						RECEIPT += str_pad(gift_amt, 12, " ", "STR_PAD_LEFT");
						RECEIPT += "\n";

						RECEIPT += String
								.format("----------------------------------\n");
						// The grand-total row uses the same 19/9/12 layout. Its values come from
						// the total views, which hold the sums computed when the file was loaded.
						String Total_str = "Total Sales";
						RECEIPT += "\n";
String tot_cnt=total_count.getText().toString();
String tot_amnt=total_amount.getText().toString();
						RECEIPT += str_pad(Total_str, 19, " ", "STR_PAD_RIGHT");
						RECEIPT += str_pad(tot_cnt, 9, " ", "STR_PAD_LEFT");
						RECEIPT += str_pad(tot_amnt, 12, " ", "STR_PAD_LEFT");
						RECEIPT += "\n";
						RECEIPT += String
								.format("----------------------------------\n");
						RECEIPT += "\n";

						RECEIPT += "\n";
						RECEIPT += "\n";
						RECEIPT += "\n";

						Log.i("summary_print", RECEIPT);
						// Hands the finished text to MainActivity with action "summary_print".
						// onActivityResult has no case for request code 1000, so whatever result
						// comes back is ignored here.
						Intent intent= new Intent(home_activity.this,MainActivity.class);
						intent.putExtra("action", "summary_print");
						intent.putExtra("summary_data",RECEIPT);
						startActivityForResult(intent, 1000);
					}


				});

				// Only the first line of Summary.summary is read. That line must hold the whole
				// JSON object, with a "summary" array of entries.
				File folder = new File(RECEIPT_FOLDRER_PATH);
				File file = new File(folder, "Summary.summary");
 				date.setText(cur_date);
				try {

					if (file.exists()) {
						File[] listfile = folder.listFiles();
						for (int i = 0; i < listfile.length; i++) {
							if (listfile[i].isFile()) {
								if (listfile[i].getName().equals("Summary.summary")) {
									BufferedReader brTest = new BufferedReader(new FileReader(listfile[i]));
									String data = brTest.readLine();
									brTest.close();

									JSONObject jsonObject = new JSONObject(data);

									JSONArray jsonArray = jsonObject.getJSONArray("summary");

									for (int j = 0; j < jsonArray.length(); j++) {

										JSONObject object = jsonArray.getJSONObject(j);
										try {
											// An entry whose "date" is not today ends the scan.
											// Both dates go through the same yyyyMMdd format, so
											// today is cut to midnight and the two Date values are
											// equal only on the same calendar day. Entries after a
											// non-matching one are never read. An entry without
											// "date" is applied with no date check, and when
											// several entries match, later ones overwrite earlier
											// values.
											if (object.has("date")) {
												DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
												String today = dateFormat.format(new Date());
												Date today_date = dateFormat.parse(today);
												Date trans_date = dateFormat.parse(object.getString("date"));
												if (today_date.compareTo(trans_date) != 0)
													break;
											}
											if (object.has("Counter")) {
												int counter = object.getInt("Counter");
											}
											if (object.has("Gift_amount")) {
												gift_amount.setText(formatter.format((object.getDouble("Gift_amount"))));
											}
											if (object.has("gift_count")) {
												gift_count.setText(object.getString("gift_count"));
											}
											if(object.has("card_count")){
												card_count.setText(object.getString("card_count"));
											}
											if(object.has("cash_count")){
												cash_count.setText(object.getString("cash_count"));
											}
											if (object.has("Cash_amount")) {
												cash_amount.setText(formatter.format(object.getDouble("Cash_amount")));
											}
											if (object.has("Card_amount")) {
												card_amount.setText(formatter.format(object.getDouble("Card_amount")));
											}
											if (object.has("unpaid_count")) {
												unpaid_count.setText(object.getString("unpaid_count"));
											} if (object.has("Unpaid_amount")) {
												unpaid_amount.setText(formatter.format(object.getDouble("Unpaid_amount")));
											} if (object.has("cheque_count")) {
												cheque_count.setText(object.getString("cheque_count"));
											}
											if (object.has("cheque_amount")) {
												cheque_amt.setText(formatter.format(object.getDouble("cheque_amount")));
											}
											// The totals need all five amounts and all five
											// counts. getDouble or getInt throws JSONException if
											// a key is missing or not numeric; the outer catch
											// handles it, the totals keep their layout values and
											// the remaining entries are skipped. Example: 10.00
											// card + 5.50 cash + 0 gift + 2.25 unpaid + 0 cheque
											// shows "17.75".
											String total_amont = formatter.format((object.getDouble("Card_amount") + object.getDouble("Cash_amount") + object.getDouble("Gift_amount") + object.getDouble("Unpaid_amount")+ object.getDouble("cheque_amount")));
											int total_counts = object.getInt("card_count") + object.getInt("cash_count") + object.getInt("gift_count") + object.getInt("unpaid_count") + object.getInt("cheque_count");
											total_amount.setText(total_amont);
											total_count.setText(String.valueOf(total_counts));
										} catch (ParseException e) {
											e.printStackTrace();
											break;
										}
									}
									break;

								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is shown even when the file is missing or unreadable, because IO and
				// JSON failures are only logged.
				summary_dialog.show();
			}
		});

		// This entry and the expense, PIN, logout and diagnostics entries below leave the drawer
		// open and drawerShown unchanged.
		layout_sale_log.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(home_activity.this,
						Logview_activity.class);
				startActivity(intent);
			}
		});


		layout_expenseSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(home_activity.this,
						ExpensensSettingsActivity.class);
				intent.putExtra("api", api);
				intent.putExtra("username", userName);
				startActivity(intent);
			}
		});

		layout_changepin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(home_activity.this,
						PinSettingsActivity.class);
				startActivity(intent);
			}
		});

		layout_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the "isuserlogged" preference to false before the confirmation appears.
				// showAlertDialog then compares its message to this exact text to decide whether
				// OK logs out, so the two strings must match.
				PrefUtils.setString(getApplicationContext(), "isuserlogged", "false");
				showAlertDialog("Do you want to Logout..!");
			}
		});

		diagnostics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(home_activity.this,
						Diagnostics.class);
				intent.putExtra("api", api);
				intent.putExtra("comman", "listitemsbylimit");
				intent.putExtra("username", userName);
				startActivity(intent);
			}
		});

		card_proPayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					// An empty "Currency" value in the expSettings preferences means no default
					// expense settings exist. In that case the flag-1 alert sends the user to
					// ExpensensSettingsActivity instead of ProductPayment.
					SharedPreferences prefs = getSharedPreferences(
							"expSettings", MODE_PRIVATE);
					String currencysymbol = prefs.getString("Currency", "");

					if (currencysymbol.equals("")) {
						userName = bundle.getString("username");
						api = bundle.getString("api");
						showAlertDialog(
								"Default Expense settings not found,Click OK to continue to expense settings",
								1);
					} else {
						Intent intent = new Intent(home_activity.this,
								ProductPayment.class);
						intent.putExtra("username", bundle.getString("username"));
						intent.putExtra("api", bundle.getString("api"));
						intent.putExtra("useremail", bundle.getString("useremail"));
						intent.putExtra("companyemail", bundle.getString("companyemail"));
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(home_activity.this,
								ProductPayment.class);
					intent.putExtra("username", bundle.getString("username"));
					intent.putExtra("api", bundle.getString("api"));
					startActivity(intent);
				}

			}
		});

		card_payBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the same Currency check as the product-payment card, but opens PayBills
				// when settings exist.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					SharedPreferences prefs = getSharedPreferences(
							"expSettings", MODE_PRIVATE);
					String currencysymbol = prefs.getString("Currency", "");

					if (currencysymbol.equals("")) {
						userName = bundle.getString("username");
						api = bundle.getString("api");
						showAlertDialog(
								"Default Expense settings not found,Click OK to continue to expense settings",
         						1);
					} else {
						Intent intent = new Intent(home_activity.this,
								PayBills.class);
						intent.putExtra("username", bundle.getString("username"));
						intent.putExtra("api", bundle.getString("api"));
						intent.putExtra("useremail", bundle.getString("useremail"));
						intent.putExtra("companyemail", bundle.getString("companyemail"));
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(home_activity.this,
							PayBills.class);
					intent.putExtra("username", bundle.getString("username"));
					intent.putExtra("api", bundle.getString("api"));
					startActivity(intent);
				}


			}
		});

		card_ordertracker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					Intent intent = new Intent(home_activity.this,
							OrderTracking.class);
					intent.putExtra("api", api);
					intent.putExtra("username", userName);
					startActivity(intent);
			}
		});



		if (getIntent().getExtras() != null) {
			bndl = getIntent().getExtras();
		}
		crdInvoiceOnly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both invoice cards open Sales_Activity with the same extras and differ only in
				// the "action" value, INVOICE_ONLY or INVOICE_AND_PAY. Nothing opens when the
				// intent has no extras.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					Intent intent = new Intent(home_activity.this,
							Sales_Activity.class);
					intent.putExtra("action", "INVOICE_ONLY");
					intent.putExtra("api", bundle.getString("api"));
					intent.putExtra("username", bundle.getString("username"));
					intent.putExtra("useremail", bundle.getString("useremail"));
					intent.putExtra("companyemail", bundle.getString("companyemail"));
					intent.putExtra("comman", "listitemsbylimit");
					startActivity(intent);
				}
			}
		});


		crdInvoicenPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					Intent intent = new Intent(home_activity.this,
							Sales_Activity.class);
					intent.putExtra("action", "INVOICE_AND_PAY");
					intent.putExtra("api", bundle.getString("api"));
					intent.putExtra("username", bundle.getString("username"));
					intent.putExtra("useremail", bundle.getString("useremail"));
					intent.putExtra("companyemail", bundle.getString("companyemail"));

					intent.putExtra("comman", "listitemsbylimit");
					startActivity(intent);
					// Finishing here removes this home screen from the back stack once the
					// invoice-and-pay screen opens; the invoice-only card leaves it in place.
					finish();
				}

			}
		});

		crdAddCustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					// Takes api and username from the intent extras rather than from the fields,
					// which the payment cards may have reloaded.
					Add_customer(bundle.getString("api"), bundle.getString("username"));
				}
			}
		});

	}


	/*Location traking*/
	private void startLocationTracking(){
		// If LocationService is not running, it is simply started. If it is running, it is
		// stopped, the calling thread (the main thread here) sleeps for one second, and the
		// service is started again, so it restarts with the current api and username extras.
		if(!LocationUtil.isServiceRunning(this,LocationService.class)) {
			Intent intent = new Intent(this, LocationService.class);
			intent.putExtra("api", api);
			intent.putExtra("username", userName);
			startService(intent);
		}
		else
		{
			Intent intent = new Intent(this, LocationService.class);
			stopService(intent);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent i = new Intent(this, LocationService.class);
			i.putExtra("api", api);
			i.putExtra("username", userName);
			startService(i);
		}
	}
	/*Location traking*/

	private void setupLocationSetting(){


		// Requests high-accuracy updates every 10 s, no faster than every 5 s, and only after 5 m
		// of movement. Play services is then asked whether the device settings can meet that
		// request.
		LocationRequest locationRequest= LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(5);

		LocationSettingsRequest.Builder builder=new LocationSettingsRequest.Builder();
		builder.addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);
		LocationSettingsRequest locationSettingsRequest=builder.build();

		SettingsClient settingsClient= LocationServices.getSettingsClient(this);
		Task<LocationSettingsResponse> task= settingsClient.checkLocationSettings(locationSettingsRequest);


		// When the settings already satisfy the request, tracking starts at once.
		task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				startLocationTracking();
			}
		});

		task.addOnCompleteListener(this, new OnCompleteListener<LocationSettingsResponse>() {
			@Override
			public void onComplete(Task<LocationSettingsResponse> task) {

			}
		});

		task.addOnFailureListener(this, new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// When the user can fix the settings, Play services shows its dialog and the
				// outcome comes back to onActivityResult with request code 1205. Any other failure
				// is ignored, and tracking does not start.
				if(e instanceof ResolvableApiException)
				{
					try {
						ResolvableApiException resolvableApiException=(ResolvableApiException) e;
						resolvableApiException.startResolutionForResult(home_activity.this,1205);
					} catch (IntentSender.SendIntentException ex) {
						Toast.makeText(home_activity.this, "TESTSETSETSETSETSE" +ex.toString(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		Log.d("LOCCHECK","locationsetup");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*Location setting */
		if(requestCode==1205)
		{
			startLocationTracking();
		}
	}
	/*Location setting end*/


	private String str_pad(String content, int length, String spaser,
						   String padType) {

		// Pads content to length with spaser on the side named by padType. "STR_PAD_RIGHT" pads
		// after, "STR_PAD_LEFT" pads before, and any other value splits the padding around the
		// content. Content at or over length comes back unchanged, not cut. Empty content returns
		// "" with no padding at all, so an empty field adds no width to its row. Example: "Cash
		// Sales " is 11 characters, so width 19 appends 8 spaces.
		String data = "";
		if (content.equals("")) {
		} else {
			int dif = length - content.length();
			if (dif <= 0) {
				data = content;
			} else if (padType.equals("STR_PAD_RIGHT")) {
				data = content + _fill_string(spaser, dif);
			} else if (padType.equals("STR_PAD_LEFT")) {
				data = _fill_string(spaser, dif) + content;
			} else {
				int half = (int) Math.ceil(dif / 2);
				data = _fill_string(spaser, half) + content
						+ _fill_string(spaser, dif - half);
			}
		}
		return data;
	}

	// loop to fill your string
	private String _fill_string(String input_r, int pad_length) {
		// Repeats input_r until pad_length characters are built, cutting the last copy short; for
		// example, "ab" with 5 gives "ababa". The loop runs while pad_length is zero or more, so
		// for " " with 8 it appends eight spaces and then an empty substring at 0. A pad_length
		// shorter than input_r returns just its prefix, and 0 returns an empty string.
		String pad_string_r = "";
		if (pad_length >= input_r.length()) {
			boolean flag = true;
			while (pad_length >= 0) {
				if (pad_length >= input_r.length()) {
					if (flag) {
						pad_string_r = input_r;
					} else {
						pad_string_r += input_r;
					}
				} else {
					if (flag) {
						pad_string_r = input_r.substring(0, pad_length);
					} else {
						pad_string_r += input_r.substring(0, pad_length);
					}
				}
				pad_length -= input_r.length();
				flag = false;
			}

		} else {
			pad_string_r = input_r.substring(0, pad_length);
		}
		return pad_string_r;
	}

	/**
	 * Checks only the first provider the device has, in the order GPS, network, passive, and shows
	 * the enable prompt if that provider is switched off. A device with none of the three gets no
	 * prompt.
	 */
	public void gpsStatusCheck() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (hasGPSDevice(this)) {
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				buildAlertMessageNoGps();

			}
		} else if (hasNetworkLocationProvider(this)) {
			if (!locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

				buildAlertMessageNoGps();

			}
		} else if (hasPassiveLocationProvider(this)) {
			if (!locationManager
					.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {

				buildAlertMessageNoGps();
			}
		}

	}
	/**
	 * This method and the two below differ only in the provider name they look for. Each returns
	 * false when the location manager or its provider list is unavailable, and getAllProviders
	 * lists providers present on the device whether or not they are enabled.
	 */
	private boolean hasGPSDevice(Context context) {
		final LocationManager mgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (mgr == null)
			return false;
		final List<String> providers = mgr.getAllProviders();
		if (providers == null)
			return false;
		return providers.contains(LocationManager.GPS_PROVIDER);
	}

	private boolean hasNetworkLocationProvider(Context context) {
		final LocationManager mgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (mgr == null)
			return false;
		final List<String> providers = mgr.getAllProviders();
		if (providers == null)
			return false;
		return providers.contains(LocationManager.NETWORK_PROVIDER);
	}

	private boolean hasPassiveLocationProvider(Context context) {
		final LocationManager mgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (mgr == null)
			return false;
		final List<String> providers = mgr.getAllProviders();
		if (providers == null)
			return false;
		return providers.contains(LocationManager.PASSIVE_PROVIDER);
	}

	/**
	 * The prompt cannot be dismissed with back or an outside tap, and its only button is Yes,
	 * which opens the system location settings and closes the dialog.
	 */
	private void buildAlertMessageNoGps() {


		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog));
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								Intent i = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(i);

							}
						});

		builder.create().show();

	}

	/**
	 * Methode for Add_customer
	 */
	private void Add_customer(final String api, final String uername) {

		// The form opens only when the receiver last reported a connection or
		// Constant.network_status_first is set; otherwise a toast says that adding a customer
		// needs internet.
		if (Constant.network_status==true ||Constant.network_status_first==true) {
			final EditText street2;

            add_customer = new Dialog(this);
			add_customer.requestWindowFeature(Window.FEATURE_NO_TITLE);
			add_customer.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			add_customer.setContentView(R.layout.add_customer);
			TextView title = add_customer.findViewById(R.id.dgtitle);
			title.setText("Add Customer");

			final EditText cust_name = add_customer.findViewById(R.id.et_custname);
			final EditText cust_email = add_customer.findViewById(R.id.et_custemail);
			final EditText cust_phone = add_customer.findViewById(R.id.et_cust_phone);
			final EditText street1 = add_customer.findViewById(R.id.et_Street1);

			street2 = add_customer.findViewById(R.id.et_Street2);
			final EditText cityname = add_customer.findViewById(R.id.et_CityName);

			final EditText statename = add_customer.findViewById(R.id.et_Statename);
			final EditText zipcode = add_customer.findViewById(R.id.et_ZipCode);

			final Spinner CountryName = add_customer.findViewById(R.id.et_CountryName);
			// The country spinner lists whatever DBHelper.GetCountries returns, and position 0 is
			// the entry the form resets to after each save.
			String[] countries = new DBHelper(this).GetCountries();
			ArrayAdapter<String> country_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, countries);
			CountryName.setAdapter(country_adapter);
			country_adapter.notifyDataSetChanged();

			Button save = add_customer.findViewById(R.id.bt_addcust_save);

			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty name and a form with neither email nor phone each show their own
					// alert, so both alerts can appear at once. The second check only ever sets
					// invalid to true, so a missing contact blocks saving even when a name is
					// given.
					boolean invalid = false;
					if (cust_name.getText().toString().equals("")) {
						showAlertDialog("Please Enter Customer Name", 0);
						invalid = true;
					} else {
						invalid = false;
					}

					if (cust_email.getText().toString().equals("")
							&& cust_phone.getText().toString().equals("")) {
						showAlertDialog(
								"Please Enter Customer either Email id or Phone number",
								0);
						invalid = true;
					}

					if (invalid == false) {
						String name = cust_name.getText().toString();
						String email = cust_email.getText().toString();
						String phone = cust_phone.getText().toString();

						String Street1 = street1.getText().toString();

						String Street2 = street2.getText().toString();
						String Cityname = cityname.getText().toString();
						String Statename = statename.getText().toString();

						String zipCode = zipcode.getText().toString();

						String countryname = CountryName.getSelectedItem().toString();

						// Add_custmoer sends the request. The fields are cleared at once, before
						// the server answers, so the form is empty even if the save then fails.
						new Add_custmoer(name, email, phone, Street1, Street2, Statename, Cityname, zipCode,countryname, api, uername).execute();
						cust_name.setText("");
						cust_email.setText("");
						cust_phone.setText("");

						street1.setText("");
						street2.setText("");
						statename.setText("");
						cityname.setText("");
						zipcode.setText("");
						CountryName.setSelection(0);
					}
				}
			});
			add_customer.show();
		}else {
			Toast.makeText(this, "Add Customer need active internet connection. Please check your Internet Connection and then try !", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * OK-only alert. The logout branch runs only when the message equals the exact logout text: it
	 * sets "Isuserlogged" to false, opens Splash_Activity and finishes this activity. Any other
	 * message just closes the alert.
	 */
	@SuppressWarnings("deprecation")
	private void showAlertDialog(final String msg) {
		final Simple_alert smd = new Simple_alert(this, false, true);
		smd.btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (msg.equals("Do you want to Logout..!")){
						PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
						startActivity(new Intent(home_activity.this,Splash_Activity.class));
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
	 * OK-only alert. With flag 1, OK opens ExpensensSettingsActivity with the stored username and
	 * api and key "productpayment" before closing; any other flag only closes the alert. Callers
	 * pass 1 for missing expense settings and for a failed customer download, and 0 for form
	 * messages and add-customer results.
	 */
	private void showAlertDialog(final String s, final int flag) {
		final Simple_alert smd = new Simple_alert(this, false, true);
		smd.btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(flag==1) {
						Intent intent = new Intent(home_activity.this,ExpensensSettingsActivity.class);
						intent.putExtra("username", userName);
						intent.putExtra("api", api);
						intent.putExtra("key", "productpayment");
						startActivity(intent);
						smd.dismiss();
					}else {
						smd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		smd.showDialog(s);
	}
	/**
	 * Yes/no version of the logout prompt: yes behaves like the logout branch of showAlertDialog,
	 * and no only dismisses.
	 */
	@SuppressWarnings("deprecation")
	private void showlogoutAlertDialog(final String msg) {
		final Simple_alert smd = new Simple_alert(this, true, false);
		smd.btnyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (msg.equals("Do you want to Logout..!")){
						PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
						startActivity(new Intent(home_activity.this,Splash_Activity.class));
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
		smd.showDialog(msg);
	}

	@SuppressWarnings("deprecation")
	private void showAlertDialog_1(final String s,final String s1) {

		// Picks a branch by exact message text. Only the customer-sync text wires the buttons: yes
		// closes the dialog, deletes every row with Delete_All("cust") and then downloads the list
		// again, so local customers stay empty if that download fails. No only closes the dialog.
		if (s.equals("Do You Want to Make Invoice") || s.equals("Do you want to refresh data")) {
			final Simple_alert smd = new Simple_alert(this, true, false);
			smd.showDialog(s);
		} else if (s.equals("Do you want to sync custmer")) {
			final Simple_alert smd = new Simple_alert(this, true, false);
			smd.showDialog(s);
			smd.btnyes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						smd.dismiss();
						dbHelper.Delete_All("cust");
						new GetCustomerListbyMobile("").execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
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

		} else if (s.equals("Please check printer..!!")) {
		}

	}

	// Getcustmor

	private class GetCustomerListbyMobile extends AsyncTask<String, String, String> {

		/**
		 * Downloads customers with the getDebtorsListbyMobile command for the given phone; the
		 * customer sync passes an empty phone. Any exception during the call produces an empty
		 * result.
		 */
		ProgressDialog progressDialog;
		String phone = "";

		private GetCustomerListbyMobile(final String phone) {
			this.phone = phone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(home_activity.this);
			progressDialog.setMessage("Loading... ");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... strings) {
			String result = "";
			try {
				objService = new ServiceHandler();
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("api",api);
				nameValuePairs.put("command", "getDebtorsListbyMobile");
				nameValuePairs.put("phone", phone);
				Log.d("cust_demo", nameValuePairs.toString());
				result = objService.makeServiceCall(Constant.api_v2, nameValuePairs);

			} catch (Exception e) {
				String message = e.getMessage();
				result = "";
			}
			return result;
		}
		@Override
		protected void onPostExecute(String s) {
			// A non-empty response is passed whole to dbHelper.insert_Customer_db, which parses
			// and stores it. An empty response shows the flag-1 alert, whose OK opens expense
			// settings.
			if (!s.equals("")) {
				Log.d("custresult", s);
				dbHelper.insert_Customer_db(s);
				progressDialog.dismiss();
			} else {
				showAlertDialog("Something Went Wrong,try again later", 1);
			}
		}
	}
	// Notes getPaymentType below
	public class PaymentType extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			HashMap<String,String> nameValuePairs=new HashMap<String,String>();
			nameValuePairs.put("command","paymenttypelist");
			nameValuePairs.put("api","");
			nameValuePairs.put("username","");
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(s!=null){
				try {
					JSONObject jsonObject=new JSONObject(s);
					String statusMessage=jsonObject.getString("Status");
					if(statusMessage.equals("Success")){
						JSONObject getData=jsonObject.getJSONObject("data");
						JSONArray getPayment=getData.getJSONArray("paymenttypelist");
						for (int i=0;i<getPayment.length();i++){
							JSONObject getPaymentObject = getPayment.getJSONObject(i);
							String code = getPaymentObject.getString("paymenttypeID");
							String name=getPaymentObject.getString("paymenttypeName");
						}
						String success=jsonObject.getString("message");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// Notes getBankAccount
	public class GetBankAccount extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			HashMap<String,String> nameValuePairs=new HashMap<String,String>();
			nameValuePairs.put("command","bankaccountlist");
			nameValuePairs.put("api","");
			nameValuePairs.put("username","");
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(s!=null){
				try {
					JSONObject jsonObject=new JSONObject(s);
					String statusMessage=jsonObject.getString("Status");
					if(statusMessage.equals("Success")){
						JSONObject getData=jsonObject.getJSONObject("data");
						JSONArray bankAccountList=getData.getJSONArray("bankaccountlist");
						for (int i=0;i<bankAccountList.length();i++){
							JSONObject bankAccount = bankAccountList.getJSONObject(i);
							String code= bankAccount.getString("bankaccountCode");
							String name=bankAccount.getString("bankaccountName");
							String number=bankAccount.getString("bankaccountNumber");
						}
						String success=jsonObject.getString("message");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// Add costumer start

	/**
	 * The Class Add_custmoer sends a new customer to the server and stores it locally
	 * <p>
	 * - Customer Name - Customer Email - Customer Phone
	 */
	public class Add_custmoer extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		final String name;
		String email;
		String phone, Street1, Street2, Statename, Cityname, zipcode,countryname,api,username;

		public Add_custmoer(final String name, String email, String phone,
							String street1, String street2, String statename,
							String cityname, String zipcode, String countryname , String api, String username) {
			this.name = name;
			this.email = email;
			this.phone = phone;
			Street1 = street1;
			this.Street2 = street2;
			Statename = statename;
			Cityname = cityname;
			this.zipcode = zipcode;
			this.countryname =countryname;
			this.api=api;
			this.username=username;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(home_activity.this);
			progressDialog.setMessage("Loading... ");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";

			try {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("api", api);
				nameValuePairs.put("command", "addcustomer");
				nameValuePairs.put("customerName", name);
				// A blank email or phone is sent as "na". The fields are changed in place, so
				// onPostExecute also stores "na" in the local row. The form ensures at least one
				// of the two is not blank.
				if (email.equals("")) {
					email = "na";
				}
				nameValuePairs.put("customerEmail", email);
				if (phone.equals("")) {
					phone = "na";
				}
				nameValuePairs.put("customerPhone", phone);
				nameValuePairs.put("customerStreet1", Street1);
				nameValuePairs.put("customerStreet2", Street2);
				Log.d("add_cust_demo", nameValuePairs.toString());

				nameValuePairs.put("customerCity", Cityname);
				nameValuePairs.put("customerState", Statename);
				nameValuePairs.put("customerZipcode", zipcode);
				nameValuePairs.put("customerCountry", countryname);
				nameValuePairs.put("user", username);
				ServiceHandler handler = new ServiceHandler();
				Log.d("add_cust_demo", nameValuePairs.toString());
				// Any exception leaves result as "", which onPostExecute reports as a failure.
				result = handler.makeServiceCall(Constant.api_v2, nameValuePairs);

			} catch (Exception e) {
				String message = e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equals("")) {
				try {
					// The progress dialog is dismissed before parsing, so it closes on every path.
					// The response must have a top-level "data" object with "Status" and
					// "message", plus a nested "data" holding customerCode and customerName. Only
					// "Success" closes the form and inserts the customer locally with the email
					// and phone that were sent. Any other status ends with no message, and a parse
					// error is only logged.
					progressDialog.dismiss();
					JSONObject json_response = new JSONObject(result);
					JSONObject json_data = json_response
							.getJSONObject("data");
					if (json_data.getString("Status").equals("Success")) {
						add_customer.dismiss();
						DBHelper dbHelper= new DBHelper(home_activity.this);
						ContentValues values1 = new ContentValues();
						values1.put("cust_code", json_data.getJSONObject("data").getString("customerCode"));
						values1.put("cust_Name", json_data.getJSONObject("data").getString("customerName"));
						values1.put("cust_Email",email);
						values1.put("cust_phone",phone);
						dbHelper.insertCustomer(values1);
						showAlertDialog(json_data.getString("message"), 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				progressDialog.dismiss();
				showAlertDialog("Something Went Wrong,try again later", 0);
			}
		}
	}
	// Add custimor end

}
