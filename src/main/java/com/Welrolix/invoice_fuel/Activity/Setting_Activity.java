/*
 * Builds a three-tab settings screen that loads, edits and saves payment-terminal connection
 * settings kept in four places: a DBHelper settings table (offline password, terminal and the
 * reader checkbox choice), a private SharedPreferences file (merchant key, secret, port, IP), a
 * '#'-separated text file (type, timeout, address, port, Led, URLs), and a setting.ini file
 * written through SettingINI with the POSLink CommSetting and LogSetting classes. onCreate reads
 * each store into the views and attaches the listeners. The checkbox choice is written to the
 * database as soon as it changes. The save button writes every other store and then shows a
 * confirmation dialog.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.pax.poslink.CommSetting;
import com.pax.poslink.LogSetting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class Setting_Activity extends Activity {
    private EditText typeField;
    private EditText timeoutField;
    private EditText destIpField;
    private EditText destPortField;
    private EditText serialPortField;
    private EditText urlField, offine_pass, api_url, terminal;
    private Button saveButton;
    /**
     * Backing list for the address ListView. Every add in this class first checks contains, so the
     * list holds no duplicate strings.
     */
    private final ArrayList<String> m_listItems = new ArrayList<>();

    private ArrayAdapter<String> m_adapter;
    private ListView listView;
    private CheckBox emv, payworks;
    private SharedPreferences sharedpreferences, sharedPreferences_check;
    private EditText identifier_key, secret_key, port_no, ip_address;
    /**
     * Created once in onCreate and reused by every save click; the changes are written with commit
     * on each save.
     */
    private SharedPreferences.Editor editor, editor_check;
    private LinearLayout pax_panel, miura_panel;
    private ToggleButton et_paypal_toggle;
    private String destIpEntry;
    /**
     * Index of the last tapped list row. It starts at 0, so the first list entry is used when the
     * screen opens.
     */
    private int selectedIpPosition=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_com);
        TabHost tabs =findViewById(R.id.tabHost);

        tabs.setup();

        TabHost.TabSpec spec=tabs.newTabSpec("Setting_Activity");
        spec.setContent(R.id.tab1);
        spec.setIndicator("General");
        tabs.addTab(spec);
        spec=tabs.newTabSpec("Pax");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Pax");
        tabs.addTab(spec);
        spec=tabs.newTabSpec("");
        spec.setContent(R.id.tab3);
        spec.setIndicator("");
        tabs.addTab(spec);
        // The third tab has an empty tag and an empty indicator, and its tab view is disabled, so
        // tapping it does not select it.
        tabs.getTabWidget().getChildTabViewAt(2).setEnabled(false);

        // Styles each tab title. This relies on the default indicator layout holding a TextView
        // with android.R.id.title.
        for(int i=0;i<tabs.getTabWidget().getTabCount();i++)
        {
            ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextSize(20);
            ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setGravity(Gravity.CENTER);
            ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
        }

        typeField = findViewById(R.id.editText1);
        timeoutField = findViewById(R.id.editText2);
        destIpField = findViewById(R.id.editText3);
        destPortField = findViewById(R.id.editText4);
        serialPortField = findViewById(R.id.et_led);
        urlField = findViewById(R.id.et_url);
        saveButton = findViewById(R.id.button1);
        listView=findViewById(R.id.lv_portID);
        offine_pass=findViewById(R.id.et_onlinepass);
        api_url=findViewById(R.id.et_api_url);
        terminal=findViewById(R.id.et_terminal);
        DBHelper dbHelper = new DBHelper(this);
        // An empty result is treated as unset, and the field then falls back to a built-in default
        // instead of the stored password.
        if(!dbHelper.show_setting("name ='PassWord'").equals("")) {
            offine_pass.setText(dbHelper.show_setting("name ='PassWord'"));
        }
        else{
            offine_pass.setText("1234");
        }
        // The terminal has no fallback, so whatever show_setting returns is shown as-is.
        terminal.setText(dbHelper.show_setting("name ='Terminal'"));
        emv = findViewById(R.id.rb_emv);
        payworks = findViewById(R.id.rb_paywork);
        payworks.setChecked(false);
        identifier_key = findViewById(R.id.et_Merchant_Identifier);
        secret_key = findViewById(R.id.et_Merchant_secret);
        port_no = findViewById(R.id.et_port);
        ip_address = findViewById(R.id.et_ip_address);
        sharedpreferences = getSharedPreferences("my_key", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        pax_panel = findViewById(R.id.pax_panel);
        miura_panel = findViewById(R.id.miura_panel);

        // Each key has its own default for when nothing has been saved yet. Stored values are
        // trimmed before display.
        identifier_key.setText(sharedpreferences.getString("identifier_key", "Enter Key").trim());
        secret_key.setText(sharedpreferences.getString("secret_key", "some_value").trim());
        port_no.setText(sharedpreferences.getString("port_no", "38521").trim());
        ip_address.setText(sharedpreferences.getString("ip_address", "192.168.0.10").trim());

        // The checkbox listeners are attached only after this block, so restoring the saved choice
        // here does not write anything back to the database.
        String check = dbHelper.show_setting("name ='Check_box'");
        // A missing value counts as "two", so a first run opens with the second checkbox checked
        // and the miura panel enabled.
        if (check.equals("")) {
            check = "two";
        }
        // "one" selects emv and the pax panel, "two" selects payworks and the miura panel, and
        // "three" clears both checkboxes and disables both panels.
        if (check.equals("one")) {
            emv.setChecked(true);
            pax_panel.setEnabled(true);

        } else if (check.equals("two")) {

            payworks.setChecked(true);
            miura_panel.setEnabled(true);
        } else if (check.equals("three")) {
            payworks.setChecked(false);
            miura_panel.setEnabled(false);
            emv.setChecked(false);
            pax_panel.setEnabled(false);
        }
        dbHelper.closeDb();


        // Checking emv unchecks payworks. If payworks was checked, its listener fires with false
        // and stores "three" first. Control then returns here and stores "one", so the final
        // stored value is "one".
        emv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payworks.setChecked(false);
                    pax_panel.setEnabled(true);
                    DBHelper dbHelper = new DBHelper(Setting_Activity.this);
                    dbHelper.insert_setting("Check_box", "one", "check", "name ='Check_box'");
                    dbHelper.closeDb();

                } else {
                    DBHelper dbHelper = new DBHelper(Setting_Activity.this);
                    dbHelper.insert_setting("Check_box", "three", "check", "name ='Check_box'");
                    dbHelper.closeDb();
                }
            }
        });


        // This mirrors the emv listener. Checking payworks unchecks emv, which may store "three",
        // and then "two" is stored and becomes the final value.
        payworks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emv.setChecked(false);
                    miura_panel.setEnabled(true);

                    DBHelper dbHelper = new DBHelper(Setting_Activity.this);
                    dbHelper.insert_setting("Check_box", "two", "check", "name ='Check_box'");
                    dbHelper.closeDb();
                } else {

                    DBHelper dbHelper = new DBHelper(Setting_Activity.this);
                    dbHelper.insert_setting("Check_box", "three", "check", "name ='Check_box'");
                    dbHelper.closeDb();
                }
            }
        });


        // The adapter wraps m_listItems directly, so adding to that list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, m_listItems);
        listView.setAdapter(m_adapter);

        // Saved settings are stored as one line of "KEY:value" entries separated by '#'
        File file = new File(Setting_Activity.this.getFilesDir()+"save.txt" );
        // Only the first line of the file is read. Without the file, the fields keep their layout
        // defaults. Any exception while parsing is printed, and the keys after it are not applied.
        if(file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String data = br.readLine();
                String[] value = data.split("#");
                Log.d("File String ", Arrays.toString(value));
                for (int i = 0; i < value.length; i++) {
                    // split(":", -1) keeps an empty value after the colon, so an empty field is
                    // restored as empty and the later keys in the line are still read.
                    if (value[i].split(":")[0].equals("TYPE")) {
                        typeField.setText(value[i].split(":", -1)[1].trim());
                    }
                    if (value[i].split(":")[0].equals("TIMEOUT")) {
                        timeoutField.setText(value[i].split(":", -1)[1].trim());
                    }
                    if (value[i].split(":")[0].equals("DESTIP")) {
                        for (int x = 1; x < value[i].split(":", -1)[1].length(); x++) {

                            // The address is taken as the text after the first '-', matching the "
                            // - " prefix the save handler writes. The loop repeats this step, and
                            // the contains check keeps it from adding the same address twice.
                            if (!m_listItems.contains(value[i].split("-")[1].trim())) {
                                m_listItems.add(value[i].split("-")[1].trim() );
                            }
                            m_adapter.notifyDataSetChanged();


                        }
                    }
                    if (value[i].split(":")[0].equals("PORT")) {
                        destPortField.setText(value[i].split(":", -1)[1].trim());
                    }
                    if (value[i].split(":")[0].equals("Led")) {
                        if(value[i].substring(value[i].indexOf(":")+1,value[i].length())!="") {
                            serialPortField.setText(value[i].substring(value[i].indexOf(":") + 1, value[i].length()).trim());
                        }
                    }
                    if (value[i].split(":")[0].equals("URL")) {
                        if(value[i].substring(value[i].indexOf(":")+1,value[i].length())!="") {
                            urlField.setText(value[i].substring(value[i].indexOf(":") + 1, value[i].length()).trim());
                        }
                    }
                    if (value[i].split(":")[0].equals("Api_url")) {
                        if(value[i].substring(value[i].indexOf(":")+1,value[i].length())!="") {
                            api_url.setText(value[i].substring(value[i].indexOf(":") + 1, value[i].length()).trim());
                        }
                    }
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Tapping a row copies its address into the IP field and remembers the row. That position
        // is only read by the startup lookup below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                destIpField.setText((String) listView.getAdapter().getItem(position));
                                                selectedIpPosition=position;
                                            }
                                        }
        );
        // selectedIpPosition is 0 on creation, so the first saved address fills the IP field. An empty list
        // makes getItem throw, and the catch leaves the field unchanged.
        try {
            if(listView.getAdapter().getItem(selectedIpPosition)!=null){
               String value = (String) listView.getAdapter().getItem(selectedIpPosition);
                destIpField.setText(value.trim());
            }
            }

            catch (Exception ex) {
                ex.printStackTrace();
            }
        // This ensures the address now in the IP field also appears in the list, whether it came
        // from the first saved entry or from the layout.
        if(!m_listItems.contains(destIpField.getText().toString())){
            m_listItems.add(destIpField.getText().toString());
        }
        m_adapter.notifyDataSetChanged();
        listView.setAdapter(m_adapter);

        // Order of saving: list update, SharedPreferences, database rows, text file, ini file,
        // dialog. If a file step throws, the dialog is skipped, but the preferences and database
        // rows are already written.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!m_listItems.contains(destIpField.getText().toString())) {
                    m_listItems.add(destIpField.getText().toString());
                }
                m_adapter.notifyDataSetChanged();
                listView.setAdapter(m_adapter);


                editor.putString("identifier_key", identifier_key.getText().toString());
                editor.putString("secret_key", secret_key.getText().toString());
                editor.putString("port_no", port_no.getText().toString());
                editor.putString("ip_address", ip_address.getText().toString());
                editor.commit();

                DBHelper dbHelper = new DBHelper(Setting_Activity.this);
                // The password and terminal rows are written on every save. Each call passes a
                // name, a value, a type label and a where clause naming its row.
                dbHelper.insert_setting("PassWord", offine_pass.getText().toString(), "Offline", "name ='PassWord'");
                dbHelper.insert_setting("Terminal", terminal.getText().toString(), "terminal", "name ='Terminal'");
                dbHelper.closeDb();

                // The line built below uses the same KEY:value and '#' layout that onCreate
                // parses. Each field is trimmed, so leading and trailing spaces are not saved.
                destIpEntry = " - "+destIpField.getText().toString();
                //+ Add the string to the save file...
                String saveLine = "TYPE:" + typeField.getText().toString().trim() +
                        "#TIMEOUT:" + timeoutField.getText().toString().trim() +
                        "#DESTIP:" + destIpEntry.trim() +
                        "#PORT:" + destPortField.getText().toString().trim() +
                        "#Led:" + serialPortField.getText().toString().trim()+
                        "#URL:" + urlField.getText().toString().trim() +
                        "#Api_url:" + api_url.getText().toString().trim();

                try{
                    // FileWriter is opened without append, so each save replaces the file with one
                    // line, which matches the loader's single readLine.
                    FileWriter fw = new FileWriter(Setting_Activity.this.getFilesDir() + "save.txt");
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(saveLine);
                    bw.flush();
                    String comm_file = Setting_Activity.this.getApplicationContext().getFilesDir().getAbsolutePath() + "/setting.ini";
                    // The existing ini settings are loaded first and then overwritten field by
                    // field. Baud rate is always 9600 and the MAC address is always cleared,
                    // whatever the screen shows.
                    CommSetting coms = SettingINI.getCommSettingFromFile(comm_file);
                    coms.setType(typeField.getText().toString());
                    coms.setTimeOut(timeoutField.getText().toString());
                    coms.setSerialPort(serialPortField.getText().toString());
                    coms.setBaudRate("9600");
                    coms.setDestIP(destIpField.getText().toString());
                    coms.setDestPort(destPortField.getText().toString());
                    coms.setMacAddr("");
                    Log.i("Comm setting", "coms.CommType = " + coms.getType() + "; coms.TimeOut=" + coms.getTimeOut() + "; SerialPort=" + coms.getSerialPort() + "; coms.BaudRate=" + coms.getBaudRate() + "; coms.DestIP=" + coms.getDestIP() + "; coms.DestPort=" + coms.getDestPort() + "; coms.MacAddr=" + coms.getMacAddr());
                    SettingINI.saveCommSettingToFile(comm_file, coms);
                    // The log settings go to the same setting.ini path that the comm settings were
                    // just saved to.
                    String log_file=Setting_Activity.this.getApplicationContext().getFilesDir().getAbsolutePath() + "/setting.ini";
                    Setting_Activity.this.getResources().getStringArray(R.array.log_switch);
                    // LogSetting is configured before saveLogSettingToFile, which receives only
                    // the path. Logging is switched on at ERROR level on every save.
                    LogSetting.setLogMode(true);
                    LogSetting.setLevel(LogSetting.LOGLEVEL.valueOf("ERROR"));

                    SettingINI.saveLogSettingToFile(log_file);
                    // The dialog is reached only after every write in this try block has finished
                    // without an exception.
                    showAlertDialog();


                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Shows a "Setting Saved" dialog whose OK button only dismisses it. The dialog is a new
     * instance on each save.
     */
    private void showAlertDialog() {
        final Simple_alert smd = new Simple_alert(Setting_Activity.this, false, true);
        smd.btnok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Any exception from dismiss is printed rather than passed on, so the click
                    // handler itself never throws.
                    smd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        smd.showDialog("Setting Saved");
    }
}
