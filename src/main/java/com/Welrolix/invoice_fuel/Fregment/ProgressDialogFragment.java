/*
 * Makes an indeterminate progress dialog from a message and two cancel flags that newInstance
 * stores as arguments. onCreateDialog builds the dialog, applies both flags, and hands it to the
 * host activity through OnSetListener before returning it, so anything the activity adds is in
 * place before the dialog shows. The host activity must implement the interface, or the cast
 * throws ClassCastException.
 */
package com.Welrolix.invoice_fuel.Fregment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Progress dialog shown while a terminal request runs. The activity showing it must implement
 * OnSetListener; it gets the dialog to add its own cancel button or dismiss listener.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Called each time the dialog is created, after the cancel flags are applied. The activity
     * also receives the flags, so it can match its own buttons to them.
     */
    public interface OnSetListener {
        void onSetListener(ProgressDialog dialog, boolean isCancelable, boolean isCancelableOnTouchOutside);
    }

    public static ProgressDialogFragment newInstance(String message, boolean isCancelable, boolean isCancelableOnTouchOutside) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("cancelable", isCancelable);
        args.putBoolean("touchOutside", isCancelableOnTouchOutside);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean isCancelable = args.getBoolean("cancelable");
        boolean isCancelableOnTouchOutside = args.getBoolean("touchOutside");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(args.getString("message"));
        dialog.setIndeterminate(true);
        // The Back cancel flag goes on the fragment and the touch-outside flag goes on the dialog
        // itself. The two are set separately and do not depend on each other.
        setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        ((OnSetListener) getActivity()).onSetListener(dialog, isCancelable, isCancelableOnTouchOutside);
        return dialog;
    }
}
