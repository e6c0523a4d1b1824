/*
 * Lets the user set a PIN of at most four characters. The Go button checks the entered text, then
 * saves it together with a logged-in flag through PrefUtils. Depending on the action passed in the
 * launching intent, it then either opens home_activity or closes this screen.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;

public class PinSettingsActivity extends Activity {
    private static SharedPreferences sharedpreferences;
    private Button go;
    private SeekBar showDuration;
    private TextView showDurationTextView;
    private SeekBar hideDuration;
    private TextView hideDurationTextView;
    private RadioButton[] showDirections = new RadioButton[5];
    private RadioButton[] hideDirections = new RadioButton[5];
    private RadioButton[] showEaseTypes = new RadioButton[31];
    private RadioButton[] hideEaseTypes = new RadioButton[31];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinsettings);
        go = findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order on the current text of the password field: empty, longer
                // than four characters, then equal to 1234. Each failure shows a toast and saves
                // nothing, so "12345" is rejected as too long and "123" passes.
                if ("".equals(((EditText) PinSettingsActivity.this.findViewById(R.id.password)).getText().toString())) {
                    Toast.makeText(PinSettingsActivity.this, R.string.password_is_empty, Toast.LENGTH_SHORT).show();
                } else if (((EditText) PinSettingsActivity.this.findViewById(R.id.password)).getText().toString().length() > 4) {
                    Toast.makeText(PinSettingsActivity.this, R.string.password_too_long, Toast.LENGTH_SHORT).show();
                } else if (((EditText) PinSettingsActivity.this.findViewById(R.id.password)).getText().toString().equals("1234")) {
                    Toast.makeText(PinSettingsActivity.this, "Please enter PIN other than 1234", Toast.LENGTH_SHORT).show();
                } else {
                    // Both values are stored only after every check passes; Isuserlogged is
                    // written as the string "true", not as a boolean.
                    PrefUtils.setString(getApplicationContext(), "Isuserlogged", "true");
                    PrefUtils.setString(getApplicationContext(), "pinpassword", ((EditText) PinSettingsActivity.this.findViewById(R.id.password)).getText().toString());
                    Toast.makeText(PinSettingsActivity.this, "PIN saved successfully", Toast.LENGTH_SHORT).show();
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        // Only the PIN_CHANGE_REQUEST action opens home_activity, forwarding the
                        // api, username, useremail and companyemail extras; any other action, or
                        // no extras at all, just closes this screen.
                        if (extras.getString("action").equals("PIN_CHANGE_REQUEST")) {
                            Intent intent = new Intent(PinSettingsActivity.this, home_activity.class);
                            intent.putExtra("api", extras.getString("api"));
                            intent.putExtra("username", extras.getString("username"));
                            intent.putExtra("useremail", extras.getString("useremail"));
                            intent.putExtra("companyemail", extras.getString("companyemail"));
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });

    }


}
