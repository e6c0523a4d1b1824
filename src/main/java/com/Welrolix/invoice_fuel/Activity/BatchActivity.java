/*
 * Closing the batch runs as a retained background task. A click clears the result fields, creates
 * an AsyncPosLinkTask and stores it in the DataFragment before starting it; the task calls run()
 * off the UI thread, and run() leaves its outcome in ptr and in poslink's BatchResponse.
 * onTaskCompleted() then reads both on the UI thread. Across a configuration change the task is
 * detached in onSaveInstanceState, and setTask() reattaches it to the new instance, which receives
 * the completion instead.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.Welrolix.invoice_fuel.Fregment.PopupDialogFragment;
import com.Welrolix.invoice_fuel.Fregment.ProgressDialogFragment;
import com.Welrolix.invoice_fuel.R;
import com.pax.poslink.BatchRequest;
import com.pax.poslink.BatchResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

/**
 * Closes the terminal's batch through PosLink and shows the totals it reports. Like the report
 * screen, it returns result 1000 to its caller when closed.
 */
public class BatchActivity extends BaseFragmentActivity implements View.OnClickListener, ProgressDialogFragment.OnSetListener {

    private static final String TAG = "BatchActivity";

    private TextView mResultCode;
    private TextView mResultTxt;
    private TextView mCreditCount;
    private TextView mCreditAmount;
    private TextView mDebitCount;
    private TextView mDebitAmount;

    /**
     * One PosLink serves both threads: run() sets its request and comm settings in the background,
     * and onTaskCompleted() reads its BatchResponse afterwards.
     */
    private final PosLink poslink = new PosLink(this, Context.class);
    /**
     * Written by run() on the worker thread and read only in onTaskCompleted(), which AsyncTask
     * calls after run() has returned.
     */
    private ProcessTransResult ptr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);

        mResultCode = findViewById(R.id.batch_response_resultCode);
        mResultTxt = findViewById(R.id.batch_response_resultTxt);
        mCreditCount = findViewById(R.id.batch_response_creditCount);
        mCreditAmount = findViewById(R.id.batch_response_creditAmount);
        mDebitCount = findViewById(R.id.batch_response_debitCount);
        mDebitAmount = findViewById(R.id.batch_response_debitAmount);
        findViewById(R.id.batch_btn_process).setOnClickListener(this);
        findViewById(R.id.back_batch).setOnClickListener(this);
        // Must come after the views are looked up. If a reattached task has already finished,
        // setTask() calls onTaskCompleted() at once, and that fills these fields.
        setTask();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Detaching before the state is saved means a task that finishes now holds its completion
        // until the recreated screen attaches, instead of touching this screen's fragments.
        if (mTask != null) {
            mTask.setActivity(null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batch_btn_process:
                mResultCode.setText("");
                mResultTxt.setText("");
                mCreditCount.setText("");
                mCreditAmount.setText("");
                mDebitCount.setText("");
                mDebitAmount.setText("");
                mTask = new AsyncPosLinkTask(this);
                // Stored before execute() so that a recreation during the run can find the task
                // and reattach it.
                dataFragment.setData(mTask);
                mTask.execute();
                break;
            case R.id.back_batch:
                onBackPressed();
                break;
        }
    }

    /**
     * Sends a batch close for all EDC types, with the comm settings from setting.ini.
     */
    @Override
    public void run() {
        BatchRequest request = new BatchRequest();
        request.TransType = request.ParseTransType("BATCHCLOSE");
        request.EDCType = request.ParseEDCType("ALL");

        // setting.ini is read from the app's private files folder, the same folder PosLink is told
        // to use.
        poslink.appDataFolder = getApplicationContext().getFilesDir().getAbsolutePath();
        poslink.BatchRequest = request;
        poslink.SetCommSetting(SettingINI.getCommSettingFromFile(poslink.appDataFolder + "/setting.ini"));
        ptr = poslink.ProcessTrans();
    }

    @Override
    public void onTaskCompleted() {
        // Cleared first, so a later recreation does not reattach a finished task and report it
        // twice.
        dataFragment.removeData();
        // Only an OK result reads the response fields. Any other code is logged and shown with its
        // message in a popup.
        if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
            BatchResponse response = poslink.BatchResponse;
            mResultCode.setText(response.ResultCode);
            mResultTxt.setText(response.ResultTxt);
            mCreditCount.setText(response.CreditCount);
            mCreditAmount.setText(response.CreditAmount);
            mDebitCount.setText(response.DebitCount);
            mDebitAmount.setText(response.DebitAmount);
        } else {
            Log.e(TAG, "Batch Error! " + ptr.Code + " " + ptr.Msg);
            PopupDialogFragment.newInstance(String.valueOf(ptr.Code), ptr.Msg, true, true)
                    .show(getSupportFragmentManager(), "batch_failure");
        }
    }

    @Override
    public DialogFragment createDialog() {
        return ProgressDialogFragment.newInstance("Batch closing...", false, false);
    }

    @Override
    public void onSetListener(ProgressDialog dialog, boolean isCancelable, boolean isCancelableOnTouchOutside) {
    }

    @Override
    public void onBackPressed() {
        // The caller gets result code 1000 whether or not a batch was closed.
        setResult(1000, new Intent(BatchActivity.this, MainActivity.class));
        finish();
    }
}
