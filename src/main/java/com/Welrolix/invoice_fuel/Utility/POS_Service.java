/*
 * Posts queued request files from the SalesPro_DATA/RECEIPT folder on external storage to the API
 * and records the outcome. Each intent is handled on the IntentService worker thread. It checks
 * storage permission, scans the folder and reads the first line of each .invoice, .propay or
 * .paybill file as a JSON request, which it sends with ServiceHandler. Invoice responses go to
 * updateLog, which appends to a daily .info log and then deletes the file or renames it to .fail.
 * LogCreate writes success lines and prunes old logs. The static isServiceRunning flag is read by
 * POS_Alarm so it does not start another pass while one runs.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POS_Service extends IntentService {
    public ArrayList<String> Invoice, inv_filename;
    /**
     * Holds the response of the most recent request; it is overwritten for every file in the pass.
     */
    public String result;
    /**
     * Set at the start of every handled intent before any file is touched; updateLog and LogCreate
     * build their file paths from these.
     */
    String ROOT_FOLDER_PATH, RECEIPT_FOLDRER_PATH;

    public static final String TAG_INTERVAL = "interval";
    public static String APIURL;
    private static final ArrayList<String> queuedFile = new ArrayList<>();
    /**
     * Shared with POS_Alarm, which starts the service only while this is false; set true when a
     * pass begins and false when it ends or the service is destroyed.
     */
    public static boolean isServiceRunning = false;

    public POS_Service() {
        super("test-service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the flag here lets the next alarm start the service again even if a pass was
        // cut short.
        isServiceRunning = false;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Without write permission the intent is dropped before the flag is set, so the next alarm
        // can try again.
        if (!isStoragePermissionGranted())
            return;

        APIURL = Constant.api_v2;
        RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

        Log.i("POSSERVICE", "APIURL : " + APIURL);

        isServiceRunning = true;

        //INIT PATH

        ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA";
        RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

        try {

            Log.i("POSTING...", "into Service");
            // Nothing is posted unless both the root and receipt folders already exist; this code
            // never creates them.
            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {

                try {
                    // Making a request to url and getting response
                    ServiceHandler sh = new ServiceHandler();

                    File file = new File(RECEIPT_FOLDRER_PATH);

                    if (file.exists()) {
                        // An exception on any file stops the whole pass
                        for (File f : file.listFiles()) {
                            Log.i("POSTING...", "file loop");
                            // Only the first line of each file is read, so a queued request must
                            // be one line of JSON. Files with other suffixes are never matched,
                            // including renamed .fail, .prp and .pbl files and the .info logs.
                            if (f.isFile() && f.getName().endsWith(".invoice")) {

                                // Open the file
                                BufferedReader in = new BufferedReader(new FileReader(f));
                                String posteddata;
                                // read contents of the file
                                posteddata = in.readLine();

                                Log.d("Invoice At back", posteddata);
                                in.close();

                                Log.i("POSTING...INV", f.getName());
                                Log.i("POSTING...INV", posteddata);

                                JSONObject jsono_posteddata = new JSONObject(posteddata);

                                // Both branches send the same request the same way and differ only
                                // in what they log; updateLog branches again on the command.
                                if (jsono_posteddata.getString("command").equals("makeinvoicewithserial")) {
                                    result = sh.makeServiceCall_2(APIURL, posteddata);
                                    updateLog(result, posteddata, f.getName());
                                    Log.i("LOGGING", f.getName());

                                } else {
                                    Log.i("BKGAPI", APIURL);
                                    Log.i("BKGJSON", posteddata);
                                    result = sh.makeServiceCall_2(APIURL, posteddata);
                                    updateLog(result, posteddata, f.getName());
                                    Log.i("LOGGING", f.getName());

                                }

                            }else if (f.isFile() && f.getName().endsWith(".propay")) {

                                // Open the file
                                BufferedReader in = new BufferedReader(new FileReader(f));
                                String posteddata;
                                // read contents of the file
                                posteddata = in.readLine();

                                Log.d("Invoice At back", posteddata);
                                in.close();

                                Log.d("ProductPayment", APIURL);

                                result = sh.makeServiceCall_2(APIURL, posteddata);
                                Log.d("productPay Result",result);
                                if(result!=null){
                                    // The response must hold a data object with a Status key, or
                                    // the JSONException ends the whole pass; only the exact value
                                    // Success marks the payment as done.
                                    JSONObject responseData = new JSONObject(result).getJSONObject("data");

                                    if(responseData.getString("Status").equals("Success")){
                                        Log.d("PrductPaymet",f.getName());

                                        // Renaming to .prp keeps the file out of later passes; on
                                        // any other status the .propay file stays and is sent
                                        // again next time.
                                        f.renameTo(new File(f.getParentFile(),f.getName().replace(".propay" , ".prp")));
                                    }


                                }

                            }else if (f.isFile() && f.getName().endsWith(".paybill")) {

                                // Open the file
                                BufferedReader in = new BufferedReader(new FileReader(f));
                                String posteddata;
                                // read contents of the file
                                posteddata = in.readLine();

                                Log.d("Invoice At back", posteddata);
                                in.close();

                                Log.d("paybill", APIURL);
                                Log.d("Paybill posteddata",posteddata);

                                result = sh.makeServiceCall_2(APIURL, posteddata);
                                Log.d("Paybill Result",result);

                                if(result!=null){
                                    JSONObject responseData = new JSONObject(result).getJSONObject("data");

                                    if(responseData.getString("Status").equals("Success")){
                                        Log.d("Paybills",f.getName());
                                        // As with .propay, a Success status renames the file to
                                        // .pbl so it is not resent; any other status leaves it to
                                        // be retried on the next pass.
                                        f.renameTo(new File(f.getParentFile(),f.getName().replace(".paybill" , ".pbl")));
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                    Log.i("ExcepPosting", ex.getMessage().toString());
                    Log.e("MYAPPEXCP", "exception", ex);
                }

            }


        } catch (Exception ex) {

        }

        // Reached after a normal pass and after any caught exception, so the alarm can start the
        // next pass.
        isServiceRunning = false;
    }

    /**
     * On API 23 and later this checks the runtime grant of WRITE_EXTERNAL_STORAGE; it only checks
     * and never asks the user.
     */
    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission Check", "Permission is granted");
                return true;
            } else {

                Log.v("Permission Check", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v("Permission Check", "Permission is granted");
            return true;
        }
    }

    /**
     * An empty result leaves the .invoice file in place to be sent on the next pass. Otherwise the
     * status comes from data.Status or, failing that, data.status. The request's command then
     * picks the path. A response without a data object throws before any file is touched, and the
     * exception is printed.
     */
    private void updateLog(String result, String posteddata, String filename) {
        if (result.equals("")) {
            return;
        } else {
            try {
                String status = "";
                Log.d("makeinvoice_service_re", result);

                JSONObject jsono = new JSONObject(result);
                JSONObject jsono_data = jsono.getJSONObject("data");
                Date date = new Date();
                // The daily log is named with this MMddyyyy pattern plus .info, so every result
                // from one day goes to the same file.
                DateFormat df = new SimpleDateFormat("MMddyyyy");

                JSONObject jsono_posteddata = new JSONObject(posteddata);

                if (jsono_data.has("Status")) {
                    status = jsono_data.getString("Status");
                } else if (jsono_data.has("status")) {
                    status = jsono_data.getString("status");
                }

                // This path covers every command except makeinvoicewithserial. On success it hands
                // off to LogCreate and deletes the file; on failure it logs a Failed line and
                // renames the file to .fail.
                if (!jsono_posteddata.getString("command").equals("makeinvoicewithserial")) {

                    try {
                        // This re-reads the same data object as jsono_data, so posted_status ends
                        // up equal to status. The comparison ignores case, so success and SUCCESS
                        // both count.
                        JSONObject jobj_data = new JSONObject(result).getJSONObject("data");
                        String posted_status = "";
                        if (jobj_data.has("Status")) {
                            posted_status = jobj_data.getString("Status");
                        } else if (jobj_data.has("status")) {
                            posted_status = jobj_data.getString("status");
                        } else {
                            posted_status = status;
                        }
                        if (posted_status.toUpperCase().equals("SUCCESS")) {
                            // If either folder is missing at this point, nothing is logged or
                            // deleted and the file is sent again on the next pass.
                            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                                LogCreate(filename, posteddata);
                                File file = new File(RECEIPT_FOLDRER_PATH, filename);
                                Log.d("Successfully_del_catch", filename);
                                file.delete();
                                return;
                            }
                        } else {
                            File file = new File(RECEIPT_FOLDRER_PATH, df.format(date) + ".info");

                            if (file.exists() == false) {
                                file.createNewFile();
                            }

                            BufferedWriter pw = new BufferedWriter(new FileWriter(file, true));
                            // Each payment adds type Paid, the file name without .invoice as
                            // refno, cashTendered 0.00 and its amount. Entries are joined with no
                            // separator, so payments of 10 and 5 give
                            // ...amount:10type:Paid,...amount:5 on one line.
                            JSONArray jArray = jsono_posteddata.getJSONArray("payment");
                            String payment = "";
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jobj = jArray.getJSONObject(i);
                                payment += "type:Paid" + "," + "refno:" + filename.replace(".invoice", "") + "," + "cashTendered:" + "0.00" + "," + "amount:" + jobj.getString("amount");
                            }

                            pw.append("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Failed" + "," + payment);
                            pw.newLine();
                            pw.close();

                            File file1 = new File(RECEIPT_FOLDRER_PATH, filename);

                            // Renaming INV1.invoice gives INV1.fail, which the posting loop no
                            // longer matches, so a failed invoice is not retried.
                            file1.renameTo(new File(RECEIPT_FOLDRER_PATH, filename.replace(".invoice", ".fail")));

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // For makeinvoicewithserial, a non-success status writes a Failed line with
                    // Unpaid payments and renames the file to .fail. It then returns before the
                    // success handling below.
                    if (!status.toUpperCase().equals("SUCCESS")) {
                        File file = new File(RECEIPT_FOLDRER_PATH, df.format(date) + ".info");

                        if (file.exists() == false) {
                            file.createNewFile();
                        }

                        BufferedWriter pw = new BufferedWriter(new FileWriter(file, true));
                        JSONArray jArray = jsono_posteddata.getJSONArray("payment");
                        String payment = "";
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobj = jArray.getJSONObject(i);
                            payment += "type:Unpaid" + "," + "refno:" + filename.replace(".invoice", "") + "," + "cashTendered:" + "0.00" + "," + "amount:" + jobj.getString("amount");
                        }

                        pw.append("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Failed" + "," + payment);
                        pw.newLine();
                        pw.close();

                        File file1 = new File(RECEIPT_FOLDRER_PATH, filename);

                        file1.renameTo(new File(RECEIPT_FOLDRER_PATH, filename.replace(".invoice", ".fail")));

                        return;
                    }
                    // On success, a Success line of Unpaid payments goes to the daily log and the
                    // file is deleted. A new log is created and written, an existing one appended
                    // to; the result is the same either way.
                    try {

                        File file = new File(RECEIPT_FOLDRER_PATH, df.format(date) + ".info");

                        if (file.exists() == false) {
                            file.createNewFile();

                            BufferedWriter pw = new BufferedWriter(new FileWriter(file, true));
                            JSONArray jArray = jsono_posteddata.getJSONArray("payment");
                            String payment = "";
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jobj = jArray.getJSONObject(i);
                                payment += "type:Unpaid" + "," + "refno:" + filename.replace(".invoice", "") + "," + "cashTendered:" + "0.00" + "," + "amount:" + jobj.getString("amount");
                            }

                            pw.write("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Success" + "," + payment);
                            pw.newLine();
                            pw.close();

                            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                                File file1 = new File(RECEIPT_FOLDRER_PATH, filename);
                                Log.d("Successfully_del_catch", filename);
                                file1.delete();
                                return;
                            }
                        } else {
                            BufferedWriter pw = new BufferedWriter(new FileWriter(file, true));
                            JSONArray jArray = jsono_posteddata.getJSONArray("payment");
                            String payment = "";
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jobj = jArray.getJSONObject(i);
                                payment += "type:Unpaid" + "," + "refno:" + filename.replace(".invoice", "") + "," + "cashTendered:" + "0.00" + "," + "amount:" + jobj.getString("amount");
                            }

                            pw.append("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Success" + "," + payment);
                            pw.newLine();
                            pw.close();

                            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                                File file1 = new File(RECEIPT_FOLDRER_PATH, filename);
                                Log.d("Successfully_del_catch", filename);
                                file1.delete();
                                return;
                            }
                        }
                    } catch (Exception ex) {

                        // If writing the success line throws, the invoice file is still deleted
                        // when both folders exist, so a successful post is not resent even without
                        // its log line.
                        try {

                            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                                File file = new File(RECEIPT_FOLDRER_PATH, filename);
                                Log.d("Successfully_del_catch", filename);
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only for an existing directory; a missing path or a regular file gives false.
     */
    private boolean checkDirectoryPresence(String path) {

        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Called by updateLog after a successful post of any command other than makeinvoicewithserial.
     * It prunes old daily logs, adds Success lines for the posted payments to today's log and
     * deletes the receipt file.
     */
    private void LogCreate(String filename, String posteddata) {
        try {
            //Env Variables
            Date now = new Date();

            //Initialize Calendar and taransfer the time
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);

            // Go back seven days
            calendar.add(Calendar.DAY_OF_YEAR, -7);

            // Logs dated on or before this are removed
            Date daysOld = calendar.getTime();

            String receiptPath = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

            Log.d("log_file", receiptPath);

            File pathLog = new File(receiptPath);
            for (File f : pathLog.listFiles()) {
                if (f.isFile() && f.getName().endsWith(".info")) {
                    DateFormat dttFormat = new SimpleDateFormat("MMddyyyy");
                    try {
                        // A log name parses to midnight of its day, while the cutoff keeps the
                        // current time of day. A log named for seven days ago is therefore before
                        // the cutoff and is deleted; one named for six days ago is kept.
                        Date logDate = dttFormat.parse(f.getName().replace(".info", ""));
                        if (logDate.compareTo(daysOld) <= 0)
                            f.delete();
                    } catch (Exception ex) {
                        // files whose names are not dates are kept
                    }
                }
            }

            Date date = new Date();

            DateFormat df = new SimpleDateFormat("MMddyyyy");


            // RECEIPT_FOLDRER_PATH is set by onHandleIntent to the same folder as receiptPath
            // above, so the new log lands among the files just pruned.
            File file = new File(RECEIPT_FOLDRER_PATH, df.format(date) + ".info");

            // When today's log already exists, one Success line is appended for each CASH or CARD
            // payment; other payment types are skipped.
            if (file.exists()) {
                BufferedWriter pw = new BufferedWriter(new FileWriter(file, true));
                JSONObject jsono_posteddata = new JSONObject(posteddata);

                if (!jsono_posteddata.getString("command").equals("makeinvoicewithserial")) {
                    JSONArray jArray = jsono_posteddata.getJSONArray("payment");
                    if (jArray != null) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobj = jArray.getJSONObject(i);

                            // CASH lines carry cashTendered and CARD lines carry maskedCardNum. A
                            // missing key throws a JSONException, which skips the rest of this
                            // method; updateLog still deletes the file after this returns.
                            if (jobj.getString("type").equals("CASH")) {
                                String payment = "type:" + jobj.getString("type") + "," + "refno:" + jobj.getString("refno") + "," + "cashTendered:" + jobj.getString("cashTendered") + "," + "amount:" + jobj.getString("amount");
                                pw.append("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Success" + "," + payment);
                                pw.newLine();

                            } else if (jobj.getString("type").equals("CARD")) {
                                String payment = "type:" + jobj.getString("type") + "," + "refno:" + jobj.getString("refno") + "," + "maskedCardNum:" + jobj.getString("maskedCardNum") + "," + "amount:" + jobj.getString("amount");
                                pw.append("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Success" + "," + payment);
                                pw.newLine();
                            }
                        }

                    }

                    pw.close();
                }

            } else {
                // For a new log only one line is written: payment is overwritten for each CASH or
                // CARD entry. With several payments the line holds the last one, and with none it
                // ends right after Success,.
                file.createNewFile();

                BufferedWriter pw = new BufferedWriter(new FileWriter(file, true));
                JSONObject jsono_posteddata = new JSONObject(posteddata);

                if (!jsono_posteddata.getString("command").equals("makeinvoicewithserial")) {
                    JSONArray jArray = jsono_posteddata.getJSONArray("payment");
                    String payment = "";
                    if (jArray != null) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobj = jArray.getJSONObject(i);
                            if (jobj.getString("type").equals("CASH")) {
                                payment = "type:" + jobj.getString("type") + "," + "refno:" + jobj.getString("refno") + "," + "cashTendered:" + jobj.getString("cashTendered") + "," + "amount:" + jobj.getString("amount");
                            } else if (jobj.getString("type").equals("CARD")) {
                                payment = "type:" + jobj.getString("type") + "," + "refno:" + jobj.getString("refno") + "," + "maskedCardNum:" + jobj.getString("maskedCardNum") + "," + "amount:" + jobj.getString("amount");
                            }
                        }
                    }

                    pw.write("Posted At:" + new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(date) + "," + "Success" + "," + payment);
                    pw.newLine();
                    pw.close();
                }

            }

            // The receipt file is removed here when both folders exist; updateLog deletes it again
            // after this returns and then finds nothing to remove.
            if (checkDirectoryPresence(ROOT_FOLDER_PATH) && checkDirectoryPresence(RECEIPT_FOLDRER_PATH)) {
                File file1 = new File(RECEIPT_FOLDRER_PATH, filename);
                Log.d("Successfully_delete", filename);
                file1.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
