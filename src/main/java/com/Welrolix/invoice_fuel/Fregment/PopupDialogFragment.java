/*
 * Shows an alert dialog built from arguments that newInstance stores in the fragment's Bundle. The
 * framework keeps that Bundle when the fragment is recreated, and onCreateDialog reads the title,
 * message, button flag and cancel flag back each time it builds the dialog.
 */
package com.Welrolix.invoice_fuel.Fregment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A titled message popup. hasButton adds an OK button that closes it; isCancelable lets Back or a
 * touch outside close it.
 */
public class PopupDialogFragment extends DialogFragment {

    /**
     * These keys must match the ones onCreateDialog reads.
     */
    public static PopupDialogFragment newInstance(String title, String message, boolean hasButton, boolean isCancelable) {
        PopupDialogFragment fragment = new PopupDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("button", hasButton);
        args.putBoolean("cancelable", isCancelable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("title"));
        builder.setMessage(args.getString("message"));
        if (args.getBoolean("button")) {
            // The listener is null, so pressing OK only dismisses the dialog.
            builder.setPositiveButton("OK", null);
        }
        // Set on the fragment rather than the builder, because a DialogFragment applies its own
        // cancelable flag to the dialog it shows.
        setCancelable(args.getBoolean("cancelable"));
        return builder.create();
    }
}
