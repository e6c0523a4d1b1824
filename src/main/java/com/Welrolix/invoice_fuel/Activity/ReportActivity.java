/*
 * Runs a report query against a payment terminal through the PosLink library and shows the
 * terminal's answer on screen. A click on the process button clears the result views, then starts
 * a background task. The task calls run(), which builds a ReportRequest from the spinners and text
 * fields and sends it with the communication settings read from setting.ini. When the task
 * completes, onTaskCompleted checks the shared result code and posts a message to mHandler. The
 * handler either copies every response field into its TextView or opens a popup with the error
 * code and text.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.Welrolix.invoice_fuel.Fregment.PopupDialogFragment;
import com.Welrolix.invoice_fuel.Fregment.ProgressDialogFragment;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Util;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.ReportRequest;
import com.pax.poslink.ReportResponse;

/**
 * Combines the screen, the click and touch listeners, and the progress dialog callbacks in one
 * class; mTask and dataFragment come from the base class.
 */
public class ReportActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ProgressDialogFragment.OnSetListener {

	private static final String TAG = "ReportActivity";

	/**
	 * Input widgets: the four spinners supply enumerated request values by their selected text,
	 * and the four EditTexts supply free-text values.
	 */
	private Spinner mTransTypeRequestEdit = null;
	private Spinner mEDCTypeRequestEdit = null;
	private Spinner mCardTypeRequestEdit = null;
	private Spinner mPaymentTypeRequestEdit = null;
	private EditText mRecordNumRequestEdit = null;
	private EditText mRefNumRequestEdit = null;
	private EditText mAuthCodeRequestEdit = null;
	private EditText mECRRefNumRequestEdit = null;

	/**
	 * One TextView per ReportResponse field, filled by setReportResponse and blanked by
	 * initReportResponse; the two methods must list the same views.
	 */
	private TextView mResultCodeResponseEdit = null;
	private TextView mResultTxtResponseEdit = null;
	private TextView mEDCTypeResponseEdit = null;
	private TextView mTotalRecordResponseEdit = null;

	private TextView mRecordNumberResponseEdit = null;
	private TextView mPaymentTypeResponseEdit = null;
	private TextView mOrigPaymentTypeResponseEdit = null;
	private TextView mHostTraceNumResponseEdit = null;
	private TextView mBatchNumResponseEdit = null;
	private TextView mAuthCodeResponseEdit = null;
	private TextView mHostCodeResponseEdit = null;
	private TextView mHostResponseResponseEdit = null;
	private TextView mMessageResponseEdit = null;
	private TextView mApprovedAmountResponseEdit = null;
	private TextView mRemainingBalanceResponseEdit = null;
	private TextView mExtraBalanceResponseEdit = null;
	private TextView mBogusAccountNumResponseEdit = null;
	private TextView mCardTypeResponseEdit = null;
	private TextView mCvResponseResponseEdit = null;
	private TextView mRefNumResponseEdit = null;
	private TextView mECRRefNumResponseEdit = null;
	private TextView mTimestampResponseEdit = null;
	private TextView mClerkIDResponseEdit = null;
	private TextView mShiftIDResponseEdit = null;

	private TextView mReportTypeResponseEdit = null;
	private TextView mCreditCountResponseEdit = null;
	private TextView mCreditAmountResponseEdit = null;
	private TextView mDebitCountResponseEdit = null;
	private TextView mDebitAmountResponseEdit = null;
	private TextView mEBTCountResponseEdit = null;
	private TextView mEBTAmountResponseEdit = null;
	private TextView mGiftCountResponseEdit = null;
	private TextView mGiftAmountResponseEdit = null;
	private TextView mLoyaltyCountResponseEdit = null;
	private TextView mLoyaltyAmountResponseEdit = null;
	private TextView mCashCountResponseEdit = null;
	private TextView mCashAmountResponseEdit = null;
	private TextView mCHECKCountResponseEdit = null;
	private TextView mCHECKAmountResponseEdit = null;

	private TextView mExtDataResponseEdit = null;
	private TextView mTransTotalResponseEdit = null;

	/**
	 * A single PosLink instance serves every request from this screen, so process() and
	 * onTaskCompleted share its ReportRequest and ReportResponse fields.
	 */
	private PosLink poslink = new PosLink(this, Context.class);
	/**
	 * Static, so it is shared by all instances of this activity. process() writes it and
	 * onTaskCompleted reads it, so it holds only the latest transaction's outcome.
	 */
	private static ProcessTransResult ptr;

	/**
	 * Returning false leaves the event unconsumed, so the edit fields that register this listener
	 * still get focus and keyboard input as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * initJob must run right after setContentView, because its findViewById calls only work once
	 * the layout is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		initJob();
		setTask();

		//find a back button
		Button btnBack = findViewById(R.id.back_report);
		// Returns to the caller with result code 1000 and an intent naming MainActivity, then
		// closes this screen.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReportActivity.this, MainActivity.class);
				ReportActivity.this.setResult(1000, intent);
				ReportActivity.this.finish();
			}
		});
	}

	/**
	 * Detaches this instance from any running task before the state is saved, so the task no
	 * longer holds a reference to an activity that may be destroyed and recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mTask != null) {
			mTask.setActivity(null);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Looks up every widget once and caches it in the fields, and wires the process button to
	 * onClick; later methods assume none of these lookups returned null.
	 */
	private void initJob() {
		mTransTypeRequestEdit = findViewById(R.id.report_request_transType);
		mEDCTypeRequestEdit = findViewById(R.id.report_request_edcType);
		mCardTypeRequestEdit = findViewById(R.id.report_request_cardType);
		mPaymentTypeRequestEdit = findViewById(R.id.report_request_paymentType);
		mRecordNumRequestEdit = findViewById(R.id.report_request_recordNum);
		// Each request EditText gets the pass-through touch listener above.
		mRecordNumRequestEdit.setOnTouchListener(this);
		mRefNumRequestEdit = findViewById(R.id.report_request_refNum);
		mRefNumRequestEdit.setOnTouchListener(this);
		mAuthCodeRequestEdit = findViewById(R.id.report_request_authCode);
		mAuthCodeRequestEdit.setOnTouchListener(this);
		mECRRefNumRequestEdit = findViewById(R.id.report_request_ecrRefNum);
		mECRRefNumRequestEdit.setOnTouchListener(this);
		Button btnProcess = findViewById(R.id.report_btn_process);
		btnProcess.setOnClickListener(this);
		mResultCodeResponseEdit = findViewById(R.id.report_response_resultCode);
		mResultTxtResponseEdit = findViewById(R.id.report_response_resultTxt);
		mEDCTypeResponseEdit = findViewById(R.id.report_response_edcType);
		mTotalRecordResponseEdit = findViewById(R.id.report_response_totalRecord);
		mRecordNumberResponseEdit = findViewById(R.id.report_response_recordNumber);
		mPaymentTypeResponseEdit = findViewById(R.id.report_response_paymentType);
		mOrigPaymentTypeResponseEdit = findViewById(R.id.report_response_origPaymentType);
		mHostTraceNumResponseEdit = findViewById(R.id.report_response_hostTraceNum);
		mBatchNumResponseEdit = findViewById(R.id.report_response_batchNum);
		mAuthCodeResponseEdit = findViewById(R.id.report_response_authCode);
		mHostCodeResponseEdit = findViewById(R.id.report_response_hostCode);
		mHostResponseResponseEdit = findViewById(R.id.report_response_hostResponse);
		mMessageResponseEdit = findViewById(R.id.report_response_message);
		mApprovedAmountResponseEdit = findViewById(R.id.report_response_approvedAmount);
		mRemainingBalanceResponseEdit = findViewById(R.id.report_response_remainingBalance);
		mExtraBalanceResponseEdit = findViewById(R.id.report_response_extraBalance);
		mBogusAccountNumResponseEdit = findViewById(R.id.report_response_bogusAccountNum);
		mCardTypeResponseEdit = findViewById(R.id.report_response_cardType);
		mCvResponseResponseEdit = findViewById(R.id.report_response_cvResponse);
		mRefNumResponseEdit = findViewById(R.id.report_response_refNum);
		mECRRefNumResponseEdit = findViewById(R.id.report_response_ecrRefNum);
		mTimestampResponseEdit = findViewById(R.id.report_response_timestamp);
		mClerkIDResponseEdit = findViewById(R.id.report_response_clerkId);
		mShiftIDResponseEdit = findViewById(R.id.report_response_shiftId);
		mReportTypeResponseEdit = findViewById(R.id.report_response_reportType);
		mCreditCountResponseEdit = findViewById(R.id.report_response_creditCount);
		mCreditAmountResponseEdit = findViewById(R.id.report_response_creditAmount);
		mDebitCountResponseEdit = findViewById(R.id.report_response_debitCount);
		mDebitAmountResponseEdit = findViewById(R.id.report_response_debitAmount);
		mEBTCountResponseEdit = findViewById(R.id.report_response_ebtCount);
		mEBTAmountResponseEdit = findViewById(R.id.report_response_ebtAmount);
		mGiftCountResponseEdit = findViewById(R.id.report_response_giftCount);
		mGiftAmountResponseEdit = findViewById(R.id.report_response_giftAmount);
		mLoyaltyCountResponseEdit = findViewById(R.id.report_response_loyaltyCount);
		mLoyaltyAmountResponseEdit = findViewById(R.id.report_response_loyaltyAmount);
		mCashCountResponseEdit = findViewById(R.id.report_response_cashCount);
		mCashAmountResponseEdit = findViewById(R.id.report_response_cashAmount);
		mCHECKCountResponseEdit = findViewById(R.id.report_response_checkCount);
		mCHECKAmountResponseEdit = findViewById(R.id.report_response_checkAmount);
		mExtDataResponseEdit = findViewById(R.id.report_response_extData);
		mTransTotalResponseEdit = findViewById(R.id.report_response_transTotal);
	}

	/**
	 * Copies the form into the request. Each spinner's display text is turned into the library's
	 * value by the matching Parse method. Each text field is read with Util.getStringFromEdit,
	 * passing the request's current value as the second argument.
	 */
	private void setReportRequest(ReportRequest request) {
		request.TransType = request.ParseTransType(mTransTypeRequestEdit.getSelectedItem().toString());
		request.EDCType = request.ParseEDCType(mEDCTypeRequestEdit.getSelectedItem().toString());
		request.CardType = request.ParseCardType(mCardTypeRequestEdit.getSelectedItem().toString());
		request.PaymentType = request.ParsePaymentType(mPaymentTypeRequestEdit.getSelectedItem().toString());
		request.RecordNum = Util.getStringFromEdit(mRecordNumRequestEdit, request.RecordNum);
		request.RefNum = Util.getStringFromEdit(mRefNumRequestEdit, request.RefNum);
		request.AuthCode = Util.getStringFromEdit(mAuthCodeRequestEdit, request.AuthCode);
		request.ECRRefNum = Util.getStringFromEdit(mECRRefNumRequestEdit, request.ECRRefNum);
	}

	/**
	 * Sets each view from the matching string field of the response.
	 */
	private void setReportResponse(ReportResponse response) {
		mResultCodeResponseEdit.setText(response.ResultCode);
		mResultTxtResponseEdit.setText(response.ResultTxt);
		mEDCTypeResponseEdit.setText(response.EDCType);
		mTotalRecordResponseEdit.setText(response.TotalRecord);

		mRecordNumberResponseEdit.setText(response.RecordNumber);
		mPaymentTypeResponseEdit.setText(response.PaymentType);
		mOrigPaymentTypeResponseEdit.setText(response.OrigPaymentType);
		mHostTraceNumResponseEdit.setText(response.HostTraceNum);
		mBatchNumResponseEdit.setText(response.BatchNum);
		mAuthCodeResponseEdit.setText(response.AuthCode);
		mHostCodeResponseEdit.setText(response.HostCode);
		mHostResponseResponseEdit.setText(response.HostResponse);
		mMessageResponseEdit.setText(response.Message);
		mApprovedAmountResponseEdit.setText(response.ApprovedAmount);
		mRemainingBalanceResponseEdit.setText(response.RemainingBalance);
		mExtraBalanceResponseEdit.setText(response.ExtraBalance);
		mBogusAccountNumResponseEdit.setText(response.BogusAccountNum);
		mCardTypeResponseEdit.setText(response.CardType);
		mCvResponseResponseEdit.setText(response.CvResponse);
		mRefNumResponseEdit.setText(response.RefNum);
		mECRRefNumResponseEdit.setText(response.ECRRefNum);
		mTimestampResponseEdit.setText(response.Timestamp);
		mClerkIDResponseEdit.setText(response.ClerkID);
		mShiftIDResponseEdit.setText(response.ShiftID);
		mReportTypeResponseEdit.setText(response.ReportType);
		mCreditCountResponseEdit.setText(response.CreditCount);
		mCreditAmountResponseEdit.setText(response.CreditAmount);
		mDebitCountResponseEdit.setText(response.DebitCount);
		mDebitAmountResponseEdit.setText(response.DebitAmount);
		mEBTCountResponseEdit.setText(response.EBTCount);
		mEBTAmountResponseEdit.setText(response.EBTAmount);
		mGiftCountResponseEdit.setText(response.GiftCount);
		mGiftAmountResponseEdit.setText(response.GiftAmount);
		mLoyaltyCountResponseEdit.setText(response.LoyaltyCount);
		mLoyaltyAmountResponseEdit.setText(response.LoyaltyAmount);
		mCashCountResponseEdit.setText(response.CashCount);
		mCashAmountResponseEdit.setText(response.CashAmount);
		mCHECKCountResponseEdit.setText(response.CHECKCount);
		mCHECKAmountResponseEdit.setText(response.CHECKAmount);
		mExtDataResponseEdit.setText(response.ExtData);
		mTransTotalResponseEdit.setText(response.TransTotal);
	}

	/**
	 * Blanks every result view so values from an earlier report are not shown next to a new one;
	 * it is called before each new task starts.
	 */
	private void initReportResponse() {
		mResultCodeResponseEdit.setText("");
		mResultTxtResponseEdit.setText("");
		mEDCTypeResponseEdit.setText("");
		mTotalRecordResponseEdit.setText("");

		mRecordNumberResponseEdit.setText("");
		mPaymentTypeResponseEdit.setText("");
		mOrigPaymentTypeResponseEdit.setText("");
		mHostTraceNumResponseEdit.setText("");
		mBatchNumResponseEdit.setText("");
		mAuthCodeResponseEdit.setText("");
		mHostCodeResponseEdit.setText("");
		mHostResponseResponseEdit.setText("");
		mMessageResponseEdit.setText("");
		mApprovedAmountResponseEdit.setText("");
		mRemainingBalanceResponseEdit.setText("");
		mExtraBalanceResponseEdit.setText("");
		mBogusAccountNumResponseEdit.setText("");
		mCardTypeResponseEdit.setText("");
		mCvResponseResponseEdit.setText("");
		mRefNumResponseEdit.setText("");
		mECRRefNumResponseEdit.setText("");
		mTimestampResponseEdit.setText("");
		mClerkIDResponseEdit.setText("");
		mShiftIDResponseEdit.setText("");
		mReportTypeResponseEdit.setText("");
		mCreditCountResponseEdit.setText("");
		mCreditAmountResponseEdit.setText("");
		mDebitCountResponseEdit.setText("");
		mDebitAmountResponseEdit.setText("");
		mEBTCountResponseEdit.setText("");
		mEBTAmountResponseEdit.setText("");
		mGiftCountResponseEdit.setText("");
		mGiftAmountResponseEdit.setText("");
		mLoyaltyCountResponseEdit.setText("");
		mLoyaltyAmountResponseEdit.setText("");
		mCashCountResponseEdit.setText("");
		mCashAmountResponseEdit.setText("");
		mCHECKCountResponseEdit.setText("");
		mCHECKAmountResponseEdit.setText("");
		mExtDataResponseEdit.setText("");
		mTransTotalResponseEdit.setText("");
	}


	/**
	 * Builds and sends one report request. appDataFolder is set first because the settings path is
	 * built from it, and the comm settings are applied before ProcessTrans so the call uses the
	 * current setting.ini. The outcome is stored in ptr, and the response stays in
	 * poslink.ReportResponse for onTaskCompleted.
	 */
	private void process() {
		ReportRequest request = new ReportRequest();
		setReportRequest(request);

		Log.i(TAG, "ReportRequest.TransType = " + request.TransType);
		// Points the library's data folder at the app's private files directory.
		poslink.appDataFolder = this.getApplicationContext().getFilesDir().getAbsolutePath();
		poslink.ReportRequest = request;

		poslink.SetCommSetting(SettingINI.getCommSettingFromFile(poslink.appDataFolder+"/setting.ini"));

		// Sends the request to the terminal; the returned code decides which branch
		// onTaskCompleted takes.
		ptr = poslink.ProcessTrans();
	}

	/**
	 * Only the process button is handled; other ids fall through the switch and do nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.report_btn_process:
				// Old results are cleared before the new request starts, so a failed request
				// leaves the fields empty rather than stale.
				initReportResponse();
				// A new task is created for every click and stored in dataFragment before
				// execute() is called.
				mTask = new AsyncPosLinkTask(this);
				dataFragment.setData(mTask);
				mTask.execute();
				return;
		}
	}

	/**
	 * Task callback that performs the transaction by delegating to process().
	 */
	@Override
	public void run() {
		process();
	}

	/**
	 * Clears the stored task first, then turns ptr into a handler message: code 100 carries the
	 * ReportResponse object, and 102 (timeout) and 101 (any other failure) carry a Bundle with
	 * Title set to the result code's text and Message set to ptr.Msg.
	 */
	@Override
	public void onTaskCompleted() {
		dataFragment.removeData();
		// Only the OK code reads poslink.ReportResponse.
		if (ptr.Code == ProcessTransResult.ProcessTransResultCode.OK) {
			ReportResponse response = poslink.ReportResponse;

			Message message = new Message();
			message.what = 100;
			message.obj = response;
			mHandler.sendMessage(message);

			Log.i(TAG, "Transaction sucessed!");

		} else if (ptr.Code == ProcessTransResult.ProcessTransResultCode.TimeOut) {
			// The timeout case builds the same Bundle as the general error case and differs only
			// in what, so the handler can tell the two apart.
			Message message = new Message();
			message.what = 102;
			Bundle bundle = new Bundle();
			bundle.putString("Title", String.valueOf(ptr.Code));
			bundle.putString("Message", ptr.Msg);
			message.setData(bundle);
			mHandler.sendMessage(message);

			Log.e(TAG, "Transaction TimeOut! " + ptr.Code);
			Log.e(TAG, "Transaction TimeOut! " + ptr.Msg);
		} else {
			// Every code other than OK and TimeOut ends up here.
			Message message = new Message();
			message.what = 101;
			Bundle bundle = new Bundle();
			bundle.putString("Title", String.valueOf(ptr.Code));
			bundle.putString("Message", ptr.Msg);
			message.setData(bundle);
			mHandler.sendMessage(message);

			Log.e(TAG, "Transaction Error! " + ptr.Code);
			Log.e(TAG, "Transaction Error! " + ptr.Msg);
		}
	}

	@Override
	public void onSetListener(ProgressDialog dialog, boolean isCancelable, boolean isCancelableOnTouchOutside) {
	}

	/**
	 * Supplies the progress dialog shown while the report runs, with the report prompt text and
	 * both flags false.
	 */
	@Override
	public DialogFragment createDialog() {
		return ProgressDialogFragment.newInstance(getResources().getString(R.string.report_process_prompt), false, false);
	}

	/**
	 * Created in a field initializer with no Looper argument, so it is bound to the thread that
	 * builds the activity, the main thread. Its handleMessage therefore runs where views may be
	 * changed, whichever thread sent the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Success: the message object is cast back to the ReportResponse placed there by
				// onTaskCompleted and shown field by field.
				case 100:
					ReportResponse response = (ReportResponse)msg.obj;
					setReportResponse(response);
					break;
				// General failure: shows a popup titled with the result code and holding the
				// library message, under the tag report_process.
				case 101:
					PopupDialogFragment popupFragmentFailed = PopupDialogFragment.newInstance(
							msg.getData().getString("Title"), msg.getData().getString("Message"), true, true);
					popupFragmentFailed.show(getSupportFragmentManager(), "report_process");
					getSupportFragmentManager().beginTransaction().commit();
					break;
				// Timeout is shown the same way as case 101, with the same popup and tag.
				case 102:
					PopupDialogFragment popupFragmentFailedTimeout = PopupDialogFragment.newInstance(
							msg.getData().getString("Title"), msg.getData().getString("Message"), true, true);
					popupFragmentFailedTimeout.show(getSupportFragmentManager(), "report_process");
					getSupportFragmentManager().beginTransaction().commit();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Handles every key press, not only Back: it returns result code 1000 with an intent naming
	 * MainActivity and closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent(ReportActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ReportActivity.this.setResult(1000, intent);
		ReportActivity.this.finish();
		// Returning true marks each key event as consumed, so default key handling never runs on
		// this screen.
		return true;
	}
}
