/*
 * Runs one card payment on a POSLink terminal and returns its outcome as an activity result.
 * onCreate prefills the form from intent extras and clicks the process button itself. onClick
 * clears the response views, stores a new task in dataFragment and executes it, and run() drives
 * process(), which fills a PaymentRequest on the UI thread and blocks in ProcessTrans while
 * statusPoller posts prompts. onTaskCompleted maps the static ptr to handler message 100, 101 or
 * 102, and the handler fills the response views, then returns them through responseJson or shows a
 * Retry alert. While dataFragment holds data, onResume and onKeyDown treat a transaction as
 * running.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.Welrolix.invoice_fuel.Fregment.PopupDialogFragment;
import com.Welrolix.invoice_fuel.Fregment.ProgressDialogFragment;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Util;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import java.util.concurrent.FutureTask;

/**
 * Serves as its own click and touch listener for the form, and as the ProgressDialogFragment
 * listener that wires the dialog's cancel actions to the terminal; mTask and dataFragment are not
 * declared here and come from BaseFragmentActivity.
 */
public class Payment_Activity extends BaseFragmentActivity implements View.OnClickListener,View.OnTouchListener, ProgressDialogFragment.OnSetListener
{
    private static final String TAG = "Payment_Activity";
    /**
     * Static, so the value outlives any single instance of this screen. It is 0 until an approved
     * reply sets it to 100 in handler case 100, or to 102 in cases 101/102, and responseJson sends
     * it as the Success extra.
     */
    private static int success_trns=0;
    private Spinner mRequest_Tender = null;
    /**
     * Text of the tender spinner's selection, captured together with mLast_Request_Trans in
     * setPaymentRequest; generateReceipt prints both, so they stay null until a request has been
     * built.
     */
    private String mLast_Request_Tender = null;

    private Spinner mRequest_Trans = null;
    private String mLast_Request_Trans = null;

    private EditText mRequest_Amount = null;
    private EditText mRequest_CashBackAmt = null;
    private EditText mRequest_ClerkID = null;
    private EditText mRequest_Zip = null;
    private EditText mRequest_TipAmt = null;
    private EditText mRequest_TaxAmt = null;
    private EditText mRequest_FuelAmt = null;
    private EditText mRequest_Street = null;
    private EditText mRequest_SurchargeAmt = null;
    private EditText mRequest_PONum = null;
    private EditText mRequest_OrigRefNum = null;
    private EditText mRequest_InvNum = null;
    private EditText mRequest_ECRRefNum = null;
    private EditText mRequest_AuthCode = null;
    private EditText mRequest_ExtData = null;
    private Button processBtn;

    private TextView mResponse_ResultCode = null;
    private TextView mResponse_ResultTxt = null;
    private TextView mResponse_AuthCode = null;
    private TextView mResponse_ApprovedAmount = null;
    private TextView mResponse_AvsResponse = null;
    private TextView mResponse_BogusAccountNum = null;
    private TextView mResponse_CardType = null;
    private TextView mResponse_CvResponse = null;
    private TextView mResponse_HostCode = null;
    private TextView mResponse_HostResponse = null;
    private TextView mResponse_Message = null;
    private TextView mResponse_RefNum = null;
    private TextView mResponse_RemainingBalance = null;
    private TextView mResponse_ExtraBalance = null;
    private TextView mResponse_RequestedAmount = null;
    private TextView mResponse_Timestamp = null;
    /**
     * Set from the action extra. Only the exact value Sale_evm_print makes responseJson return to
     * Sales_Activity; any other value, including this empty default, goes to MainActivity.
     */
    private String action = "";

    private TextView mResponse_ExtDAta = null;
    /**
     * payProcess shows the request summary built in setPaymentRequest, and payProcessResponse
     * shows reply fields written by setPaymentResponse.
     */
    private TextView payProcess;
    private TextView payProcessResponse;
    /**
     * One PosLink per screen: process, statusPoller, the cancel listeners, onTaskCompleted and
     * generateReceipt all work on this same object, and its PaymentResponse field holds the latest
     * reply.
     */
    private final PosLink poslink = new PosLink(this, Context.class);
    private AlertDialog.Builder alertDialog;
    /**
     * Static result of the last ProcessTrans call, written by process() and read by
     * onTaskCompleted; because it is static, every instance of this screen shares it.
     */
    private static ProcessTransResult ptr;

    /**
     * Builds the form, prefills it from the launch extras and starts the transaction without user
     * input. initJob has to come before the extras are applied, since every view field stays null
     * until it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        this.alertDialog = new AlertDialog.Builder(this);
        initJob();

        Bundle extras = getIntent().getExtras();

        // getExtras() is dereferenced with no null check, so the screen must be launched with an
        // extras Bundle, even if all keys are absent.
        if (extras.getString("action") != null)
        {
            action= extras.getString("action");
        }
        if (extras.getString("EDC_Type")!=null)
        {
            // getPosition searches the spinner's adapter for the extra's text, so EDC_Type, like
            // Trans_type below, has to equal one of the spinner entries exactly to select it.
            ArrayAdapter adapter = (ArrayAdapter) this.mRequest_Tender.getAdapter();
            this.mRequest_Tender.setSelection(adapter.getPosition(extras.getString("EDC_Type")));
        }
        extras = getIntent().getExtras();
        if (extras.getString("Trans_type")!=null)
        {
            ArrayAdapter adapter = (ArrayAdapter) this.mRequest_Trans.getAdapter();
            this.mRequest_Trans.setSelection(adapter.getPosition(extras.getString("Trans_type")));
        }
        // Each remaining optional extra overwrites its field only when the key is present; an
        // absent key leaves that field's text untouched.
        if (extras.getString("Amount")!=null)
        {
            this.mRequest_Amount.setText(extras.getString("Amount"));
        }
        if (extras.getString("Cash_back_amount")!=null)
        {
            this.mRequest_CashBackAmt.setText(extras.getString("Cash_back_amount"));
        }
        if (extras.getString("Tip_amount")!=null)
        {
            this.mRequest_TipAmt.setText(extras.getString("Tip_amount"));
        }
        if (extras.getString("Clerk_ID")!=null)
        {
            this.mRequest_ClerkID.setText(extras.getString("Clerk_ID"));
        }

        if (extras.getString("ECR_Ref")!=null)
        {
            // An empty ECR_Ref becomes 1, so whenever this extra is present the field ends up
            // non-empty; a missing extra leaves the field as it was.
            if(extras.getString("ECR_Ref").equals("")){
                this.mRequest_ECRRefNum.setText("1");
            }
            else{
                this.mRequest_ECRRefNum.setText(extras.getString("ECR_Ref"));
            }

        }
        if (extras.getString("Number")!=null)
        {
            this.mRequest_InvNum.setText(extras.getString("Number"));
        }

        if (extras.getString("street")!=null)
        {
            this.mRequest_Street.setText(extras.getString("street"));
        }

        if (extras.getString("Exta_data")!=null)
        {
            this.mRequest_ExtData.setText(extras.getString("Exta_data"));
        }

        setTask();
        // callOnClick invokes onClick directly, so the transaction task is created and executed
        // before onCreate returns.
        processBtn.callOnClick();
    }

    /**
     * Shows a failure alert whose single button, labelled Retry, ends this screen. The one builder
     * from onCreate is reused, so each call overwrites its title, message, icon and button before
     * show().
     */
    private void showAlertDialog(String title, String msg)
    {
        this.alertDialog.setTitle(title);
        this.alertDialog.setMessage(msg);
        this.alertDialog.setIcon(R.drawable.delete);
        this.alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    Intent intent = new Intent(Payment_Activity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Result code 1000 is also the one responseJson and onKeyDown use, so callers
                    // can tell outcomes apart only by extras; this intent carries none, while
                    // responseJson adds Return_From and the reply fields.
                    setResult(1000, intent);
                    Payment_Activity.this.finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        this.alertDialog.show();
    }

    /**
     * The null check covers a save that comes before onClick has ever created a task; after
     * detaching, the existing onResume logic reattaches the task only while dataFragment still
     * holds it.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        if (this.mTask != null) {
            this.mTask.setActivity(null);
        }
        super.onSaveInstanceState(outState);
    }

    protected void onResume()
    {
        super.onResume();
        // Back from the background, the task detached above is attached again until it has ended.
        if (this.dataFragment.getData() != null) {
            this.mTask.setActivity(this);
        }
    }

    /**
     * Looks up every form and response view; later methods dereference these fields without null
     * checks, so this must run first in onCreate. Touches on the amount and street fields go to
     * onTouch, and the extra-data and receipt buttons are routed to onClick, which acts only on
     * the process button's id.
     */
    private void initJob()
    {
        payProcess = findViewById(R.id.tv_multiline);
        payProcessResponse = findViewById(R.id.tv_multilineres);
        this.mRequest_Tender = findViewById(R.id.payment_request_tenderType);
        // Starts on the first tender entry; onCreate may then move it to the EDC_Type extra.
        this.mRequest_Tender.setSelection(0);
        this.mRequest_Trans = findViewById(R.id.payment_request_transType);
        this.processBtn = findViewById(R.id.payment_btn_process);
        this.processBtn.setOnClickListener(this);
        this.mRequest_Amount = findViewById(R.id.payment_request_amount);

        this.mRequest_CashBackAmt = findViewById(R.id.payment_request_cashbackAmt);

        this.mRequest_ClerkID = findViewById(R.id.payment_request_clerkId);

        this.mRequest_Zip = findViewById(R.id.payment_request_zip);

        this.mRequest_TipAmt = findViewById(R.id.payment_request_tipAmt);
        this.mRequest_TipAmt.setOnTouchListener(this);

        this.mRequest_TaxAmt = findViewById(R.id.payment_request_taxAmt);
        this.mRequest_TaxAmt.setOnTouchListener(this);

        this.mRequest_FuelAmt = findViewById(R.id.payment_request_fuelAmt);
        this.mRequest_FuelAmt.setOnTouchListener(this);

        this.mRequest_Street = findViewById(R.id.payment_request_street);
        this.mRequest_Street.setOnTouchListener(this);

        this.mRequest_SurchargeAmt = findViewById(R.id.payment_request_surchargeAmt);
        this.mRequest_SurchargeAmt.setOnTouchListener(this);

        this.mRequest_PONum = findViewById(R.id.payment_request_PONum);
        this.mRequest_OrigRefNum = findViewById(R.id.payment_request_orgRefNum);
        this.mRequest_InvNum = findViewById(R.id.payment_request_invNum);
        this.mRequest_ECRRefNum = findViewById(R.id.payment_request_ecrRefNum);
        this.mRequest_AuthCode = findViewById(R.id.payment_request_authCode);
        findViewById(R.id.payment_request_set_extdata).setOnClickListener(this);
        this.mRequest_ExtData = findViewById(R.id.payment_request_extData);

        this.mResponse_ResultCode = findViewById(R.id.payment_response_resultCode);
        this.mResponse_ResultTxt = findViewById(R.id.payment_response_resultTxt);
        this.mResponse_AuthCode = findViewById(R.id.payment_response_authCode);
        this.mResponse_ApprovedAmount = findViewById(R.id.payment_response_approvedAmt);
        this.mResponse_AvsResponse = findViewById(R.id.payment_response_avsResponse);
        this.mResponse_BogusAccountNum = findViewById(R.id.payment_response_bogusAccountNum);
        this.mResponse_CardType = findViewById(R.id.payment_response_cardType);
        this.mResponse_CvResponse = findViewById(R.id.payment_response_cvResponse);
        this.mResponse_HostCode = findViewById(R.id.payment_response_hostCode);
        this.mResponse_HostResponse = findViewById(R.id.payment_response_hostResponse);
        this.mResponse_Message = findViewById(R.id.payment_response_message);
        this.mResponse_RefNum = findViewById(R.id.payment_response_refNum);
        this.mResponse_RemainingBalance = findViewById(R.id.payment_response_remainingBalance);
        this.mResponse_ExtraBalance = findViewById(R.id.payment_response_extraBalance);
        this.mResponse_RequestedAmount = findViewById(R.id.payment_response_requestedAmt);
        this.mResponse_Timestamp = findViewById(R.id.payment_response_timestamp);
        this.mResponse_ExtDAta = findViewById(R.id.payment_response_extData);
        findViewById(R.id.payment_show_receipt).setOnClickListener(this);
    }

    /**
     * Runs the whole blocking transaction. It fills the request, loads communication settings from
     * setting.ini in the app's files folder, and calls ProcessTrans while statusPoller runs
     * alongside. Its result lands in the static ptr for onTaskCompleted. Because it sleeps and
     * blocks in ProcessTrans, calling it on the UI thread would freeze the screen for the whole
     * transaction.
     */
    private void process()
    {
        final PaymentRequest payrequest = new PaymentRequest();
        // The request is read from the views and shown in them, so it is built on the UI thread.
        FutureTask<Void> fillRequest = new FutureTask<Void>(new Runnable() {
            public void run() { setPaymentRequest(payrequest); }
        }, null);
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise. Either way, get() waits until setPaymentRequest has finished, so the request
        // is complete before poslink receives it; any failure inside the fill is only printed.
        runOnUiThread(fillRequest);
        try { fillRequest.get(); } catch (Exception e) { e.printStackTrace(); }
        Log.i(TAG,"payrequest.TenderType"+payrequest.TenderType+"payrequest.TransType"+payrequest.TransType);
        this.poslink.appDataFolder = getApplicationContext().getFilesDir().getAbsolutePath();
        this.poslink.PaymentRequest = payrequest;
        // The settings path is built from appDataFolder, so that field must be assigned on the
        // line above first.
        this.poslink.SetCommSetting(SettingINI.getCommSettingFromFile(this.poslink.appDataFolder + "/setting.ini"));

        // poll the terminal status while the transaction runs
        this.mHandler.postDelayed(this.statusPoller, 500L);

        try
        {
            // The 500 ms wait matches the poller's first delay, so ProcessTrans begins about when
            // the first status poll is due.
            Thread.sleep(500L);
            // Blocks this thread until ProcessTrans returns its result. The matching reply stays
            // in poslink.PaymentResponse, which onTaskCompleted and generateReceipt read later.
            ptr = this.poslink.ProcessTrans();
            // statusPoller reposts itself, so without this removal it would keep querying the
            // terminal every 500 ms after the transaction ended.
            this.mHandler.removeCallbacks(this.statusPoller);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the form into request and builds a readable summary in payProcess. Each optional
     * field is appended on its own line only when its text is non-empty, and payProcess is reset
     * to the growing text after each addition. For example, with only Tip filled as 1.00, the text
     * is the Processing line, an empty line from its trailing newline, then Tip Amount: 1.00. It
     * touches views, so it must run on the UI thread, which process ensures.
     */
    private void setPaymentRequest(PaymentRequest request)
    {
        // getSelectedItem is dereferenced directly, so both spinners need a selected entry when a
        // transaction starts.
        this.mLast_Request_Tender = this.mRequest_Tender.getSelectedItem().toString();
        this.mLast_Request_Trans = this.mRequest_Trans.getSelectedItem().toString();
        // TransType and TenderType are produced by the request's own parse methods from the
        // spinner texts, so the spinner entries are exactly the strings those parsers receive.
        request.TransType = request.ParseTransType(this.mLast_Request_Trans);
        request.Amount = Util.getStringFromEdit(this.mRequest_Amount, request.Amount);
        request.TenderType = request.ParseTenderType(this.mLast_Request_Tender);

        String display = "Processing "+this.mLast_Request_Trans+ " for Amount "+ this.mRequest_Amount.getText()+ " having EDCType "+this.mLast_Request_Tender+"\n";
        payProcess.setText(display);

        request.CashBackAmt = Util.getStringFromEdit(this.mRequest_CashBackAmt, request.CashBackAmt);
        if(!this.mRequest_CashBackAmt.getText().toString().equals("")){
            display+= "\nCashback: "+this.mRequest_CashBackAmt.getText().toString();
            payProcess.setText(display);
        }

        request.ClerkID = Util.getStringFromEdit(this.mRequest_ClerkID, request.ClerkID);
        if(!this.mRequest_ClerkID.getText().toString().equals("")){
            display+= "\nClerkID: "+ this.mRequest_ClerkID.getText().toString();
            payProcess.setText(display);
        }

        request.Zip = Util.getStringFromEdit(this.mRequest_Zip, request.Zip);
        if(!this.mRequest_Zip.getText().toString().equals("")){
            display+= "\nZip: "+this.mRequest_Zip.getText().toString();
            payProcess.setText(display);
        }

        request.TipAmt = Util.getStringFromEdit(this.mRequest_TipAmt, request.TipAmt);
        if(!this.mRequest_TipAmt.getText().toString().equals("")){
            display+= "\nTip Amount: "+this.mRequest_TipAmt.getText().toString();
            payProcess.setText(display);
        }

        request.TaxAmt = Util.getStringFromEdit(this.mRequest_TaxAmt, request.TaxAmt);
        if(!this.mRequest_TaxAmt.getText().toString().equals("")){
            display+= "\nTax Amount: "+this.mRequest_TaxAmt.getText().toString();
            payProcess.setText(display);
        }

        request.FuelAmt = Util.getStringFromEdit(this.mRequest_FuelAmt, request.FuelAmt);
        if(!this.mRequest_FuelAmt.getText().toString().equals("")){
            display+= "\nFuel Amount: "+this.mRequest_FuelAmt.getText().toString();
            payProcess.setText(display);
        }

        request.Street = Util.getStringFromEdit(this.mRequest_Street, request.Street);
        if(!this.mRequest_Street.getText().toString().equals("")){
            display+= "\nStreet: "+this.mRequest_Street.getText().toString();
            payProcess.setText(display);
        }

        request.SurchargeAmt = Util.getStringFromEdit(this.mRequest_SurchargeAmt, request.SurchargeAmt);
        if(!this.mRequest_SurchargeAmt.getText().toString().equals("")){
            display+= "\nSurcharge Amount: "+this.mRequest_SurchargeAmt.getText().toString();
            payProcess.setText(display);
        }

        request.PONum = Util.getStringFromEdit(this.mRequest_PONum, request.PONum);
        if(!this.mRequest_PONum.getText().toString().equals("")){
            display+= "\nPO Num: "+this.mRequest_PONum.getText().toString();
            payProcess.setText(display);
        }

        request.OrigRefNum = Util.getStringFromEdit(this.mRequest_OrigRefNum, request.OrigRefNum);
        if(!this.mRequest_OrigRefNum.getText().toString().equals("")){
            display+= "\nOrig Ref Num: "+this.mRequest_OrigRefNum.getText().toString();
            payProcess.setText(display);
        }

        request.InvNum = Util.getStringFromEdit(this.mRequest_InvNum, request.InvNum);
        if(!this.mRequest_InvNum.getText().toString().equals("")){
            display+= "\nInv Num: "+this.mRequest_InvNum.getText().toString();
            payProcess.setText(display);
        }

        request.ECRRefNum = Util.getStringFromEdit(this.mRequest_ECRRefNum, request.ECRRefNum);
        if(!this.mRequest_ECRRefNum.getText().toString().equals("")){
            display+= "\nECR Ref Num: "+this.mRequest_ECRRefNum.getText().toString();
            payProcess.setText(display);
        }

        request.AuthCode = Util.getStringFromEdit(this.mRequest_AuthCode, request.AuthCode);
        if(!this.mRequest_AuthCode.getText().toString().equals("")){
            display+= "\nAuth Code: "+this.mRequest_AuthCode.getText().toString();
            payProcess.setText(display);
        }

        request.ExtData = Util.getStringFromEdit(this.mRequest_ExtData, request.ExtData);
        if(!this.mRequest_ExtData.getText().toString().equals("")){
            display+= "\nExt Data: "+this.mRequest_ExtData.getText().toString();
            payProcess.setText(display);
        }
    }

    /**
     * Copies each reply field into its response view. Each non-empty field replaces, rather than
     * extends, payProcessResponse, so it ends up showing only the last non-empty field in this
     * order: Ext Data when the reply has any, otherwise Time Stamp, and so on upward.
     */
    private void setPaymentResponse(PaymentResponse obj)
    {
        // TextView shows a null text as empty, so a missing reply field makes the check below see
        // an empty string and skip that field.
        this.mResponse_ResultCode.setText(obj.ResultCode);
        if(!this.mResponse_ResultCode.getText().toString().equals("")){
            String display = "\nResult Code: "+this.mResponse_ResultCode.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_ResultTxt.setText(obj.ResultTxt);
        if(!this.mResponse_ResultTxt.getText().toString().equals("")){
            String display = "\nResult Text: "+this.mResponse_ResultTxt.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_AuthCode.setText(obj.AuthCode);
        if(!this.mResponse_AuthCode.getText().toString().equals("")){
            String display = "\nAuth Code: "+this.mResponse_AuthCode.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_ApprovedAmount.setText(obj.ApprovedAmount);
        if(!this.mResponse_ApprovedAmount.getText().toString().equals("")){
            String display = "\nApproved Amount: "+this.mResponse_ApprovedAmount.getText().toString();
        payProcessResponse.setText(display);}

        this.mResponse_AvsResponse.setText(obj.AvsResponse);
        if(!this.mResponse_AvsResponse.getText().toString().equals("")){
            String display = "\nAvs Response: "+this.mResponse_AvsResponse.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_BogusAccountNum.setText(obj.BogusAccountNum);
        if(!this.mResponse_BogusAccountNum.getText().toString().equals("")){
            String display = "\nBogus Accuount Num: "+this.mResponse_BogusAccountNum.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_CardType.setText(obj.CardType);
        if(!this.mResponse_CardType.getText().toString().equals("")){
            String display = "\nCard Type: "+this.mResponse_CardType.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_CvResponse.setText(obj.CvResponse);
        if(!this.mResponse_CvResponse.getText().toString().equals("")){
            String display = "\nCV Response: "+this.mResponse_CvResponse.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_HostCode.setText(obj.HostCode);
        if(!this.mResponse_HostCode.getText().toString().equals("")){
            String display = "\nHost Code: "+this.mResponse_HostCode.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_HostResponse.setText(obj.HostResponse);
        if(!this.mResponse_HostResponse.getText().toString().equals("")){
            String display = "\nHost Response: "+this.mResponse_HostResponse.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_Message.setText(obj.Message);
        if(!this.mResponse_Message.getText().toString().equals("")){
            String display = "\nMessage: "+this.mResponse_Message.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_RefNum.setText(obj.RefNum);
        if(!this.mResponse_RefNum.getText().toString().equals("")){
            String display = "\nRef Num: "+this.mResponse_RefNum.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_RemainingBalance.setText(obj.RemainingBalance);
        if(!this.mResponse_RemainingBalance.getText().toString().equals("")){
            String display = "\nRemaining Balance: "+this.mResponse_RemainingBalance.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_ExtraBalance.setText(obj.ExtraBalance);
        if(!this.mResponse_ExtraBalance.getText().toString().equals("")){
            String display = "\nExtra Balance: "+this.mResponse_ExtraBalance.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_RequestedAmount.setText(obj.RequestedAmount);
        if(!this.mResponse_RequestedAmount.getText().toString().equals("")){
            String display = "\nRequested Amount: "+this.mResponse_RequestedAmount.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_Timestamp.setText(obj.Timestamp);
        if(!this.mResponse_Timestamp.getText().toString().equals("")){
            String display = "\nTime Stamp: "+this.mResponse_Timestamp.getText().toString();
            payProcessResponse.setText(display);}

        this.mResponse_ExtDAta.setText(obj.ExtData);
        if(!this.mResponse_ExtDAta.getText().toString().equals("")){
            String display = "\nExt Data: "+this.mResponse_ExtDAta.getText().toString();
            payProcessResponse.setText(display);}
    }

    /**
     * Blanks the response views before each run, so values left from an earlier reply do not reach
     * the handler's result-code checks or responseJson.
     */
    private void initPaymentResponse()
    {
        this.mResponse_ResultCode.setText("");
        this.mResponse_ResultTxt.setText("");
        this.mResponse_AuthCode.setText("");
        this.mResponse_ApprovedAmount.setText("");
        this.mResponse_AvsResponse.setText("");
        this.mResponse_BogusAccountNum.setText("");
        this.mResponse_CardType.setText("");
        this.mResponse_CvResponse.setText("");
        this.mResponse_HostCode.setText("");
        this.mResponse_HostResponse.setText("");
        this.mResponse_Message.setText("");
        this.mResponse_RefNum.setText("");
        this.mResponse_RemainingBalance.setText("");
        this.mResponse_RequestedAmount.setText("");
        this.mResponse_Timestamp.setText("");
        this.mResponse_ExtDAta.setText("");
    }

    /**
     * Only the process button starts work. Each tap clears the response views, creates a fresh
     * AsyncPosLinkTask bound to this activity and stores it in dataFragment before execute.
     * onResume and onKeyDown therefore see a running transaction until onTaskCompleted removes it;
     * other view ids fall through with no effect.
     */
    public void onClick(View v)
    {
        if (v.getId() == R.id.payment_btn_process)
        {
            initPaymentResponse();
            this.mTask = new AsyncPosLinkTask(this);

            // Stored before execute so the task is already marked as running when its work begins.
            this.dataFragment.setData(this.mTask);
            this.mTask.execute(new Void[0]);
        }
    }

    /**
     * Request code 301 with RESULT_OK fills the extended-data field from the Payment_ExtData
     * extra; any other result leaves the form unchanged and is passed on to the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == 301) && (resultCode == RESULT_OK)) {
            this.mRequest_ExtData.setText(data.getStringExtra("Payment_ExtData"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts at -1, so any first reading other than -1 counts as a change and can raise a prompt.
     */
    private int lastReportedStatus = -1;
    /**
     * Polls the terminal every 500 ms, from its first post in process until removeCallbacks stops
     * it. It sends message 103 only when the status differs from the last one seen: 0 card input,
     * 1 PIN entry, 2 signature, 3 online processing, 4 new card input. For example, readings 0, 0,
     * 1 produce two prompts, card input then PIN entry.
     */
    private final Runnable statusPoller = new Runnable()
    {
        public void run()
        {
            try
            {
                Thread.sleep(0L);
                int status = Payment_Activity.this.poslink.GetReportedStatus();

                if (status != Payment_Activity.this.lastReportedStatus)
                {
                    if (status != 0) {
                        if (status != 1) {
                            if (status != 2) {
                                if (status != 3) {
                                    if (status == 4)
                                    {
                                        Message message = new Message();
                                        message.what = 103;
                                        message.obj = "Ready for NEW CARD INPUT";
                                        Payment_Activity.this.mHandler.sendMessage(message);
                                    }
                                }
                                else
                                {
                                    Message message = new Message();
                                    message.what = 103;
                                    message.obj = "Ready for ONLINE PROCESSING";
                                    Payment_Activity.this.mHandler.sendMessage(message);
                                }
                            }
                            else
                            {
                                Message message = new Message();
                                message.what = 103;
                                message.obj = "Ready for SIGNATURE";
                                Payment_Activity.this.mHandler.sendMessage(message);
                            }
                        }
                        else
                        {
                            Message message = new Message();
                            message.what = 103;
                            message.obj = "Ready for PIN ENTRY";
                            Payment_Activity.this.mHandler.sendMessage(message);
                        }
                    }
                    else
                    {
                        Message message = new Message();
                        message.what = 103;
                        message.obj = "Ready for CARD INPUT";
                        Payment_Activity.this.mHandler.sendMessage(message);
                    }
                    // Updated for every new value, including ones with no prompt, so a repeated
                    // status never prompts twice in a row.
                    Payment_Activity.this.lastReportedStatus = status;
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // Reposts itself after every run, even after an interruption; only the removeCallbacks
            // call in process ends the cycle.
            Payment_Activity.this.mHandler.postDelayed(this, 500L);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, here the main
     * thread creating the activity. Every case below therefore runs on the UI thread, whatever
     * thread calls sendMessage. Codes: 100 OK reply, 101 error, 102 time-out, 103 status prompt.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    // msg.obj is poslink.PaymentResponse as placed by onTaskCompleted.
                    Payment_Activity.this.setPaymentResponse((PaymentResponse)msg.obj);
                    // Only result code 000000 counts as approved. success_trns is set first
                    // because responseJson copies it into the Success extra.
                    if((Payment_Activity.this.mResponse_ResultCode.getText().toString()).equals("000000")){
                        success_trns=100;
                        Payment_Activity.this.responseJson();
                    }
                    else{
                        // Any other result code ends in the Retry alert, which itself finishes the
                        // screen with result 1000.
                        Payment_Activity.this.showAlertDialog("Unable To Process","Please try Card Again");
                    }
                    break;
                case 102:
                case 101:
                    try
                    {
                        // Title and Message come from the Bundle built in onTaskCompleted:
                        // String.valueOf of ptr.Code and ptr.Msg.
                        DialogFragment popupDialogFragment=PopupDialogFragment.newInstance(msg.getData().getString("Title"), msg.getData().getString("Message"),true, true);

                        popupDialogFragment.show(Payment_Activity.this.getSupportFragmentManager(), "payment_failure");
                        getSupportFragmentManager().beginTransaction().commit();
                        // The result code view is filled only by setPaymentResponse, which these
                        // cases never call. After the clearing in onClick it reads empty here, so
                        // the Retry alert follows the popup.
                        if((Payment_Activity.this.mResponse_ResultCode.getText().toString()).equals("000000")){
                            success_trns=102;
                            Payment_Activity.this.responseJson();
                        }
                        else{
                            Payment_Activity.this.showAlertDialog("Unable To Process","Please try Card Again");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 103:
                    // a prompt that comes while the screen is in the background is not shown
                    if (getSupportFragmentManager().isStateSaved()) break;
                    // Each new status shows another popup under the same tag; this code does not
                    // dismiss earlier status popups.
                    DialogFragment popupDialogFragment=PopupDialogFragment.newInstance("REPORTED STATUS", msg.obj.toString(),false, true);
                    popupDialogFragment.show(Payment_Activity.this.getSupportFragmentManager(), "payment_status");
                    getSupportFragmentManager().beginTransaction().commit();
                    break;
            }
        }
    };

    /**
     * Only calls process(), so ptr holds this run's result once run() returns, which
     * onTaskCompleted depends on.
     */
    public void run()
    {
        process();
    }

    /**
     * Wires cancellation into the progress dialog. enableCancel adds a Cancel Process button, and
     * enableCancelOnDismiss makes dismissing the dialog cancel as well; both paths call
     * CancelTrans on the shared poslink.
     */
    public void onSetListener(ProgressDialog progressDialog, boolean enableCancel, boolean enableCancelOnDismiss)
    {
        if (enableCancel)
        {
            progressDialog.setButton("Cancel Process", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Payment_Activity.this.poslink.CancelTrans();
                }
            });
        }
        if (enableCancelOnDismiss) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    Payment_Activity.this.poslink.CancelTrans();
                }
            });
        }
    }

    /**
     * Clears dataFragment first, so the screen stops treating the transaction as running, then
     * maps ptr.Code to a handler message. OK sends 100 with poslink.PaymentResponse; TimeOut sends
     * 102 and every other code sends 101, each with the code and ptr.Msg in a Bundle. All view
     * work happens later in mHandler.
     */
    public void onTaskCompleted()
    {
        this.dataFragment.removeData();
        if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK)
        {
            Message message = new Message();
            message.what = 100;
            message.obj = this.poslink.PaymentResponse;
            this.mHandler.sendMessage(message);

            Log.i(TAG, "Transaction succeed!");
        }
        else if (ptr.Code == ProcessTransResult.ProcessTransResultCode.TimeOut)
        {
            Message message = new Message();
            message.what = 102;
            Bundle bundle = new Bundle();

            bundle.putString("Title", String.valueOf(ptr.Code));
            bundle.putString("Message", ptr.Msg);
            message.setData(bundle);

            this.mHandler.sendMessage(message);
            Log.e(TAG, "Transaction TimeOut! " + ptr.Code);
            Log.e(TAG, "Transaction TimeOut! " + ptr.Msg);
        }
        else
        {
            Message message = new Message();
            message.what = 101;
            Bundle bundle = new Bundle();

            bundle.putString("Title", String.valueOf(ptr.Code));
            bundle.putString("Message", ptr.Msg);
            message.setData(bundle);

            this.mHandler.sendMessage(message);
            Log.e(TAG, "Transaction Error! " + ptr.Code);
            Log.e(TAG, "Transaction Error! " + ptr.Msg);
        }
    }

    /**
     * Returns false so touches on the amount and street fields are not consumed and those fields
     * keep their normal focus and typing behaviour.
     */
    public boolean onTouch(View view, MotionEvent event)
    {
        return false;
    }

    /**
     * Supplies the progress dialog shown for the transaction, with the payment_process_prompt text
     * and the flags that ProgressDialogFragment.newInstance takes.
     */
    public DialogFragment createDialog()
    {
        return ProgressDialogFragment.newInstance(getResources().getString(R.string.payment_process_prompt), true, false);
    }

    /**
     * Builds an HTML receipt from poslink.PaymentResponse as Util.paddingLine rows inside one
     * table, 40% wide in landscape and full width otherwise. An approved reply gets amount, host
     * data, ExtData fields and a signature block; any other reply gets only its message between
     * two rule lines.
     */
    public String generateReceipt()
    {
        String receipt = "<html><body>";
        PaymentResponse result = this.poslink.PaymentResponse;

        receipt+="<table width=\"";
        Configuration config = getResources().getConfiguration();
        receipt+=config.orientation==Configuration.ORIENTATION_LANDSCAPE?"40%":"100%";
        receipt+="\" align=\"center\" border=\"0\">";

        receipt+="<tbody>";
        String timestamp = result.Timestamp;

        // A non-empty timestamp must hold at least 14 characters ordered year, month, day, hour,
        // minute, second. Characters 4-6 and 6-8 become month and day and 0-4 the year, printed as
        // MM/DD/YYYY, and 8-14 become HH:MM:SS.
        if (timestamp.length() > 0) {
            receipt+=Util.paddingLine(timestamp.substring(4, 6) + "/" + timestamp.substring(6, 8) + "/" + timestamp.substring(0, 4), timestamp.substring(8, 10) + ":" + timestamp.substring(10, 12) + ":" + timestamp.substring(12, 14));
            receipt+=Util.paddingLine("&nbsp;");
        }

        // Uses the spinner texts saved by setPaymentRequest, so the receipt shows what was
        // requested rather than the current spinner state.
        receipt+=Util.paddingLine(mLast_Request_Tender + " " + mLast_Request_Trans + ":", "");
        receipt+=Util.paddingLine("&nbsp;");

        receipt+=Util.paddingLine("Transaction #:", result.RefNum);

        if (result.CardType.length() > 0) {
            receipt+=Util.paddingLine("Card Type:", result.CardType);
        }
        receipt+=Util.paddingLine("Account:", result.BogusAccountNum);

        // The checks test digits 0 to 5 in order with contains, so the first digit found wins; a
        // value of 10, for example, maps to Manual. If none match, the description stays
        // BogusAccountNum, and the Entry row is printed only when the value is non-empty.
        String entryMode = Util.findXMl(this.poslink.PaymentResponse.ExtData, "PLEntryMode");
        String entryDescription = result.BogusAccountNum;
        if (entryMode.contains("0"))
            entryDescription = "Manual";
        else if (entryMode.contains("1"))
            entryDescription = "Swipe";
        else if (entryMode.contains("2"))
            entryDescription = "Contactless";
        else if (entryMode.contains("3"))
            entryDescription = "Scanner";
        else if (entryMode.contains("4"))
            entryDescription = "Chip";
        else if (entryMode.contains("5")) {
            entryDescription = "Chip Fall Back Swipe";
        }
        if (entryMode.length() > 0) {
            receipt+=Util.paddingLine("Entry", entryDescription);
        }

        // Uses contains here but equals in the else branch. Any code that does not contain 000000
        // also fails equals, so exactly one branch runs.
        if (result.ResultCode.contains("000000")) {
            // approved amount is given in cents
            String amount = result.ApprovedAmount;
            // Worked values: 5 prints $0.05, 25 prints $0.25 and 1234 prints $12.34, with the last
            // two digits always placed after the point.
            if (amount.length() > 0) {
                if (amount.length() == 2)
                {
                    amount = "$0." + amount;
                }
                else if (amount.length() == 1)
                {
                    amount = "$0.0" + amount;
                }
                else
                {
                    amount = "$" + amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length() - 2);
                }
                receipt+=Util.paddingLine("Amount:", amount);
            }

            String motoEcommerceOrderNum = Util.findXMl(this.poslink.PaymentResponse.ExtData, "MOTOECommerceOrderNum");
            if (motoEcommerceOrderNum.length() > 0) {
                receipt+=Util.paddingLine("Order Number", motoEcommerceOrderNum);
            }

            receipt+=Util.paddingLine("&nbsp;");

            // The Ref. Number row shows HostCode, while the Transaction # row above shows RefNum.
            String refNumber = result.HostCode;
            if (refNumber.length() > 0) {
                receipt+=Util.paddingLine("Ref. Number:", refNumber);
            }
            String authCode = result.AuthCode;
            if (authCode.length() > 0) {
                receipt+=Util.paddingLine("Auth Code:", authCode);
            }

            String message = result.Message;
            if (message.length() > 0) {
                receipt+=Util.paddingLine("Response:", message);
            }

            String line = Util.findXMl(this.poslink.PaymentResponse.ExtData, "TC");
            if (line.length() > 0) {
                receipt+=Util.paddingLine("TC:", line);
            }

            line = Util.findXMl(this.poslink.PaymentResponse.ExtData, "TVR");
            if (line.length() > 0) {
                receipt+=Util.paddingLine("TVR:", line);
            }

            line = Util.findXMl(this.poslink.PaymentResponse.ExtData, "AID");
            if (line.length() > 0) {
                receipt+=Util.paddingLine("AID:", line);
            }

            line = Util.findXMl(this.poslink.PaymentResponse.ExtData, "TSI");
            if (line.length() > 0) {
                receipt+=Util.paddingLine("TSI:", line);
            }

            line = Util.findXMl(this.poslink.PaymentResponse.ExtData, "ATC");
            if (line.length() > 0) {
                receipt+=Util.paddingLine("ATC:", line);
            }

            line = Util.findXMl(this.poslink.PaymentResponse.ExtData, "APPLAB");
            if (line.length() > 0) {
                receipt+=Util.paddingLine("APPLAB:", line);
            }

            line = Util.findXMl(this.poslink.PaymentResponse.ExtData, "APPPN");
            if (line.length() > 0) {
                receipt+=Util.paddingLine("APPPN:", line);
            }

            receipt+=Util.paddingLine("&nbsp;");

            receipt+=Util.paddingLine("I AGREE TO PAY ABOVE TOTAL");
            receipt+=Util.paddingLine("AMOUNT ACCORDING TO CARD ISSUER");
            receipt+=Util.paddingLine("AGREEMENT (MERCHANT AGREEMENT");
            receipt+=Util.paddingLine("IF CREDIT VOUCHER)");

            receipt+=Util.paddingLine("&nbsp;");
            receipt+=Util.paddingLine("X..............................", "");
            receipt+=Util.paddingLine("SIGNATURE");


        }
        else if (!result.ResultCode.equals("000000"))
        {
            receipt+=Util.paddingLine("///////////////////////////////");
            String message = result.Message;
            if (message.length() > 0) {
                receipt+=Util.paddingLine("Response:", message);
            }
            receipt+=Util.paddingLine("///////////////////////////////");
        }
        receipt+="</tbody></table></body></html>";

        return receipt;
    }

    /**
     * Ends the screen with result code 1000 and an intent carrying the text of every response view
     * plus Success. The values are read from the views, so setPaymentResponse must have run first,
     * as it does in handler case 100. Receivers must read these extra keys exactly as spelled
     * here.
     */
    private void responseJson()
    {
        try
        {
            Intent returnIntent;
            // action is never null here: it starts as the empty string and onCreate only assigns
            // it a non-null extra.
            if(action.equals("Sale_evm_print"))
                returnIntent = new Intent(Payment_Activity.this, Sales_Activity.class);
            else
                returnIntent = new Intent(Payment_Activity.this,MainActivity.class);

            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            returnIntent.putExtra("Return_From","Payment");
            returnIntent.putExtra("Result_code",this.mResponse_ResultCode.getText().toString());
            returnIntent.putExtra("Result_Txt",this.mResponse_ResultTxt.getText().toString());
            returnIntent.putExtra("Auth_code",this.mResponse_AuthCode.getText().toString());
            returnIntent.putExtra("Approved_Amt",this.mResponse_ApprovedAmount.getText().toString());
            returnIntent.putExtra("Avs_Response",this.mResponse_AvsResponse.getText().toString());
            returnIntent.putExtra("Bogus_Account_Num",this.mResponse_BogusAccountNum.getText().toString());
            returnIntent.putExtra("Cade_Type",this.mResponse_CardType.getText().toString());
            returnIntent.putExtra("Cv_Response",this.mResponse_CvResponse.getText().toString());
            returnIntent.putExtra("Host_code",this.mResponse_HostCode.getText().toString());
            returnIntent.putExtra("Host_Response",this.mResponse_HostResponse.getText().toString());
            returnIntent.putExtra("Message",this.mResponse_Message.getText().toString());
            returnIntent.putExtra("Ref_Num",this.mResponse_RefNum.getText().toString());
            returnIntent.putExtra("Remaining_blance",this.mResponse_RemainingBalance.getText().toString());
            returnIntent.putExtra("Extra_Balance",this.mResponse_ExtraBalance.getText().toString());
            returnIntent.putExtra("Requested_Amt",this.mResponse_RequestedAmount.getText().toString());
            returnIntent.putExtra("Timestamp",this.mResponse_Timestamp.getText().toString());
            returnIntent.putExtra("Ext_Data",this.mResponse_ExtDAta.getText().toString());
            // Reads the static success_trns, which mHandler sets just before calling this method.
            returnIntent.putExtra("Success", success_trns);
            setResult(1000, returnIntent);
            finish();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When no transaction is running, any key, not only Back, ends the screen with result 1000 and
     * an intent naming MainActivity without extras.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the transaction runs, Back cancels it and its outcome ends the screen as usual;
        // other keys keep their own use.
        if (this.dataFragment.getData() != null) {
            if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
            this.poslink.CancelTrans();
            return true;
        }
        Intent returnIntent = new Intent(Payment_Activity.this,MainActivity.class);
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setResult(1000, returnIntent);
        finish();
        return true;
    }

}
