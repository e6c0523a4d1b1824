/*
 * Full-screen ZBar camera scanner that handles a single barcode and then closes. When the
 * launching intent carries a "SCAN" extra, the scanned text is matched against customer phone or
 * code through DBHelper, and the first match is copied into Sales_Activity's static customer
 * fields. Otherwise the text goes into Sales_Activity.edSearchQuery. The camera starts in onResume
 * and stops in onPause, and the result handler is re-registered on each resume.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.Activity.Sales_Activity;
import com.Welrolix.invoice_fuel.Model.CustomerModel;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScanActivity extends Activity implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;
    /**
     * Set to "CUSTOMER" only when the extras contain the key "SCAN". The extra's value is never
     * read, and with no extras it stays "".
     */
    String Action = "";
    Bundle bndl;


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (getIntent().getExtras() != null) {
            bndl = getIntent().getExtras();
            if (bndl.containsKey("SCAN")) {
                Action = "CUSTOMER";
            } else {
                Action = "";
            }
        }
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before startCamera ensures a decoded result has a handler to go to.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("kkkk", rawResult.getContents()); // Prints scan results
        Log.v("uuuu", rawResult.getBarcodeFormat().getName()); // Prints the scan format (qrcode, pdf417 etc.)

        if (Action.equals("CUSTOMER")) {
            DBHelper dbhelper;
            ArrayList<CustomerModel> customer_array;
            dbhelper = new DBHelper(this);
            // quotes are doubled so the scanned text stays a literal in the query
            String scanned = rawResult.getContents().trim().replace("'", "''");
            // A row matches when either column equals the trimmed scan. Only the first row of the
            // result is used below.
            customer_array = dbhelper.show_Customr_db("cust_phone ='" + scanned + "'  OR Cust_code ='" + scanned + "'");
            dbhelper.closeDb();
            // Sales_Activity.select_customer and edSearchQuery are static views, so Sales_Activity
            // must have set them before this activity is launched. pos_cust is reset to 0
            // alongside the copied name, email and code.
            if (customer_array.size() >= 1) {
                Sales_Activity.select_customer.setText(customer_array.get(0).getCustomerName());
                Sales_Activity.pos_cust = 0;
                Sales_Activity.selected_cust_name = customer_array.get(0).getCustomerName();
                Sales_Activity.selected_cust_email = customer_array.get(0).getCustomerEmail();
                Sales_Activity.customer_id = customer_array.get(0).getCustomerCode();
                Toast.makeText(this, "Found Customer Name " + customer_array.get(0).getCustomerName(), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, "Customer Not Found" + rawResult.getContents().trim(), Toast.LENGTH_LONG).show();
        } else {
            Sales_Activity.edSearchQuery.setText(rawResult.getContents() + "\n");
        }

        // Finishing after any result, found or not, limits each launch to one scan.
        finish();
    }
}
