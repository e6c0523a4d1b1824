/*
 * A click builds the list of matching files, and UploadAsync runs only when that list is non-empty
 * and a network flag is set. In the background the files are packed into one zip in the cache
 * folder and sent. The reply string, or an error text when the zip could not be made, comes back
 * to onPostExecute, which shows it and enables the button again.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files in SalesPro_DATA/RECEIPT that no upload sends (the day logs ".info" and the
 * invoices the server refused ".fail") and posts the zip with ServiceHandler.uplodFilewithInfo.
 * The server's reply is shown as it comes.
 */
public class Diagnostics extends Activity {
    private TextView tv_result;
    private Button bt_upload, bt_close;
    /**
     * api and userName come from the launching intent and stay null when it carries no extras.
     * They are passed unchanged to the upload.
     */
    private String api, userName, RECEIPT_FOLDRER_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            api = extras.getString("api");
            userName = extras.getString("username");
        }
        RECEIPT_FOLDRER_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";

        tv_result = findViewById(R.id.tv_diag_result);
        bt_upload = findViewById(R.id.bt_diag_upload);
        bt_close = findViewById(R.id.bt_diag_close);

        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<File> files = diagnosticFiles();
                if (files.isEmpty()) {
                    tv_result.setText("No diagnostic files to send.");
                } else if (!Constant.network_status && !Constant.network_status_first) {
                    tv_result.setText("You are offline. Connect to the internet and try again.");
                } else {
                    new UploadAsync(files).execute();
                }
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private ArrayList<File> diagnosticFiles() {
        ArrayList<File> files = new ArrayList<>();
        // listFiles() gives null for a missing or unreadable folder, which yields an empty list.
        // Subfolders are never searched.
        File[] listFiles = new File(RECEIPT_FOLDRER_PATH).listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                // Matching is by exact, case-sensitive suffix, so a file named "day.INFO" is left
                // out.
                if (f.isFile() && (f.getName().endsWith(".info") || f.getName().endsWith(".fail"))) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    private class UploadAsync extends AsyncTask<String, String, String> {
        private final ArrayList<File> files;

        UploadAsync(ArrayList<File> files) {
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button until onPostExecute stops a second upload from starting while
            // this one builds and sends the zip.
            bt_upload.setEnabled(false);
            tv_result.setText("Uploading " + files.size() + " file(s)...");
        }

        @Override
        protected String doInBackground(String... strings) {
            // The same file name is used every time, so each upload overwrites the previous zip.
            File zipFile = new File(getCacheDir(), "Diagnostics.zip");
            byte[] buffer = new byte[4096];
            try {
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
                for (File f : files) {
                    // Entries carry the bare file name, so the zip is flat. Names cannot clash
                    // because all the files come from one folder.
                    zos.putNextEntry(new ZipEntry(f.getName()));
                    FileInputStream in = new FileInputStream(f);
                    int len;
                    // read() returns -1 at end of file. Copying in 4096-byte chunks keeps memory
                    // use fixed whatever the file size.
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                    in.close();
                    zos.closeEntry();
                }
                zos.close();
            } catch (IOException e) {
                e.printStackTrace();
                // This text takes the place of the server reply and is shown as the result;
                // nothing is uploaded.
                return "Unable to create the zip file: " + e.getMessage();
            }
            return new ServiceHandler().uplodFilewithInfo(RECEIPT_FOLDRER_PATH, zipFile.getAbsolutePath(), userName, api);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            bt_upload.setEnabled(true);
            // A null or empty result shows a fixed message instead of a blank view.
            if (result == null || result.length() == 0) {
                tv_result.setText("No reply from the server.");
            } else {
                tv_result.setText(result);
            }
        }
    }
}
