/*
 * Lets the user browse receipt log files kept in a RECEIPT folder on external storage. One
 * background task lists the files and another reads a chosen file into a table of entries.
 * LogsListAsync runs once from onCreate, turns each file name of the form MMddyyyy.info into a
 * label of the form MMM dd yyyy, and fills the file list. Tapping a label starts LogAsync, which
 * turns the label back into the file name, parses its comma-separated lines into LogModel rows and
 * shows them under the header. The Close button and Back switch from the entry view back to the
 * file list, and Close leaves the activity when the file list is showing.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Adpter.LogAdapter;
import com.Welrolix.invoice_fuel.Model.LogModel;
import com.Welrolix.invoice_fuel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class Logview_activity extends Activity {
    /**
     * lstLogFiles shows the date labels and lstLog the parsed entries of one file; the visibility
     * of these two and of listlogheader decides which view the user is in.
     */
    private ListView lstLog, lstLogFiles;
    /**
     * Built by LogAsync on its worker thread and attached to lstLog in onPostExecute; it keeps the
     * adapter of the last file that produced rows.
     */
    private LogAdapter logadpt;
    /**
     * Date labels that LogsListAsync fills in newest-first order; the file list adapter uses this
     * list directly as its backing data.
     */
    private ArrayList<String> arrFiles = new ArrayList<>();
    private Button btnClose;
    private LinearLayout listlogheader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_sales_log);

        lstLog = findViewById(R.id.listlog);
        lstLogFiles = findViewById(R.id.listlogFiles);
        listlogheader = findViewById(R.id.listlogheader);
        btnClose = findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When entries are showing, Close steps back to the file list instead of leaving,
                // so only a press while the file list shows finishes the activity.
                if (lstLog.getVisibility() == View.VISIBLE) {
                    lstLog.setVisibility(View.GONE);
                    listlogheader.setVisibility(View.GONE);
                    lstLogFiles.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });

        // Loads the file list off the main thread; the list stays without an adapter until
        // onPostExecute attaches one.
        new LogsListAsync().execute();

        lstLogFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Each row of simple_list_item_1 is a TextView, so its text is the MMM dd yyyy
                // label that LogAsync parses back into a file name.
                TextView view1 = (TextView) view;
                new LogAsync().execute(view1.getText().toString().replace(".info",""));


            }
        });
    }

    @Override
    public void onBackPressed() {
        // The base call runs first, then the entry list and header are hidden and the file list is
        // shown.
        super.onBackPressed();

        lstLog.setVisibility(View.GONE);
        listlogheader.setVisibility(View.GONE);
        lstLogFiles.setVisibility(View.VISIBLE);
    }

    /**
     * Scans the RECEIPT folder and turns the names of its .info files into labels for the file
     * list; it returns "success" only when at least one label was made, and null otherwise.
     */
    private class LogsListAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";
            File myDir = new File(root);

            try {
                // Sorting by lastModified in descending order puts the newest files first; a file
                // whose name does not parse is skipped by the empty catch below.
                File[] listFiles = myDir.listFiles();
                // Newest files first
                Arrays.sort(listFiles, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }
                });
                for (File file : listFiles) {
                    Log.i("FILENAME", file.getName());
                    // Only plain files ending in .info are kept; a name that cannot be parsed as
                    // MMddyyyy throws and leaves no label.
                    if (file.isFile() && file.getName().endsWith(".info")) {
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
                            SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");
                            // The .info suffix is cut off first, so the parser sees only the date
                            // part, which dateFormat then writes back as month abbreviation, day
                            // and year.
                            java.util.Date formatedDate = formatter.parse(file.getName().replace(".info", ""));
                            arrFiles.add(dateFormat.format(formatedDate));
                        } catch (Exception e) {

                        }
                    }
                }

                if (arrFiles.size() > 0) {
                    return "success";
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The adapter is only built for a non-empty list, so an empty or unreadable folder
            // leaves the file list as it was.
            if (s != null && s.equals("success")) {
                if (arrFiles.size() > 0) {
                    ArrayAdapter<String> arradpt = new ArrayAdapter<String>(Logview_activity.this, android.R.layout.simple_list_item_1, arrFiles);
                    lstLogFiles.setAdapter(arradpt);
                    arradpt.notifyDataSetChanged();
                    lstLogFiles.setVisibility(View.VISIBLE);
                    lstLog.setVisibility(View.GONE);
                    listlogheader.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the .info file for one label and builds logadpt from its lines. It returns "success",
     * "no value" when the file held no usable line, or null after an I/O error.
     */
    private class LogAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";
            File myDir = new File(root);

            String filename = "";
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");

            SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");

            try {
                // The label is parsed with the display pattern and formatted with the file
                // pattern, which reverses the conversion done by LogsListAsync; if parsing fails,
                // filename stays empty and the lookup uses the bare name .info.
                java.util.Date formatedDate = dateFormat.parse(strings[0]);
                filename = formatter.format(formatedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            File file = new File(myDir, filename + ".info");
            try {
                if (file.exists()) {
                    // The folder is listed again and the file matched by its exact name, so only
                    // the one file for the chosen date is read.
                    for (File logFile : myDir.listFiles()) {

                        Log.i("FILENAME", logFile.getName());
                        if (logFile.isFile() && logFile.getName().equals(filename + ".info")) {
                            BufferedReader br = new BufferedReader(new FileReader(logFile));
                            String line;
                            ArrayList<LogModel> arrLogdata = new ArrayList<>();
                            do {
                                line = br.readLine();
                                // A line needs at least six comma-separated fields: the posted
                                // time, a field kept as is, then type, refno, cashTendered and
                                // amount, each stripped of its label prefix.
                                if (line != null && line.split(",").length >= 6) {
                                    String[] element = line.split(",");
                                    Date date = new Date();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
                                    try {
                                        // A line is dropped on ParseException when its time is not
                                        // in "MMM-dd-yyyy HH:mm:ss" form after the "Posted At:"
                                        // prefix is removed, and on NumberFormatException when its
                                        // amount is not a number.
                                        date = simpleDateFormat.parse(element[0].replace("Posted At:", "").trim());
                                        // The ##.## pattern keeps at most two decimals and drops
                                        // trailing zeros, so amount:10.00 becomes "10" and
                                        // amount:3.456 becomes "3.46".
                                        DecimalFormat df = new DecimalFormat("##.##");
                                        String val = df.format(Float.parseFloat(element[5].replace("amount:", "")));
                                        arrLogdata.add(new LogModel(date, element[1], element[2].replace("type:", ""), element[3].replace("refno:", ""), element[4].replace("cashTendered:", ""), val));
                                    } catch (ParseException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } while (line != null);
                            br.close();

                            // onPostExecute switches views only for "success", so a file with no
                            // usable line keeps the file list on screen.
                            if (arrLogdata.size() > 0) {
                                logadpt = new LogAdapter(Logview_activity.this, arrLogdata);
                            } else {
                                return "no value";
                            }
                        }
                    }
                }
                // Also reached when the file does not exist; onPostExecute then acts only if
                // logadpt is non-null.
                return "success";
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Switches to the entry view and attaches the adapter in onPostExecute, which runs on
            // the main thread where view changes must happen.
            if ("success".equals(s) && logadpt != null) {
                lstLogFiles.setVisibility(View.GONE);
                lstLog.setVisibility(View.VISIBLE);
                listlogheader.setVisibility(View.VISIBLE);
                lstLog.setAdapter(logadpt);
                logadpt.notifyDataSetChanged();
            }
        }
    }
}
