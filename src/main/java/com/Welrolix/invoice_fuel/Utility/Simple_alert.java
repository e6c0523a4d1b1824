/*
 * Title-less dialog on a transparent window, inflated from R.layout.simple_alert. The
 * constructor's done flag picks between a Yes/No pair with a cancelable dialog and a lone OK
 * button with a non-cancelable one. msgdone, which is only checked when done is true, relabels the
 * pair "Try again" and "Continue". Callers attach listeners to the public buttons and call
 * showDialog with the message.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.R;

public class Simple_alert extends Dialog {
    public final Button btnok,btnyes, btnno;
    private TextView txtcontent;
    public EditText edextra_notes;

    public Dialog dialog;
    public Simple_alert(Context context,Boolean done,Boolean msgdone) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_alert);
        // The same flag that shows Yes/No also lets back-press or an outside tap dismiss the
        // dialog. The OK-only form can close only through its button.
        setCancelable(done);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnyes = findViewById(R.id.btn_yes);
        btnno = findViewById(R.id.btn_no);
        btnok = findViewById(R.id.btn_ok);
        // This binding is replaced in showDialog by R.id.text_dialog, so this class never writes
        // text into the title view.
        txtcontent = findViewById(R.id.title);

        edextra_notes= findViewById(R.id.edextra_notes);

        if(done){
            if(msgdone) {
                btnyes.setText("Try again");
                btnno.setText("Continue");
            }
            btnyes.setVisibility(View.VISIBLE);
            btnno.setVisibility(View.VISIBLE);
            btnok.setVisibility(View.GONE);
        }else{
            btnyes.setVisibility(View.GONE);
            btnno.setVisibility(View.GONE);
            btnok.setVisibility(View.VISIBLE);
        }

    }

    public void showDialog(String contents) {
        // Rebinding to the message view before setText means the message lands in text_dialog and
        // not in title.
        txtcontent = findViewById(R.id.text_dialog);
        txtcontent.setText(contents);
        show();
    }
}
