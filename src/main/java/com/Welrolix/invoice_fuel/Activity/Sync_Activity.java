/*
 * Runs a chained download of server data into the local database after login, updating the sync
 * screen as each step finishes. onCreate takes api, username and emails from the launching intent
 * and, if a network flag is set, starts ProductMenuItemsAsync; each task's onPostExecute then
 * starts the next: customers (when two or fewer are stored), countries, PayPal details, purchase
 * products, suppliers, locations, GL account groups, tax authorities, tax provinces and
 * currencies. All steps share the activity's credential fields, one ProgressDialog and
 * Synchandler, which DBHelper inserts use to report progress. The last step records sync state in
 * preferences and relabels the button as Continue, leading to the home screen or PIN setup; before
 * that the button logs out and opens the login screen.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.NetworkChange_receiver;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync_Activity extends Activity {
	private static SharedPreferences sharedpreferences;
	TextView SyncSales, SyncSettings, SyncExpenses;
	NetworkChange_receiver netcheck;
	DBHelper dbHelper;
	ImageView ImgSyncSales, ImgSyncSettings, ImgSyncExpenses;
	/**
	 * Filled from intent extras in onCreate and read by every task and by the intents the button
	 * and PIN prompt start; command is read from the extra key "comman".
	 */
	String api, command, username, useremail, companyemail;
	private BroadcastReceiver mNetworkReceiver;
	ProgressDialog progressDialog;
	Button btn_tryagain;
	/**
	 * Created during field initialization, so it is bound to the looper of the thread building the
	 * activity, the main thread; DBHelper calls receive it so progress can reach the dialog from
	 * background work. A message with an empty data bundle is ignored, and a missing MAX or
	 * CURRENT key reads as 0.
	 */
	final Handler Synchandler = new Handler() {// handler for updating progress
		// bar
		public void handleMessage(Message message) {
			if (!message.getData().isEmpty()) {
				Bundle bundle = message.getData();
				int max = bundle.getInt("MAX");
				int current = bundle.getInt("CURRENT");
				// The max is set before the progress so the new value is measured against the new
				// bound; for example MAX 50 then CURRENT 20 shows 20 of 50, whereas the other
				// order would check 20 against the previous max first.
				progressDialog.setMax(max);
				progressDialog.setProgress(current);
				progressDialog.setMessage(bundle.getString("MSG"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_screen);
		// From API 11 the dialog is wrapped in the Holo light dialog theme; older devices get the
		// default dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog));
		} else {
			progressDialog = new ProgressDialog(this);
		}
		// Touches outside do not close the dialog, so it stays up until a step dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
		dbHelper = new DBHelper(Sync_Activity.this);
		SyncSales = findViewById(R.id.tv_prod_sales);
		SyncSettings = findViewById(R.id.tv_settings);
		SyncExpenses = findViewById(R.id.tv_expenses);
		ImgSyncSales = findViewById(R.id.salesprod_status);
		ImgSyncSettings = findViewById(R.id.setting);
		ImgSyncExpenses = findViewById(R.id.expenses);
		btn_tryagain = findViewById(R.id.tryagin);
		// The button has two roles chosen by its label: once Currencies has run it reads
		// "Continue" and moves on; with any other label it logs the user out and opens the login
		// screen.
		btn_tryagain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn_tryagain.getText().toString().equals("Continue")) {
					// An empty stored PIN or the value "1234" is treated as not set and leads to
					// the PIN setup prompt; any other value opens home_activity with the same
					// credentials and the PIN_CHANGE_REQUEST action.
					if(!PrefUtils.getString(Sync_Activity.this,"pinpassword").equals("")&&!PrefUtils.getString(Sync_Activity.this,"pinpassword").equals("1234")) {
						Intent intent = new Intent(Sync_Activity.this, home_activity.class);
						intent.putExtra("api", api);
						intent.putExtra("username", username);
						intent.putExtra("useremail", useremail);
						intent.putExtra("companyemail", companyemail);
						intent.putExtra("action","PIN_CHANGE_REQUEST");
						startActivity(intent);
					}
				    else{
						// Pin not set ask to set pin by user
						pinChangeRequest();
					}
				} else {
					// This path does not restart the sync; it clears the login flag, stored PIN
					// and PIN user, then opens Login_Activity. The label change and 500 ms sleep
					// run on the main thread, so the screen holds for half a second before
					// leaving.
					if (Constant.network_status_first || Constant.network_status) {

					SyncSales.setText("Sales Data (Syncing...)");
					SystemClock.sleep(500);
					PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
					PrefUtils.setString(getApplicationContext(), "pinpassword", "");
					PrefUtils.setString(getApplicationContext(), "pinuser", "");
					Intent login_activity = new Intent(Sync_Activity.this, Login_Activity.class);
					startActivity(login_activity);
				}else {
						showAlertDialog("An Active Internet Connection is required!, Please check your Internet Connection.");
					}
				}

			}
		});
		// The chain starts only when either network flag is set and the intent carries extras;
		// with no extras nothing runs and no alert is shown.
		if (Constant.network_status_first || Constant.network_status) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				api = b.getString("api");
				command = b.getString("comman");
				username = b.getString("username");
				if(b.containsKey("useremail") ){
					useremail = b.getString("useremail");
				}
				if(b.containsKey("companyemail")) {
					companyemail = b.getString("companyemail");
				}
				SyncSales.setText("Sales Data (Syncing...)");
				SystemClock.sleep(500);

				// isSynced is cleared before any step runs, so it becomes "true" again only if
				// Currencies finishes with all three sync flags set.
				PrefUtils.setString(Sync_Activity.this, "isSynced", "false");
				new ProductMenuItemsAsync(api, command, username).execute();
			}
		} else {
			showAlertDialog("An Active Internet Connection is required!, Please check your Internet Connection.");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The filter takes both the custom NETCHECK broadcast and system connectivity changes; the
		// receiver reads its answer from a "message" extra.
		IntentFilter intentFilter = new IntentFilter("NETCHECK");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// The receiver of the last resume gives way to the new one, so one stays registered.
		if (netcheck != null)
			unregisterReceiver(netcheck);
		netcheck = new NetworkChange_receiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				Bundle bd = i.getExtras();
				String status = bd.getString("message");
				Log.i("CONECTIONINFO DETAILS", "");

				Log.i("STATUS OF CONNECTION ", "");
				// A missing message leaves Constant.network_status as it was; any value other than
				// "CONNECTED" clears it. The flag is static, so other screens see the change too.
				if (status != null) {
					if (status.equals("CONNECTED")) {
						Constant.network_status = true;
					} else {
						Constant.network_status = false;
					}
				}
				Log.i("STATUS END ", "");
			}
		};

		registerReceiver(netcheck, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver last registered in onResume so it does not outlive the activity.
		unregisterReceiver(netcheck);
	}

	/**
	 * Shows a one-button prompt; OK closes it and opens PinSettingsActivity with the same
	 * credentials and the PIN_CHANGE_REQUEST action, so the user is sent to set a PIN rather than
	 * to the home screen.
	 */
	private void pinChangeRequest() {
		final Simple_alert smd = new Simple_alert(this, false, true);
		smd.btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					smd.dismiss();
 					Intent intent = new Intent(Sync_Activity.this, PinSettingsActivity.class);
					intent.putExtra("api", api);
					intent.putExtra("username", username);
					intent.putExtra("useremail", useremail);
					intent.putExtra("companyemail", companyemail);
					intent.putExtra("action","PIN_CHANGE_REQUEST");
					startActivity(intent);
				}catch(Exception ie){
					ie.printStackTrace();
				}

			}
		});
		smd.showDialog("Please set 4 digit PIN for quick login!");
	}

	/**
	 * Informational popup only: OK just closes it and no sync step is started or stopped from
	 * here.
	 */
	private void showAlertDialog(String msg) {
		final Simple_alert smd = new Simple_alert(this, false, true);
		smd.btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					smd.dismiss();
				}catch(Exception ie){
					ie.printStackTrace();
				}

			}
		});
		smd.showDialog(msg);
	}

	/**
	 * First step of the chain. It keeps its own copies of api, command and username from the
	 * constructor, which hide the activity fields of the same names inside this class.
	 */
	private class ProductMenuItemsAsync extends
			AsyncTask<String, String, String> {
		final String result = "";
		final String api;
		final String command;
		final String username;
		public ProductMenuItemsAsync(final String api, final String command, final String username) {
			this.api = api;
			this.command = command;
			this.username = username;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog
					.setMessage("Please wait while ,Sales Products synced");
			progressDialog.setProgress(1);
			// Max starts at 0; the real bound arrives later through Synchandler messages sent
			// while products load.
			progressDialog.setMax(0);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();

		}

		public String doInBackground(String... param) {
			// An exception stops the chain: null tells onPostExecute the product load failed.
			try {
				// The calls run in this order on the background thread: Delete_All, the api and
				// username rows written with a where clause naming each row, then products and
				// categories. Only Insert_product_db is given Synchandler, so it is the only call
				// here that can move the progress bar.
				dbHelper.Delete_All("");
				dbHelper.insert_setting("api", api, "authenticate",
						"name ='api'");
				dbHelper.insert_setting("username", username, "authenticate","name ='username'");
				dbHelper.Insert_product_db(api, username, Synchandler);
				dbHelper.inseart_categori(api, username);
			} catch (Exception exc) {
				exc.printStackTrace();
				return null;
			}

			return "";
		}

		public void onPostExecute(String result) {
			try {
				// The two-second sleep runs on the main thread before the dialog closes. Any
				// exception thrown while counting customers or starting the next task is caught
				// and printed, which ends the chain without an alert.
				SystemClock.sleep(2000);
				progressDialog.dismiss();
				// A failed product load shows the failure and ends the chain. Two or fewer stored
				// customers triggers a full customer download with an empty phone filter, followed
				// by countries. Otherwise the customer step is skipped and countries come next.
				if (result == null) {
					showAlertDialog("Something Went Wrong,try again later");
				}
				else if (dbHelper.Get_Customer_db()<=2) {
					new GetCustomerListbyMobile("").execute();
				}
				else {
					new GetCountryList("").execute();
				}
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Purchase-product step, started by GetPaypalClintID. Its result is not checked, so
	 * SupplierAsnyc always follows once InsertExpencesProList returns.
	 */
	public class ProductList extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			SyncExpenses.setText("Expense Data (Syncing...)");
			progressDialog
					.setMessage("Please wait while ,Purchase Products synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {

			dbHelper.InsertExpencesProList(api, username,Synchandler);
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			SystemClock.sleep(100);
			// execute() runs SupplierAsnyc.onPreExecute at once on this thread, so the dismiss
			// that follows closes the dialog that step has just shown.
			new SupplierAsnyc().execute();
			progressDialog.dismiss();
		}
	}


	/**
	 * Posts getDebtorsListbyMobile with the given phone value; the chain passes "" so the request
	 * is not narrowed to one number. Any exception leaves the result as "", which onPostExecute
	 * treats as a failure.
	 */
	private class GetCustomerListbyMobile extends
			AsyncTask<String, String, String> {
		String phone = "";
		private GetCustomerListbyMobile(String cutomerMobile) {
			this.phone = cutomerMobile;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait while ,Customers get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HashMap<String, String> list = new HashMap<String, String>();
				list.put("api", api);
				list.put("command", "getDebtorsListbyMobile");
				list.put("phone", phone);
				ServiceHandler sh = new ServiceHandler();
				Log.d("cust_demo", list.toString());
				result = sh.makeServiceCall(Constant.api_v2, list);
			} catch (Exception exc) {
				exc.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equals("")) {
				Log.d("custresult", result);
				// The raw response string is handed to DBHelper unparsed, and the sales and
				// settings flags are set as soon as that call returns.
				dbHelper.insert_Customer_db(result);

				PrefUtils.setString(Sync_Activity.this,"Synced_SalesData","true");
				ImgSyncSales.setImageResource(R.drawable.tick_green);
				SyncSales.setText("Sales Data (Synced)");
				PrefUtils.setString(Sync_Activity.this,"Synced_Settings","true");
				ImgSyncSettings.setImageResource(R.drawable.tick_green);
				SyncSettings.setText("App Settings (Synced)");

				// Because GetCountryList.onPreExecute runs inside execute(), the dismiss below
				// closes the dialog it just showed. On the failure branch the chain stops and the
				// dialog is left open behind the alert.
				new GetCountryList("").execute();

				progressDialog.dismiss();
			} else {
				showAlertDialog("Something Went Wrong,try again later");
			}
		}
	}

	/**
	 * Countries step, reached from the product step or the customer step. Only api, the
	 * countrieslist command and username are sent; a null or empty result shows the failure alert
	 * and ends the chain.
	 */
	private class GetCountryList extends
			AsyncTask<String, String, String> {
		String phone = "";
		private GetCountryList(String cutomerMobile) {
			this.phone = cutomerMobile;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait while ,Countries get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				HashMap<String, String> list = new HashMap<String, String>();
				list.put("api", api);
				list.put("command", "countrieslist");
				list.put("username", username);
				ServiceHandler sh = new ServiceHandler();
				result = sh.makeServiceCall(Constant.api_v2, list);
			} catch (Exception exc) {
				exc.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equals("")) {
				// The sales and settings flags and ticks are set here as well, so they are marked
				// even when more than two stored customers caused the customer step to be skipped.
				dbHelper.insert_Countries(result);

				PrefUtils.setString(Sync_Activity.this,"Synced_SalesData","true");
				ImgSyncSales.setImageResource(R.drawable.tick_green);
				SyncSales.setText("Sales Data (Synced)");
				PrefUtils.setString(Sync_Activity.this,"Synced_Settings","true");
				ImgSyncSettings.setImageResource(R.drawable.tick_green);
				SyncSettings.setText("App Settings (Synced)");
				// The PayPal step has no onPreExecute, so after this dismiss no dialog is shown
				// while it runs.
				new GetPaypalClintID().execute();
				progressDialog.dismiss();
			} else {
				showAlertDialog("Something Went Wrong,try again later");
			}
		}
	}

	/**
	 * Supplier step; the network call has no try block here. A null response ends the chain; any
	 * other response continues to LocationAsync even when the status is not "Success" or the JSON
	 * cannot be parsed, in which case the insert is skipped and the dialog stays open.
	 */
	public class SupplierAsnyc extends AsyncTask<String, String, String>{
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait while ,Suppliers get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("command", "supplierlist");
			list.put("api", api);
			list.put("username", username);
			ServiceHandler serviceHandler = new ServiceHandler();
			return serviceHandler.makeServiceCall(Constant.api_v2, list);
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				try {
					Log.d("LocationRes",s);
					JSONObject jo = new JSONObject(s);
					String status = jo.getString("Status");

					if (status.equals("Success")) {
						JSONObject data = jo.getJSONObject("data");

						// A new DBHelper is built on this activity, and the insert runs on the
						// main thread inside onPostExecute, unlike the product inserts done in
						// doInBackground.
						DBHelper DBHelp = new DBHelper(Sync_Activity.this);
						DBHelp.InsertSupplier(data,Synchandler);

						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new LocationAsync().execute();
			}
		}
	}

	/**
	 * Same pattern as the supplier step, using the locationlist command and InsertLocation; it
	 * reuses the supplier wording in the dialog. Only a null response stops the chain before
	 * GIAccount.
	 */
	public class LocationAsync extends AsyncTask<String, String, String>{
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait while ,Suppliers get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("command", "locationlist");
			list.put("api", api);
			list.put("username", username);
			ServiceHandler serviceHandler = new ServiceHandler();
			return serviceHandler.makeServiceCall(Constant.api_v2, list);

		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				try {
					Log.d("LocationRes",s);
					JSONObject jo = new JSONObject(s);
					String status = jo.getString("Status");

					if (status.equals("Success")) {
						JSONObject data = jo.getJSONObject("data");
						DBHelper DBHelp = new DBHelper(Sync_Activity.this);
						DBHelp.InsertLocation(data,Synchandler);
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new GIAccount().execute();
			}
		}
	}

	/**
	 * Fetches GL account groups with the glaccountgroup command and stores the data object through
	 * InsertExpencesSetting; any non-null response moves on to TaxAuthority.
	 */
	public class GIAccount extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait while ,Suppliers get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("command", "glaccountgroup");
			list.put("api", api);
			list.put("username", username);
			ServiceHandler serviceHandler = new ServiceHandler();
			Log.d("Url", Constant.api_v2);
			Log.d("param", list.toString());
			return serviceHandler.makeServiceCall(Constant.api_v2, list);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				Log.d("Glaccount", s);
				try {
					JSONObject jo = new JSONObject(s);
					String status = jo.getString("Status");

					if (status.equals("Success")) {
						JSONObject data = jo.getJSONObject("data");
						DBHelper DBHelp = new DBHelper(Sync_Activity.this);
						DBHelp.InsertExpencesSetting(data,Synchandler);
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new TaxAuthority().execute();
			}
		}
	}

	/**
	 * Fetches tax authorities with taxauthoritylist and stores them through InsertTaxAuthurity;
	 * any non-null response moves on to TaxProvinces.
	 */
	public class TaxAuthority extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait while ,Suppliers get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("command", "taxauthoritylist");
			list.put("api", api);
			list.put("username", username);
			ServiceHandler serviceHandler = new ServiceHandler();
			Log.d("Url", Constant.api_v2);
			Log.d("param", list.toString());
			return serviceHandler.makeServiceCall(Constant.api_v2, list);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				try {
					JSONObject jo = new JSONObject(s);
					String status = jo.getString("Status");

					if (status.equals("Success")) {
						JSONObject data = jo.getJSONObject("data");
						DBHelper DBHelp = new DBHelper(Sync_Activity.this);
						DBHelp.InsertTaxAuthurity(data,Synchandler);
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new TaxProvinces().execute();
			}
		}
	}

	/**
	 * Fetches tax provinces with taxprovinceslist and stores them through InsetTaxProvices; any
	 * non-null response moves on to Currencies.
	 */
	public class TaxProvinces extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait while ,Suppliers get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("command", "taxprovinceslist");
			list.put("api", api);
			list.put("username", username);
			ServiceHandler serviceHandler = new ServiceHandler();
			Log.d("Url", Constant.api_v2);
			Log.d("param", list.toString());
			return serviceHandler.makeServiceCall(Constant.api_v2, list);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				Log.d("taxProvince",s);
				try {
					JSONObject jo = new JSONObject(s);
					String status = jo.getString("Status");

					if (status.equals("Success")) {
						JSONObject data = jo.getJSONObject("data");
						DBHelper DBHelp = new DBHelper(Sync_Activity.this);
						DBHelp.InsetTaxProvices(data,Synchandler);
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new Currencies().execute();
			}
		}
	}

	/**
	 * Final step. Only a parsed response with status "Success" sets the expense flag, reveals the
	 * button and shows a closing alert; a null response, another status or bad JSON leaves the
	 * button unchanged and shows nothing.
	 */
	public class Currencies extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait while ,Suppliers get synced");
			progressDialog.setProgress(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("command", "currencieslist");
			list.put("api", api);
			list.put("username", username);
			ServiceHandler serviceHandler = new ServiceHandler();
			Log.d("Url", Constant.api_v2);
			Log.d("param", list.toString());
			return serviceHandler.makeServiceCall(Constant.api_v2, list);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				Log.d("currecies",s);
				try {
					JSONObject jo = new JSONObject(s);
					String status = jo.getString("Status");

					if (status.equals("Success")) {
						JSONObject data = jo.getJSONObject("data");
						DBHelper DBHelp = new DBHelper(Sync_Activity.this);
						DBHelp.InsertCurrency(data,Synchandler);


						PrefUtils.setString(Sync_Activity.this,"Synced_Expenses","true");
						ImgSyncExpenses.setImageResource(R.drawable.tick_green);
						SyncExpenses.setText("Expense Data (Synced)");

						progressDialog.dismiss();
						btn_tryagain.setVisibility(View.VISIBLE);
						// The three flags are read back from preferences. Within this activity's
						// chain, reaching this line means GetCountryList succeeded and set the
						// sales and settings flags, and the expense flag was set just above.
						// Either branch relabels the button "Continue".
						if(PrefUtils.getString(Sync_Activity.this,"Synced_SalesData").equals("true") && PrefUtils.getString(Sync_Activity.this,"Synced_Settings").equals("true") && PrefUtils.getString(Sync_Activity.this,"Synced_Expenses").equals("true")){
							PrefUtils.setString(Sync_Activity.this,"isSynced","true");
							btn_tryagain.setText("Continue");
							showAlertDialog("All the Settings has been synced successfully.");
						}else{
							btn_tryagain.setText("Continue");
							showAlertDialog("All or Some of the settings are not updated please try again.");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches PayPal details with the paypaldetails command and no progress dialog of its own; on
	 * status "Success" it stores data.access_token under the "paypalclientid" preference for later
	 * reads.
	 */
	public class GetPaypalClintID extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			ServiceHandler sh = new ServiceHandler();
			HashMap<String, String> list = new HashMap<String, String>();
			list.put("api", api);
			list.put("command", "paypaldetails");
			list.put("username", username);
			Log.d("param_paypal", list.toString());
			return sh.makeServiceCall(Constant.api_v2, list);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject json = null;
			// A null or empty response stops the chain and ProductList never runs. A non-Success
			// status or a JSON error still continues to ProductList.
			if (result != null && !result.equals("")) {
				Log.d("resultPaypal", result);
				try {
					json = new JSONObject(result);
					String status = json.getString("Status");
					if (status.equals("Success")) {

						JSONObject data = json.getJSONObject("data");
						if(data!=null) {
							PrefUtils.setString(Sync_Activity.this, "paypalclientid",
									data.getString("access_token"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (json != null && json.has("data")) {
						try {
							if (json.getJSONObject("data").getString("status").equals("error")) {
								String message = json.getJSONObject("data").getString("message");
								message.equals("Please Re-login! Your Session is expired");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

				}
				new ProductList().execute();
			}
		}
	}

}
