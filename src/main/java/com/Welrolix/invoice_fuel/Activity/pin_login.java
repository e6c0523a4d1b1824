/*
 * Shows a numeric PIN lock over a blurred image and routes the user once the entered PIN matches
 * the value stored in preferences under pinpassword. On a match it reads the api and username
 * settings and opens home_activity when isSynced is "true" and an api is stored, Sync_Activity
 * when not synced, or Splash_Activity with Isuserlogged set to "false" when synced but no api is
 * stored. The left button offers logout through a confirmation dialog, and tapping the background
 * image shows the lock again.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Directions.HideType;
import com.nightonke.blurlockview.Directions.ShowType;
import com.nightonke.blurlockview.Eases.EaseType;
import com.nightonke.blurlockview.Password;

/**
 * Serves as click listener for the background image and as PIN-entry and left-button listener for
 * the lock view.
 */
public class pin_login extends Activity implements View.OnClickListener,
        BlurLockView.OnPasswordInputListener,
        BlurLockView.OnLeftButtonClickListener
{
    private BlurLockView blurLockView;
    private ImageView blurredImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_login);
        blurredImage = findViewById(R.id.image_1);
        blurLockView = findViewById(R.id.blurlockview);
    }

    private Typeface getTypeface() {
        if("SAN".equals(getIntent().getStringExtra("TYPEFACE"))){
            return Typeface.createFromAsset(getAssets(), "fonts/San Francisco Regular.ttf");
        }else if("DEFAULT".equals(getIntent().getStringExtra("TYPEFACE"))){
            return Typeface.DEFAULT;
        }else{
            return Typeface.DEFAULT;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Configured in onResume, so the expected PIN is read again from pinpassword each time the
        // screen comes back to the front.
        blurLockView.setBlurredView(blurredImage);
        blurLockView.setCorrectPassword(PrefUtils.getString(pin_login.this, "pinpassword"));
        blurLockView.setBigButtonViewsBackground(R.drawable.bigpinbuttonbkg);
        blurLockView.setTitle(getIntent().getStringExtra("TITLE"));
        blurLockView.setLeftButton("Logout");
        blurLockView.setRightButton("Backspace");
        blurLockView.setOverlayColor(Color.parseColor("#85C1E9"));
        blurLockView.setType(Password.NUMBER, false);
        blurLockView.setOnPasswordInputListener(this);
        blurLockView.setOnLeftButtonClickListener(this);
        blurredImage.setOnClickListener(this);
    }

    @Override
    public void correct(String inputPassword) {
        // The hide duration comes from the HIDE_DURATION extra, 1000 ms when it is absent.
        blurLockView.hide(getIntent().getIntExtra("HIDE_DURATION", 1000), HideType.FADE_OUT, EaseType.EaseInOutExpo);
        DBHelper dbHelper=new DBHelper(this);
        String api = dbHelper.show_setting("name ='api'");
        String username = dbHelper.show_setting("name ='username'");
        dbHelper.closeDb();
        // Any value other than exactly "true" sends the user to Sync_Activity, whatever the api
        // setting holds.
        if(PrefUtils.getString(pin_login.this,"isSynced").equals("true"))
         {
            // An empty api setting means no configuration is stored, so the user is logged out and
            // sent back to Splash_Activity.
            if(!api.equals("")){
                Intent i = new Intent(this, home_activity.class);
                i.putExtra("api", api);
                // The extra key is "comman"; receivers must read that exact key.
                i.putExtra("comman", "listitemsbylimit");
                i.putExtra("username", username);
                startActivity(i);

            }
            else {
                Toast.makeText(pin_login.this, "No Configuration setting found, Please relogin to continue..", Toast.LENGTH_LONG).show();
                PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                startActivity(new Intent(pin_login.this, Splash_Activity.class));
            }

        }
        else
        {
            Intent i = new Intent(this, Sync_Activity.class);
            i.putExtra("api", api);
            i.putExtra("comman", "listitemsbylimit");
            i.putExtra("username", username);
            startActivity(i);
        }
        // Finishing keeps Back from returning to the PIN screen with its lock hidden.
        finish();
    }


    @Override
    public void incorrect(String inputPassword) {
        // Only shows a toast; nothing else changes here, so the user can enter the PIN again.
        Toast.makeText(this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the background image shows the lock view again after it was hidden.
            case R.id.image_1:
                blurLockView.show(1000, ShowType.FADE_IN, EaseType.EaseInOutExpo);
                break;
        }
    }

    @Override
    public void input(String inputPassword) {

    }

    @Override
    public void onClick() {
        showlogoutAlertDialog("Do you want to Logout..!");
    }


    //show custom dialog
    private void showlogoutAlertDialog(final String msg)
    {
        final Simple_alert alertDialog=new Simple_alert(this,true,false);
        alertDialog.btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the logout message logs out; the only shown caller passes it, so the
                    // else branch just dismisses the dialog.
                    if(msg.equals("Do you want to Logout..!")){
                        PrefUtils.setString(getApplicationContext(), "Isuserlogged", "false");
                        Intent login = new Intent(pin_login.this,Splash_Activity.class);
                        startActivity(login);
                        alertDialog.dismiss();
                        // finish removes the PIN screen from the back stack, so Back from the
                        // splash does not return to it.
                        finish();

                    }else {
                        alertDialog.dismiss();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.showDialog(msg);
    }


}
