/*
 * Lets the user pick a GL account, tax authority, tax province and currency for expenses, and
 * keeps each pick's code and spinner position in the "expSettings" preferences. For each of the
 * four lists, onCreate fills the spinner from rows cached by DBHelper when the cached count is
 * above zero. Otherwise it starts an AsyncTask that posts a command with the api and username
 * extras to Constant.api_v2 through ServiceHandler. On a "Success" status the task stores the
 * "data" object, reads the rows back and fills the spinner. Each selection listener writes and
 * commits at once, so the Save button only confirms and closes.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.Model.ExpenceseModel;
import com.Welrolix.invoice_fuel.Model.GLAccountModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpensensSettingsActivity extends Activity {

    /**
     * Each spinner is paired with one of the code lists below; the adapter's display names and the
     * code list are filled in the same loop, so position i in the spinner maps to index i in its
     * code list.
     */
    Spinner spinner_GLAccount, spinner_taxAuth, spinner_taxProvice, spinner_currancy;

    /**
     * One editor is shared by all four listeners, and each listener commits its own keys as soon
     * as a selection changes.
     */
    SharedPreferences sp;
    SharedPreferences.Editor ed;
    /**
     * Both stay null when the activity is started without extras, and are sent as-is in every
     * request parameter map.
     */
    String api;
    String userName;
    Button bt_save;

    /**
     * These lists are only appended to, never cleared, and are read by index in the listeners; a
     * spinner can only be selected after its list has been filled in the same pass as its adapter.
     */
    ArrayList<String> currancyCode = new ArrayList<>();
    ArrayList<String> backacountCode = new ArrayList<>();
    ArrayList<String> taxAuthorityCode = new ArrayList<>();
    ArrayList<String> taxprovincesCode = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_settings_sreen);

        spinner_GLAccount = findViewById(R.id.spiner_GLAccount);
        spinner_taxAuth = findViewById(R.id.spinner_TaxAuthority);
        spinner_taxProvice = findViewById(R.id.spiner_TaxProvince);
        spinner_currancy = findViewById(R.id.spiner_currancy);
        bt_save = findViewById(R.id.bt_Save);
        // No preference is written here, because every spinner listener has already committed its
        // value by the time the button is pressed.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ExpensensSettingsActivity.this, "Expense Settings saved Successfully", Toast.LENGTH_LONG).show();
                finish();


            }
        });
        Bundle b = getIntent().getExtras();

        if (b != null) {
            api = b.getString("api");
            userName = b.getString("username");
        }

        // MODE_PRIVATE keeps the file for this app; keys used are GLAccount/GLAccountPosition,
        // taxAuth/taxAuthname/taxAuthPosition, taxProvinces/taxPro and Currency/CurrencyPos.
        sp = getSharedPreferences("expSettings", Context.MODE_PRIVATE);
        ed = sp.edit();


        // A count of zero (or less) means nothing is cached yet, so the list comes from the
        // server; the adapter is then set later in GIAccount.onPostExecute instead of here.
        if (new DBHelper(ExpensensSettingsActivity.this).GetExpencesSettingsCount() <= 0) {
            new GIAccount().execute();

        } else {
            ArrayList<String> glAcc = new ArrayList<>();
            ArrayList<GLAccountModel> data = new DBHelper(ExpensensSettingsActivity.this).ShowExpencesSettings();
            for (GLAccountModel g : data) {

                glAcc.add(g.getAccName());
                backacountCode.add(g.getAccCode());

            }
            // The adapter shows account names while backacountCode holds the matching codes in the
            // same order.
            ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, glAcc);
            spinner_GLAccount.setAdapter(spinnerAdapter);
            // A stored position is only restored when a code was saved earlier; with the default
            // empty string the spinner keeps its first item. For example, a saved
            // GLAccountPosition of 2 selects the third account.
            if (!sp.getString("GLAccount", "").equals("")) {
                Log.d("SelectedItem", String.valueOf(sp.getInt("GLAccountPosition", 0)));
                spinner_GLAccount.setSelection(sp.getInt("GLAccountPosition", 0));
            }

        }
        // The listener is attached in both branches, so it also serves the adapter set later by
        // the background task; the spinner reports its initial selection too, which rewrites the
        // same code and position.
        spinner_GLAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The code is looked up by position rather than taken from the adapter, since the
                // adapter only holds display names.
                ed.putString("GLAccount",backacountCode.get(i));
                ed.putInt("GLAccountPosition", i);
                ed.commit();
                Log.d("GLAccount", backacountCode.get(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Same cache-or-fetch choice as for GL accounts, using the tax authority table and the
        // TaxAuthority task.
        if (new DBHelper(ExpensensSettingsActivity.this).GetTaxAuthorityCount() <= 0) {
            new TaxAuthority().execute();

        } else {
            ArrayList<String> taxAuth = new ArrayList<>();
            ArrayList<ExpenceseModel> data = new DBHelper(ExpensensSettingsActivity.this).GetTaxAuthurity();
            for (ExpenceseModel g : data) {
                // Descriptions are shown to the user, while the tax authority GL code is what gets
                // saved.
                taxAuth.add(g.GetTaxAuthDesc());
                taxAuthorityCode.add(g.GetTaxAuthGLCode());

            }
            ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, taxAuth);
            spinner_taxAuth.setAdapter(spinnerAdapter);
            if (!sp.getString("taxAuth", "").equals("")) {
                spinner_taxAuth.setSelection(sp.getInt("taxAuthPosition", 0));
            }

        }
        spinner_taxAuth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ed.putString("taxAuth",taxAuthorityCode.get(i));
                // Only the tax authority listener also stores the visible name, under
                // "taxAuthname", alongside the code and position.
                ed.putString("taxAuthname",spinner_taxAuth.getSelectedItem().toString());
                ed.putInt("taxAuthPosition", i);
                ed.commit();
                Log.d("taxAuth", taxAuthorityCode.get(i));


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Tax provinces follow the same pattern, fetched by the TaxProvinces task when the cache
        // is empty.
        if (new DBHelper(ExpensensSettingsActivity.this).GetTaxProvicesCount() <= 0) {
            new TaxProvinces().execute();

        } else {
            ArrayList<String> taxName = new ArrayList<>();
            ArrayList<ExpenceseModel> data = new DBHelper(ExpensensSettingsActivity.this).GetTaxProvinces();
            for (ExpenceseModel g : data) {
                taxName.add(g.GetTaxprovinceName());
                taxprovincesCode.add(g.GetTaxprovinceId());

            }
            ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, taxName);
            spinner_taxProvice.setAdapter(spinnerAdapter);
            // The position for provinces is kept under "taxPro", not under a key derived from
            // "taxProvinces".
            if (!sp.getString("taxProvinces", "").equals("")) {
                spinner_taxProvice.setSelection(sp.getInt("taxPro", 0));
            }

        }
        // The saved code for a province is its id from GetTaxprovinceId, not its name.
        spinner_taxProvice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ed.putString("taxProvinces",taxprovincesCode.get(i));
                ed.putInt("taxPro", i);
                ed.commit();
                Log.d("taxProvinces", taxprovincesCode.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Currencies use the same cache-or-fetch choice, with the Currencies task as the fetch
        // path.
        if (new DBHelper(ExpensensSettingsActivity.this).GetCurrencyCount() <= 0) {
            new Currencies().execute();

        } else {
            ArrayList<String> currency = new ArrayList<>();
            ArrayList<ExpenceseModel> data = new DBHelper(ExpensensSettingsActivity.this).GetCurrecny();
            for (ExpenceseModel g : data) {
                currency.add(g.GetCurrenceName());
                currancyCode.add(g.GetCurrenceCode());

            }
            ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, currency);
            spinner_currancy.setAdapter(spinnerAdapter);
            // The position is restored from "CurrencyPos" only when a currency code has been saved
            // before.
            if (!sp.getString("Currency", "").equals("")) {
                spinner_currancy.setSelection(sp.getInt("CurrencyPos", 0));
            }

        }
        spinner_currancy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ed.putString("Currency", currancyCode.get(i));
                ed.putInt("CurrencyPos", i);
                // Here the value is logged before the commit, unlike the other listeners; the
                // stored result is the same.
                Log.d("Currency", currancyCode.get(i));
                ed.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    /**
     * Fetches GL account groups: the request runs in doInBackground, and the reply is handled on
     * the UI thread in onPostExecute, where it is cached and bound to the GL account spinner.
     */
    public class GIAccount extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is modal to outside touches and stays up until onPostExecute dismisses
            // it, for success, failure and null replies alike.
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... param) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            // The command value selects which list the server returns; api and username come from
            // the activity's intent extras.
            params.put("command", "glaccountgroup");
            params.put("api", api);
            params.put("username", userName);


            Log.d("Url", Constant.api_v2);
            // Only the parameter names are logged, not their values.
            Log.d("param", params.keySet().toString());

            ServiceHandler serviceClient = new ServiceHandler();
            // The raw response string is passed on unchanged; a null result makes onPostExecute
            // skip parsing and leave the spinner empty.
            return serviceClient.makeServiceCall(Constant.api_v2, params);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissing first means the dialog closes even when the reply is null or cannot be
            // parsed.
            progressDialog.dismiss();
            if (result != null) {
                Log.d("Glaccount", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when "Status" is absent, which lands in the
                    // catch below; any status other than "Success" leaves the spinner without an
                    // adapter.
                    String status = jsonObject.getString("Status");
                    if (status.equals("Success")) {
                        // The reply is written to the database and then read back, so the spinner
                        // shows the same rows that onCreate will load from the cache next time.
                        new DBHelper(ExpensensSettingsActivity.this).InsertExpencesSetting(jsonObject.getJSONObject("data"), new Handler());

                        ArrayList<String> glAcc = new ArrayList<>();
                        ArrayList<GLAccountModel> data = new DBHelper(ExpensensSettingsActivity.this).ShowExpencesSettings();
                        // Names and codes are appended together, keeping backacountCode aligned
                        // with the new adapter's positions.
                        for (GLAccountModel g : data) {

                            glAcc.add(g.getAccName());
                            backacountCode.add(g.getAccCode());

                        }
                        ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, glAcc);
                        spinner_GLAccount.setAdapter(spinnerAdapter);


                        jsonObject.getString("message");

                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the spinner stays empty and no message
                    // reaches the user.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fetches the tax authority list with the same request, parse, store and reload sequence, and
     * binds descriptions to the tax authority spinner.
     */
    public class TaxAuthority extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... param) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            // "taxauthoritylist" is the only difference in the request compared with the other
            // three tasks.
            params.put("command", "taxauthoritylist");
            params.put("api", api);
            params.put("username", userName);

            Log.d("Url", Constant.api_v2);
            Log.d("param", params.keySet().toString());

            ServiceHandler serviceClient = new ServiceHandler();
            return serviceClient.makeServiceCall(Constant.api_v2, params);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the reply is checked, so it closes before any JSON
            // parsing can fail.
            progressDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    if (status.equals("Success")) {
                        // The stored tax authorities are reloaded immediately so that
                        // taxAuthorityCode and the adapter are built from the same query result.
                        new DBHelper(ExpensensSettingsActivity.this).InsertTaxAuthurity(jsonObject.getJSONObject("data"), new Handler());

                        ArrayList<String> taxAuth = new ArrayList<>();
                        ArrayList<ExpenceseModel> data = new DBHelper(ExpensensSettingsActivity.this).GetTaxAuthurity();
                        for (ExpenceseModel g : data) {
                            taxAuth.add(g.GetTaxAuthDesc());
                            taxAuthorityCode.add(g.GetTaxAuthGLCode());

                        }
                        ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, taxAuth);
                        spinner_taxAuth.setAdapter(spinnerAdapter);


                        jsonObject.getString("message");

                    }
                } catch (JSONException e) {
                    // Parsing errors leave the tax authority spinner empty, just like a
                    // non-success status.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the currency list, stores it, and binds currency names to the currency spinner with
     * their codes kept in currancyCode.
     */
    public class Currencies extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... param) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            // The request differs from the other tasks only in the "currencieslist" command.
            params.put("command", "currencieslist");
            params.put("api", api);
            params.put("username", userName);


            Log.d("Url", Constant.api_v2);
            Log.d("param", params.keySet().toString());

            ServiceHandler serviceClient = new ServiceHandler();
            return serviceClient.makeServiceCall(Constant.api_v2, params);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Log.d("currecies", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    if (status.equals("Success")) {
                        // InsertCurrency receives just the "data" object; the "Status" field is
                        // used only for the success check above.
                        new DBHelper(ExpensensSettingsActivity.this).InsertCurrency(jsonObject.getJSONObject("data"), new Handler());

                        ArrayList<String> currency = new ArrayList<>();
                        ArrayList<ExpenceseModel> data = new DBHelper(ExpensensSettingsActivity.this).GetCurrecny();
                        for (ExpenceseModel g : data) {
                            currency.add(g.GetCurrenceName());
                            // Currency codes are appended in the same order as the names, so
                            // CurrencyPos and Currency always refer to the same row.
                            currancyCode.add(g.GetCurrenceCode());

                        }
                        ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, currency);
                        spinner_currancy.setAdapter(spinnerAdapter);

                        jsonObject.getString("message");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fetches tax provinces and binds province names to their spinner, with province ids kept in
     * taxprovincesCode.
     */
    public class TaxProvinces extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ExpensensSettingsActivity.this);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();


        }

        @Override
        protected String doInBackground(String... param) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            // "taxprovinceslist" is the command sent for this list; the api and username
            // parameters match the other tasks.
            params.put("command", "taxprovinceslist");
            params.put("api", api);
            params.put("username", userName);


            Log.d("Url", Constant.api_v2);
            Log.d("param", params.keySet().toString());

            ServiceHandler serviceClient = new ServiceHandler();
            return serviceClient.makeServiceCall(Constant.api_v2, params);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Log.d("taxProvince", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    if (status.equals("Success")) {
                        // The province rows are inserted through InsetTaxProvices and read back
                        // with GetTaxProvinces before the adapter is built.
                        new DBHelper(ExpensensSettingsActivity.this).InsetTaxProvices(jsonObject.getJSONObject("data"), new Handler());

                        ArrayList<String> taxName = new ArrayList<>();
                        ArrayList<ExpenceseModel> taxNameData = new DBHelper(ExpensensSettingsActivity.this).GetTaxProvinces();
                        for (ExpenceseModel g : taxNameData) {
                            taxName.add(g.GetTaxprovinceName());
                            // Ids are appended next to names so the listener's index lookup
                            // returns the id of the visible province.
                            taxprovincesCode.add(g.GetTaxprovinceId());

                        }
                        ArrayAdapter spinnerAdapter = new ArrayAdapter(ExpensensSettingsActivity.this, R.layout.spinner_item, taxName);
                        spinner_taxProvice.setAdapter(spinnerAdapter);


                        jsonObject.getString("message");

                    }
                } catch (JSONException e) {
                    // As in the other tasks, a bad reply is printed and the province spinner stays
                    // unfilled.
                    e.printStackTrace();
                }
            }
        }
    }
}
