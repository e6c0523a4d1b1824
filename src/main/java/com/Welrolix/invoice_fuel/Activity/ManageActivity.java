/*
 * Runs POSLink manage commands against a payment terminal from a form, where the command chosen in
 * the transaction-type spinner decides which input fields appear. Selecting a spinner item does
 * not change the form directly: it broadcasts the command name, and the receiver registered in
 * onCreate records it in mRequestCommand and rebuilds the visible widgets from the WIDGETLIST
 * table. The process button starts an AsyncPosLinkTask and keeps it in a DataFragment, so a
 * recreated activity can reattach to it. run() builds the ManageRequest from the form and sends
 * it, and onTaskCompleted() passes the outcome to mHandler. The handler fills the response views
 * on success or shows a popup for a timeout or error, and while a command is stored as running,
 * Back asks PosLink to cancel it.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.Welrolix.invoice_fuel.Fregment.PopupDialogFragment;
import com.Welrolix.invoice_fuel.Fregment.ProgressDialogFragment;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.DataFragment;
import com.Welrolix.invoice_fuel.Utility.Util;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity listens to its own buttons and also serves as the
 * ProgressDialogFragment.OnSetListener, which fits the progress dialog's cancel behaviour to the
 * command being run.
 */
public class ManageActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ProgressDialogFragment.OnSetListener {

    private static final String TAG = "ManageActivity";
    private Context mContext = null;
    /**
     * Command names from the manage_trans array. onItemSelected indexes this array by spinner
     * position, and the broadcast receiver rebuilds the form only for names found in it.
     */
    private String[] mStrArrayTrans = null;
    private Spinner mTransTypeRequestEdit = null;
    private Spinner mEDCTypeRequestEdit = null;
    private Spinner mTransRequestEdit = null;
    /**
     * One row per command. Entry 0 is the name. A non-empty entry 1, 2 or 3 turns on the EDC type
     * spinner, the Trans spinner or the timeout row. Every entry from 4 on is a field label shown
     * on slot (index - 4) of widgetIDList. Rows shorter than four entries have no fields at all.
     * For example, AUTHORIZECARD has eleven labels that fill slots 0 to 10, from Amount to Ext
     * Data. No row is longer, so labels never reach slot 11, which is kept for the timeout.
     */
    private final static String[][] WIDGETLIST = new String[][]{
            {"INIT"},
            {"GETVAR", "1", "", "", "Var Name"},
            {"SETVAR", "1", "", "", "Var Name", "Var Value"},
            {"SHOWDIALOG", "", "", "", "Tittle", "Button1", "Button2", "Button3", "Button4"},
            {"GETSIGNATURE"},
            {"SHOWMESSAGE", "", "", "", "Message"},
            {"CLEARMESSAGE"},
            {"RESET"},
            {"UPDATEIMAGE", "", "", "", "Image Path"},
            {"DOSIGNATURE", "1", "", "1", "Upload Flag", "Host Ref."},
            {"DELETEIMAGE", "", "", "", "Image Name"},
            {"SHOWTHANKYOU", "", "", "1", "Title", "Message 1", "Message 2"},
            {"REBOOT"},
            {"GETPINBLOCK", "1", "1", "1", "Title", "Account Number", "Encryption Type", "Key Slot", "PIN MIN LEN", "PIN MAX LEN", "NULL PIN ALLOWED", "PIN Algorithm"},
            {"INPUTACCOUNT", "1", "1", "1", "Magnetic Swipe Entry Flag", "Manual Entry Flag", "Contactless Entry Flag", "Scanner Entry Flag", "Expiry Date Prompt", "Encryption Flag", "Key Slot", "MIN PAN LEN", "MAX PAN LEN"},
            {"RESETMSR"},
            {"INPUTTEXT", "", "", "1", "Title", "Input Type", "MIN LEN", "MAX LEN", "Default Value"},
            {"CHECKFILE", "", "", "", "File Name"},
            {"AUTHORIZECARD", "1", "1", "1", "Amount", "Tip Amount", "CashBack Amount", "Merchant Decision", "Key Slot", "Max Length", "Min Length", "Null PIN", "PIN Algorithm", "Title", "Ext Data"},
            {"COMPLETEONLINEEMV", "1", "1", "", "Online Auth Result", "Response Code", "Authorization Code", "Issuer Auth Data", "Issuer Script 1", "Issuer Script 2", "Title", "Ext Data"},
            {"REMOVECARD", "", "", "", "Message 1", "Message 2", "Ext Data"},
            {"GETEMVTLVDATA", "", "", "", "Tag List", "TLV Type", "Ext Data"},
            {"SETEMVTLVDATA", "", "", "", "EMV Data", "TLV Type", "Ext Data"},
            {"INPUTACCOUNTWITHEMV", "1", "1", "1", "Magnetic Swipe Entry Flag", "Manual Entry Flag", "Contactless Entry Flag", "Scanner Entry Flag", "Expiry Date Prompt", "Contact EMV Entry Flag", "Enctytion Flag", "Key Slot", "Max Length", "Min Length", "Ext Data"},
            {"COMPLETECONTACTLESSEMV", "", "", "", "Issuer Auth Data", "Issuer Script 1", "Issuer Script 2", "Ext Data"}
    };
    /**
     * Each row holds the view ids for one input slot: the prompt TextView, then the EditText. Row
     * 0 also has the browse button, and row 11 has the timeout unit view. setManageRequest reads
     * slot k for the label at WIDGETLIST position k + 4, so reordering rows or labels changes
     * which request field each input fills.
     */
    private final Integer[][] widgetIDList = new Integer[][]{
            {R.id.manage_request_line1, R.id.manage_request_edit1, R.id.manage_request_browser},
            {R.id.manage_request_line2, R.id.manage_request_edit2},
            {R.id.manage_request_line3, R.id.manage_request_edit3},
            {R.id.manage_request_line4, R.id.manage_request_edit4},
            {R.id.manage_request_line5, R.id.manage_request_edit5},
            {R.id.manage_request_line6, R.id.manage_request_edit6},
            {R.id.manage_request_line7, R.id.manage_request_edit7},
            {R.id.manage_request_line8, R.id.manage_request_edit8},
            {R.id.manage_request_line9, R.id.manage_request_edit9},
            {R.id.manage_request_line10, R.id.manage_request_edit10},
            {R.id.manage_request_line11, R.id.manage_request_edit11},
            {R.id.manage_request_timeOut_prompt, R.id.manage_request_timeOut, R.id.manage_request_timeOutUnit},
            {R.id.manage_request_line12, R.id.manage_request_edit12},
            {R.id.manage_request_extData_prompt, R.id.manage_request_extData},
    };
    /**
     * Holds the command last announced by the spinner broadcast. createDialog checks it to decide
     * whether the progress dialog can be cancelled. It starts as RESET, the command initJob
     * applies to the form.
     */
    private String mRequestCommand = "RESET";
    private final PosLink poslink = new PosLink(this, Context.class);
    /**
     * Static, so the result of the last ProcessTrans call outlives a single activity instance.
     * onTaskCompleted reads it only after process() has stored it.
     */
    private static ProcessTransResult ptr;

    /**
     * Commands whose progress dialog gets a Cancel Process button, because they wait for input on
     * the terminal.
     */
    private String[] mCancellableBtnList = new String[]{"SHOWDIALOG", "DOSIGNATURE", "INPUTTEXT", "INPUTACCOUNT", "INPUTACCOUNTWITHEMV"};
    /**
     * Maps each widgetIDList row to its EditText. The keys are arrays, which HashMap compares by
     * identity, so lookups only work with the same row objects taken from widgetIDList, never with
     * newly built equal arrays.
     */
    private final Map<Integer[], EditText> mDynWidget = new HashMap<>();
    private TextView mResultCodeResponseEdit = null;
    private TextView mResultTxtResponseEdit = null;
    private TextView mSNResponseEdit = null;
    private TextView mVarValueResponseEdit = null;
    private TextView mBottonNumResponseEdit = null;
    private TextView mSigFileNameResponseEdit = null;
    private TextView mPinBlockEdit = null;
    private TextView mKSNEdit = null;
    private TextView mEntryModeEdit = null;
    private TextView mTrack1DataEdit = null;
    private TextView mTrack2DataEdit = null;
    private TextView mTrack3DataEdit = null;
    private TextView mPANEdit = null;
    private TextView mExpiryDateEdit = null;
    private TextView mQRCodeEdit = null;
    private TextView mTextEdit = null;
    private TextView mAuthRetEdit = null;
    private TextView mSigFlagEdit = null;
    private TextView mEMVTLVDataEdit = null;
    private TextView mExtDataEdit = null;

    /**
     * Holds the running AsyncPosLinkTask under the tag manage_data. It is set on the process click
     * and removed in onTaskCompleted, and onResume and onKeyDown treat a non-null getData() as a
     * command in progress.
     */
    private DataFragment dataFragment;
    private AsyncPosLinkTask mTask;

    /**
     * initJob must run after setContentView because it looks up the layout's views. A DataFragment
     * left by an earlier instance is found again by tag, and any task it holds is pointed at this
     * activity, so a command started before recreation reports back here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage);

        mContext = this;
        // Read before initJob so the array is ready before any spinner selection can be broadcast.
        mStrArrayTrans = getResources().getStringArray(R.array.manage_trans);
        initJob();

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (DataFragment) fm.findFragmentByTag("manage_data");
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            fm.beginTransaction().add(dataFragment, "manage_data").commit();
        }

        mTask = (AsyncPosLinkTask) dataFragment.getData();
        if (mTask != null) {
            mTask.setActivity(this);
        }
        final IntentFilter filter = new IntentFilter();
        // This action is sent by ProvOnItemSelectedListener. Receiving it is the only path by
        // which a spinner choice reshapes the form.
        filter.addAction("com.pax.poslink.command");
        registerReceiver(mCommandBroadcastReceiver, filter);

        Button btBack = findViewById(R.id.back_manage);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageActivity.this, MainActivity.class);
                // Uses result code 1000, the same code onKeyDown sets when leaving without a
                // running command.
                setResult(1000, intent);
                ManageActivity.this.finish();
            }
        });
    }

    /**
     * Points the task at no activity before state is saved, so it does not report to an instance
     * that may be destroyed. onResume or the next onCreate attaches it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mTask != null) {
            mTask.setActivity(null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the background, the task detached above is attached again until it has ended.
        if (dataFragment.getData() != null) {
            mTask.setActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mCommandBroadcastReceiver);
    }

    /**
     * Finds the three spinners, the buttons and the dynamic EditTexts, and caches every response
     * view. It then hides all optional views and applies RESET, which has no fields, so no
     * optional input shows until a command is selected.
     */
    private void initJob() {
        mTransTypeRequestEdit = findViewById(R.id.manage_request_transType);
        mEDCTypeRequestEdit = findViewById(R.id.manage_request_edcType);
        mTransRequestEdit = findViewById(R.id.manage_request_trans);
        mTransTypeRequestEdit.setOnItemSelectedListener(new ProvOnItemSelectedListener());

        Button requestBtn = findViewById(R.id.manage_request_btn_process);
        Button detailBtn = findViewById(R.id.manage_resopnse_detailBtn);
        Button fileBrowserBtn = findViewById(R.id.manage_request_browser);

        detailBtn.setOnClickListener(this);
        requestBtn.setOnClickListener(this);
        fileBrowserBtn.setOnClickListener(this);

        for (Integer[] widgetID : widgetIDList) {
            // The cast assumes the second id of each row is an EditText. For row 11 that is the
            // timeout input.
            mDynWidget.put(widgetID, (EditText) findViewById(widgetID[1]));
        }


        mResultCodeResponseEdit = findViewById(R.id.manage_response_resultCode);
        mResultTxtResponseEdit = findViewById(R.id.manage_response_resultTxt);
        mSNResponseEdit = findViewById(R.id.manage_response_sn);
        mVarValueResponseEdit = findViewById(R.id.manage_response_varValue);
        mBottonNumResponseEdit = findViewById(R.id.manage_response_buttonId);
        mSigFileNameResponseEdit = findViewById(R.id.manage_response_sigFileName);
        mPinBlockEdit = findViewById(R.id.manage_response_PINBLOCK);
        mKSNEdit = findViewById(R.id.manage_response_KSN);
        mEntryModeEdit = findViewById(R.id.manage_response_entryMode);
        mTrack1DataEdit = findViewById(R.id.manage_response_track1);
        mTrack2DataEdit = findViewById(R.id.manage_response_track2);
        mTrack3DataEdit = findViewById(R.id.manage_response_track3);
        mPANEdit = findViewById(R.id.manage_response_PAN);
        mExpiryDateEdit = findViewById(R.id.manage_response_expiry);
        mQRCodeEdit = findViewById(R.id.manage_response_QRCode);
        mTextEdit = findViewById(R.id.manage_response_text);
        mAuthRetEdit = findViewById(R.id.manage_response_authorizationRet);
        mSigFlagEdit = findViewById(R.id.manage_response_signatureFlag);
        mEMVTLVDataEdit = findViewById(R.id.manage_response_EMVTLVData);
        mExtDataEdit = findViewById(R.id.manage_response_extData);

        initVisibleView();
        optionsView("RESET");
    }

    /**
     * Builds the request from the form and points PosLink at this app's internal files folder. It
     * then loads the connection settings from setting.ini in that folder and calls ProcessTrans.
     * The settings are reread on every call, so changes to the file apply to the next command.
     */
    private void process() {
        ManageRequest manage = new ManageRequest();
        setManageRequest(manage);
        Log.i(TAG, "ManageRequest.TransType = " + manage.TransType);

        poslink.appDataFolder = getApplicationContext().getFilesDir().getAbsolutePath();
        poslink.ManageRequest = manage;
        poslink.SetCommSetting(SettingINI.getCommSettingFromFile(poslink.appDataFolder + "/setting.ini"));
        // The result goes to the static ptr, which onTaskCompleted inspects afterwards. The
        // response itself stays in poslink.ManageResponse.
        ptr = poslink.ProcessTrans();
    }

    /**
     * TransType, EDCType and Trans always come from the three spinners, even when the EDC and
     * Trans spinners are hidden. Each remaining branch matches a WIDGETLIST row by name and reads
     * slot k for the label at position k + 4, plus slot 11 for commands with a timeout. Each call
     * passes the field's current request value as the second argument. Commands without a branch,
     * such as INIT, RESET, REBOOT or CLEARMESSAGE, send only the spinner values.
     */
    private void setManageRequest(ManageRequest manage) {
        String transType = mTransTypeRequestEdit.getSelectedItem().toString();
        manage.TransType = manage.ParseTransType(transType);
        manage.EDCType = manage.ParseEDCType(mEDCTypeRequestEdit.getSelectedItem().toString());
        manage.Trans = manage.ParseTrans(mTransRequestEdit.getSelectedItem().toString());

        // Example: GETVAR reads only slot 0, labelled Var Name. SETVAR below adds slot 1 for Var
        // Value.
        if (transType.equals(WIDGETLIST[1][0])) {
            manage.VarName = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.VarName);
        } else if (transType.equals(WIDGETLIST[2][0])) {
            manage.VarName = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.VarName);
            manage.VarValue = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.VarValue);
        } else if (transType.equals(WIDGETLIST[3][0])) {
            manage.Title = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.Title);
            manage.Button1 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.Button1);
            manage.Button2 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.Button2);
            manage.Button3 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.Button3);
            manage.Button4 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[4]), manage.Button4);
        } else if (transType.equals(WIDGETLIST[5][0])) {
            manage.DisplayMessage = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.DisplayMessage);
        } else if (transType.equals(WIDGETLIST[8][0])) {
            // Both ImagePath and ImageName are read from slot 0, the single field this command
            // shows, which the browse button fills.
            manage.ImagePath = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.ImagePath);
            manage.ImageName = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.ImageName);
        } else if (transType.equals(WIDGETLIST[9][0])) {
            try {
                // The Upload Flag in slot 0 is parsed as an integer, with "0" passed as the second
                // argument. Text such as "yes" makes parseInt throw, and the catch then sends 0.
                manage.Upload = Integer.parseInt(Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), "0"));
            } catch (Exception e) {
                e.printStackTrace();
                //default false
                manage.Upload = 0;
            }
            System.out.println("upload in =" + manage.Upload);

            manage.HRefNum = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.HRefNum);
            // Slot 11 is the timeout input, shown because the fourth entry of the DOSIGNATURE row
            // is "1".
            manage.TimeOut = Util.getStringFromEdit(mDynWidget.get(widgetIDList[11]), manage.TimeOut);
        } else if (transType.equals(WIDGETLIST[10][0])) {
            manage.ImagePath = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.ImagePath);
            manage.ImageName = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.ImageName);
        } else if (transType.equals(WIDGETLIST[11][0])) {
            manage.ThankYouTitle = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.ThankYouTitle);
            manage.ThankYouMessage1 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.ThankYouMessage1);
            manage.ThankYouMessage2 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.ThankYouMessage2);
            // For this command the timeout input fills ThankYouTimeOut rather than TimeOut.
            manage.ThankYouTimeOut = Util.getStringFromEdit(mDynWidget.get(widgetIDList[11]), manage.ThankYouTimeOut);
        } else if (transType.equals(WIDGETLIST[13][0])) {
            // Slots 1 to 7 map in label order to Account Number, Encryption Type, Key Slot, PIN
            // MIN LEN, PIN MAX LEN, NULL PIN ALLOWED and PIN Algorithm.
            manage.AccountNumber = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.AccountNumber);
            manage.EncryptionType = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.EncryptionType);
            manage.KeySlot = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.KeySlot);
            manage.PinMinLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[4]), manage.PinMinLength);
            manage.PinMaxLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[5]), manage.PinMaxLength);
            manage.NullPinFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[6]), manage.NullPinFlag);
            manage.PinAlgorithm = Util.getStringFromEdit(mDynWidget.get(widgetIDList[7]), manage.PinAlgorithm);
            manage.TimeOut = Util.getStringFromEdit(mDynWidget.get(widgetIDList[11]), manage.TimeOut);
        } else if (transType.equals(WIDGETLIST[14][0])) {
            manage.MagneticSwipeEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.MagneticSwipeEntryFlag);
            manage.ManualEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.ManualEntryFlag);
            manage.ContactlessEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.ContactlessEntryFlag);
            manage.ScannerEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.ScannerEntryFlag);
            manage.ExpiryDatePrompt = Util.getStringFromEdit(mDynWidget.get(widgetIDList[4]), manage.ExpiryDatePrompt);
            manage.EncryptionFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[5]), manage.EncryptionFlag);
            manage.KeySlot = Util.getStringFromEdit(mDynWidget.get(widgetIDList[6]), manage.KeySlot);
            manage.MINAccountLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[7]), manage.MINAccountLength);
            manage.MAXAccountLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[8]), manage.MAXAccountLength);
            manage.TimeOut = Util.getStringFromEdit(mDynWidget.get(widgetIDList[11]), manage.TimeOut);
        } else if (transType.equals(WIDGETLIST[16][0])) {
            manage.Title = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.Title);
            manage.InputType = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.InputType);
            manage.MINLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.MINLength);
            manage.MAXLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.MAXLength);
            manage.DefaultValue = Util.getStringFromEdit(mDynWidget.get(widgetIDList[4]), manage.DefaultValue);
            manage.TimeOut = Util.getStringFromEdit(mDynWidget.get(widgetIDList[11]), manage.TimeOut);
        } else if (transType.equals(WIDGETLIST[17][0])) {
            manage.FileName = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.FileName);
        } else if (transType.equals(WIDGETLIST[18][0])) {
            manage.Amount = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.Amount);
            manage.TipAmt = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.TipAmt);
            manage.CashBackAmt = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.CashBackAmt);
            manage.MerchantDecision = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.MerchantDecision);
            manage.KeySlot = Util.getStringFromEdit(mDynWidget.get(widgetIDList[4]), manage.KeySlot);
            // The label order puts Max Length before Min Length, so slot 5 fills PinMaxLength and
            // slot 6 fills PinMinLength. Title and Ext Data sit in slots 9 and 10.
            manage.PinMaxLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[5]), manage.PinMaxLength);
            manage.PinMinLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[6]), manage.PinMinLength);
            manage.NullPinFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[7]), manage.NullPinFlag);
            manage.PinAlgorithm = Util.getStringFromEdit(mDynWidget.get(widgetIDList[8]), manage.PinAlgorithm);
            manage.TimeOut = Util.getStringFromEdit(mDynWidget.get(widgetIDList[11]), manage.TimeOut);
            manage.Title = Util.getStringFromEdit(mDynWidget.get(widgetIDList[9]), manage.Title);
            manage.ExtData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[10]), manage.ExtData);
        } else if (transType.equals(WIDGETLIST[19][0])) {
            // COMPLETEONLINEEMV has no timeout entry, so all eight of its fields come from slots 0
            // to 7.
            manage.OnlineAuthorizationResult = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.OnlineAuthorizationResult);
            manage.ResponseCode = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.ResponseCode);
            manage.AuthorizationCode = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.AuthorizationCode);
            manage.IssuerAuthenticationData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.IssuerAuthenticationData);
            manage.IssuerScript1 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[4]), manage.IssuerScript1);
            manage.IssuerScript2 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[5]), manage.IssuerScript2);
            manage.Title = Util.getStringFromEdit(mDynWidget.get(widgetIDList[6]), manage.Title);
            manage.ExtData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[7]), manage.ExtData);
        } else if (transType.equals(WIDGETLIST[20][0])) {
            manage.RemoveCardMessage1 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.RemoveCardMessage1);
            manage.RemoveCardMessage2 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.RemoveCardMessage2);
            manage.ExtData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.ExtData);
        } else if (transType.equals(WIDGETLIST[21][0])) {
            manage.TagList = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.TagList);
            manage.TLVType = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.TLVType);
            manage.ExtData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.ExtData);
        } else if (transType.equals(WIDGETLIST[22][0])) {
            manage.EMVData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.EMVData);
            manage.TLVType = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.TLVType);
            manage.ExtData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.ExtData);
        } else if (transType.equals(WIDGETLIST[23][0])) {
            manage.MagneticSwipeEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.MagneticSwipeEntryFlag);
            manage.ManualEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.ManualEntryFlag);
            manage.ContactlessEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.ContactlessEntryFlag);
            manage.ScannerEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.ScannerEntryFlag);
            manage.ExpiryDatePrompt = Util.getStringFromEdit(mDynWidget.get(widgetIDList[4]), manage.ExpiryDatePrompt);
            manage.ContactEMVEntryFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[5]), manage.ContactEMVEntryFlag);
            manage.EncryptionFlag = Util.getStringFromEdit(mDynWidget.get(widgetIDList[6]), manage.EncryptionFlag);
            manage.KeySlot = Util.getStringFromEdit(mDynWidget.get(widgetIDList[7]), manage.KeySlot);
            // Here too Max Length (slot 8) comes before Min Length (slot 9), the reverse of
            // INPUTACCOUNT, which reads the minimum from slot 7 and the maximum from slot 8.
            manage.MAXAccountLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[8]), manage.MAXAccountLength);
            manage.MINAccountLength = Util.getStringFromEdit(mDynWidget.get(widgetIDList[9]), manage.MINAccountLength);
            manage.TimeOut = Util.getStringFromEdit(mDynWidget.get(widgetIDList[11]), manage.TimeOut);
            manage.ExtData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[10]), manage.ExtData);
        } else if (transType.equals(WIDGETLIST[24][0])) {
            manage.IssuerAuthenticationData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), manage.IssuerAuthenticationData);
            manage.IssuerScript1 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[1]), manage.IssuerScript1);
            manage.IssuerScript2 = Util.getStringFromEdit(mDynWidget.get(widgetIDList[2]), manage.IssuerScript2);
            manage.ExtData = Util.getStringFromEdit(mDynWidget.get(widgetIDList[3]), manage.ExtData);
        }
    }

    /**
     * Copies every response field into its view. It is called only from mHandler for an OK result,
     * so the values come from poslink.ManageResponse after ProcessTrans.
     */
    private void setManageResponse(ManageResponse manage) {
        mResultCodeResponseEdit.setText(manage.ResultCode);
        mResultTxtResponseEdit.setText(manage.ResultTxt);
        mSNResponseEdit.setText(manage.SN);
        mVarValueResponseEdit.setText(manage.VarValue);
        mBottonNumResponseEdit.setText(manage.BottonNum);
        mSigFileNameResponseEdit.setText(manage.SigFileName);

        mPinBlockEdit.setText(manage.PinBlock);
        mKSNEdit.setText(manage.KSN);
        mEntryModeEdit.setText(manage.EntryMode);

        mTrack1DataEdit.setText(manage.Track1Data);
        mTrack2DataEdit.setText(manage.Track2Data);
        mTrack3DataEdit.setText(manage.Track3Data);
        mPANEdit.setText(manage.PAN);
        mExpiryDateEdit.setText(manage.ExpiryDate);

        mQRCodeEdit.setText(manage.QRCode);
        mTextEdit.setText(manage.Text);
        mAuthRetEdit.setText(manage.AuthorizationResult);
        mSigFlagEdit.setText(manage.SignatureFlag);

        mEMVTLVDataEdit.setText(manage.EMVData);

        mExtDataEdit.setText(manage.ExtData);
    }

    /**
     * Blanks every response view before a new command. After a failed or timed-out command the
     * response area then stays empty instead of showing the previous result.
     */
    private void initManageResponse() {
        mResultCodeResponseEdit.setText("");
        mResultTxtResponseEdit.setText("");
        mSNResponseEdit.setText("");
        mVarValueResponseEdit.setText("");
        mBottonNumResponseEdit.setText("");
        mSigFileNameResponseEdit.setText("");

        mPinBlockEdit.setText("");
        mKSNEdit.setText("");
        mEntryModeEdit.setText("");

        mTrack1DataEdit.setText("");
        mTrack2DataEdit.setText("");
        mTrack3DataEdit.setText("");
        mPANEdit.setText("");
        mExpiryDateEdit.setText("");

        mQRCodeEdit.setText("");
        mTextEdit.setText("");
        mAuthRetEdit.setText("");
        mSigFlagEdit.setText("");

        mEMVTLVDataEdit.setText("");

        mExtDataEdit.setText("");
    }

    /**
     * Hides the EDC and Trans spinners with their prompts and every id in widgetIDList, including
     * the browse button and the timeout unit. Callers run it before optionsView, because
     * setRequestView only ever turns views on.
     */
    private void initVisibleView() {
        mEDCTypeRequestEdit.setVisibility(View.GONE);
        findViewById(R.id.manage_request_edcType_prompt).setVisibility(View.GONE);
        mTransRequestEdit.setVisibility(View.GONE);
        findViewById(R.id.manage_request_trans_prompt).setVisibility(View.GONE);

        for (Integer[] widgetID : widgetIDList) {
            for (Integer i : widgetID) {
                findViewById(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only makes views visible and never hides them. Each labelled slot shows its prompt with the
     * label text and enables and clears its EditText, so switching commands drops anything typed
     * before.
     */
    private void setRequestView(String command, boolean isOn_EDCType, boolean isOn_Trans, Map<Integer[], String> widgetLabels,
                                boolean isOn_TimeOut) {
        if (isOn_EDCType) {
            mEDCTypeRequestEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.manage_request_edcType_prompt).setVisibility(View.VISIBLE);
        }
        if (isOn_Trans) {
            mTransRequestEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.manage_request_trans_prompt).setVisibility(View.VISIBLE);
        }

        for (Map.Entry<Integer[], String> entry : widgetLabels.entrySet()) {
            // An empty label leaves its slot hidden.
            if (entry.getValue().length() > 0) {
                TextView editPropmt = findViewById(entry.getKey()[0]);
                editPropmt.setVisibility(View.VISIBLE);
                editPropmt.setText(entry.getValue());

                EditText edit = mDynWidget.get(entry.getKey());
                edit.setVisibility(View.VISIBLE);
                edit.setEnabled(true);
                edit.setText("");
            }
        }

        // special case
        if (command.equals("UPDATEIMAGE")) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mt30_ad2.zip";
            mDynWidget.get(widgetIDList[0]).setText(path);
            findViewById(widgetIDList[0][2]).setVisibility(View.VISIBLE); // browser
            findViewById(widgetIDList[0][1]).setEnabled(false); // disable editView
        }

        // Turns on all three timeout views: the prompt, the input and the unit.
        if (isOn_TimeOut) {
            for (Integer i : widgetIDList[11]) {
                findViewById(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the WIDGETLIST row named command and turns its flags and labels into arguments for
     * setRequestView. A name missing from the table, or a row shorter than four entries such as
     * RESET, changes nothing and leaves the form as initVisibleView left it. Example: SETVAR gives
     * EDC type on, Trans off and timeout off, with Var Name on slot 0 and Var Value on slot 1.
     */
    private void optionsView(String command) {
        for (String[] wigetList : WIDGETLIST) {
            if (!wigetList[0].equals(command)) {
                continue;
            }
            if (wigetList.length < 4) {
                continue;
            }

            boolean isOn_EDCType = wigetList[1].length() > 0;
            boolean isOn_Trans = wigetList[2].length() > 0;
            boolean isOn_TimeOut = wigetList[3].length() > 0;

            Map<Integer[], String> widgetLabels = new HashMap<>();
            for (int i = 4; i < wigetList.length; ++i) {
                // The label at index i goes to slot i - 4. A row with more than 15 entries would
                // put a label on slot 11, the timeout row.
                widgetLabels.put(widgetIDList[i - 4], wigetList[i]);
            }
            setRequestView(command, isOn_EDCType, isOn_Trans, widgetLabels, isOn_TimeOut);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.manage_request_btn_process:
                // The response area is cleared, and the new task is stored in dataFragment before
                // it starts. A recreation during the command can then find and reattach it, and
                // onKeyDown treats it as running.
                initManageResponse();
                mTask = new AsyncPosLinkTask(this);
                dataFragment.setData(mTask);
                mTask.execute();
                break;
            case R.id.manage_resopnse_detailBtn:
                // The detail screen needs the signature file name from the last response. An empty
                // field stops here with a toast.
                if (mSigFileNameResponseEdit.getText().length() == 0) {
                    Toast.makeText(this, "signature file path null", Toast.LENGTH_LONG).show();
                    break;
                }
                Intent intent = new Intent(this, SigDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("SigPath", mSigFileNameResponseEdit.getText().toString());
                intent.putExtras(b);
                startActivity(intent);
                break;
            case R.id.manage_request_browser:
                // The start path comes from getStringFromEdit on slot 0, with the value built here
                // as its second argument. A path that does not exist falls back to the external
                // storage root with a toast. An existing file is cut back to its folder at the
                // last '/', so /sdcard/mt30_ad2.zip opens /sdcard. An existing folder is passed
                // unchanged.
                String defFile = Environment.getExternalStorageDirectory().toString() + "POSLinkSign.dat";
                defFile = Util.getStringFromEdit(mDynWidget.get(widgetIDList[0]), defFile);
                File file = new File(defFile);
                if (!file.exists()) {
                    Toast.makeText(this, "no " + defFile, Toast.LENGTH_LONG).show();
                    defFile = Environment.getExternalStorageDirectory().toString();
                } else if (file.isFile()) {
                    defFile = defFile.substring(0, defFile.lastIndexOf("/"));
                }
                Intent fileIntent = new Intent(this, FileManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("UploadImagePath", defFile);
                fileIntent.putExtras(bundle);
                // Request code 501 is the one onActivityResult checks for.
                startActivityForResult(fileIntent, 501);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result for request 501 is used. The chosen path from the UploadImagePath
        // extra goes into slot 0, which UPDATEIMAGE leaves disabled for typing.
        if (requestCode == 501 && resultCode == RESULT_OK) {
            mDynWidget.get(widgetIDList[0]).setText(intent.getStringExtra("UploadImagePath"));
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Delegates to process(), so the request is built from the form as it stands when this is
     * invoked.
     */
    @Override
    public void run() {
        process();
    }

    /**
     * A cancellable dialog gets a Cancel Process button that calls PosLink.CancelTrans. When
     * cancel on touch outside is requested, a dismiss listener is added that calls CancelTrans
     * whenever the dialog is dismissed.
     */
    @Override
    public void onSetListener(ProgressDialog progressDialog, boolean isOn_Cancelable, boolean isOn_CancelableOnTouchOutside) {
        if (isOn_Cancelable) {
            progressDialog.setButton("Cancel Process", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    poslink.CancelTrans();
                }
            });
        }
        if (isOn_CancelableOnTouchOutside) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    poslink.CancelTrans();
                }
            });
        }
    }

    /**
     * Removes the stored task first, so a later key press finishes the screen instead of
     * cancelling. It then reads the ptr that process() set and sends exactly one message: 100 with
     * poslink.ManageResponse on OK, 102 on TimeOut and 101 for any other code. The last two carry
     * the code's string form as Title and ptr.Msg as Message, and views are changed only inside
     * mHandler.
     */
    @Override
    public void onTaskCompleted() {
        dataFragment.removeData();
        Message message;
        if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
            ManageResponse manage = poslink.ManageResponse;
            message = new Message();
            message.what = 100;
            message.obj = manage;
            mHandler.sendMessage(message);
            Log.i(TAG, "Transaction sucessed!");
        } else if (ptr.Code == ProcessTransResult.ProcessTransResultCode.TimeOut) {
            message = new Message();
            message.what = 102;

            Bundle data = new Bundle();
            data.putString("Title", String.valueOf(ptr.Code));
            data.putString("Message", ptr.Msg);
            message.setData(data);
            mHandler.sendMessage(message);
            Log.e(TAG, "Transaction TimeOut! " + ptr.Code);
            Log.e(TAG, "Transaction TimeOut! " + ptr.Msg);
        } else {
            message = new Message();
            message.what = 101;

            Bundle data = new Bundle();
            data.putString("Title", String.valueOf(ptr.Code));
            data.putString("Message", ptr.Msg);
            message.setData(data);
            mHandler.sendMessage(message);
            Log.e(TAG, "Transaction Error! " + ptr.Code);
            Log.e(TAG, "Transaction Error! " + ptr.Msg);
        }
    }

    /**
     * Makes the dialog cancellable only while mRequestCommand is in mCancellableBtnList, so
     * INPUTTEXT gets a Cancel button and RESET does not. Cancel on touch outside is always passed
     * as false.
     */
    @Override
    public DialogFragment createDialog() {
        boolean isCancelable = false;
        for (String cmd : mCancellableBtnList) {
            if (mRequestCommand.equals(cmd)) {
                isCancelable = true;
                break;
            }
        }
        return ProgressDialogFragment.newInstance(getResources().getString(R.string.manage_process_prompt), isCancelable, false);
    }

    /**
     * mRequestCommand takes the broadcast name before the check, but the form is rebuilt only when
     * that name appears in manage_trans. A rebuild first hides everything and then applies the
     * command's row.
     */
    private BroadcastReceiver mCommandBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pax.poslink.command")) {
                mRequestCommand = intent.getStringExtra("commandname");
                for (String transName : mStrArrayTrans) {
                    if (transName.equals(mRequestCommand)) {
                        initVisibleView();
                        optionsView(mRequestCommand);
                    }
                }
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touched view handle the event as usual.
        return false;
    }

    /**
     * Turns a spinner pick into the command broadcast, so the receiver rebuilds the form rather
     * than this listener. pos indexes manage_trans, so the spinner entries must keep that array's
     * order.
     */
    private class ProvOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Intent intent = new Intent("com.pax.poslink.command");
            intent.putExtra("commandname", mStrArrayTrans[pos]);
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the activity, the main
     * thread, so messages from onTaskCompleted update views there. Message 100 fills the response
     * views, while 101 (error) and 102 (timeout) share one popup tagged manage_failure.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = null;
            switch (msg.what) {
                case 100:
                    ManageResponse Manage = (ManageResponse) msg.obj;
                    setManageResponse(Manage);
                    break;
                case 101:
                case 102:
                    data = msg.getData();
                    // Title holds the result code's string form and Message holds ptr.Msg, both
                    // set in onTaskCompleted.
                    PopupDialogFragment popupDialogFragment = PopupDialogFragment.newInstance(data.getString("Title"), data.getString("Message"), true, true);
                    popupDialogFragment.show(getSupportFragmentManager(), "manage_failure");
                    getSupportFragmentManager().beginTransaction().commit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * While a command runs, Back cancels it and other keys keep their own use. Otherwise every
     * key press, not just Back, finishes this screen with result 1000 and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (dataFragment.getData() != null) {
            if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
            // Back only asks PosLink to cancel and consumes the key. The screen stays open until
            // the task reports and onTaskCompleted removes it.
            poslink.CancelTrans();
            return true;
        }
        Intent intent = new Intent(ManageActivity.this, MainActivity.class);
        // These flags are set on the Intent passed to setResult. That Intent is not started here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ManageActivity.this.setResult(1000, intent);
        ManageActivity.this.finish();
        return true;
    }
}
