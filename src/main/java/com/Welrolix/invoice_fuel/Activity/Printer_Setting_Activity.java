/*
 * Checking an interface radio button runs showInterface, which shows that interface's inputs and
 * fills the device spinner from parallel lists of paired Bluetooth devices or attached USB
 * printers. connect() stores the choice under PrefUtils keys, builds a PrinterInstance and opens
 * it on a worker thread. The outcome arrives as a message on mHandler. On success mHandler
 * publishes the printer to the static PrinterInstance.mPrinter and to GlobalContants; on close it
 * clears them. Disconnect and test print act on whatever printer that static field holds.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.GlobalContants;
import com.Welrolix.invoice_fuel.Utility.PrefUtils;
import com.Welrolix.invoice_fuel.Utility.XTUtils;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.usb.USBPort;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Printer settings: picks the receipt printer's interface (0 Bluetooth, 1 USB, 2 network,
 * 3 serial) and its address, stores them under the PrefUtils keys MainActivity's
 * getStoredSetPrinter reads, connects, switches printing on or off and prints a test page.
 */
public class Printer_Setting_Activity extends Activity {

    /**
     * Action of the broadcast PendingIntent sent with the USB permission request. This class does
     * not wait for it; the user presses Connect again.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * The baud spinner's choices, read back by index when the stored rate is restored.
     */
    private static final String[] BAUD_RATES = {"9600", "19200", "38400", "57600", "115200"};

    private RadioGroup rg_interface;
    private LinearLayout ll_device, ll_network, ll_serial;
    private Spinner sp_device, sp_baud;
    private EditText et_wifi_address, et_serial_path;
    private CheckBox cb_print_on;
    private TextView tv_status;
    private Button bt_connect, bt_disconnect, bt_test_print, bt_close;

    /**
     * Both lists run parallel to the device spinner's entries. showInterface refills them, and
     * connect() reads them by spinner position.
     */
    private List<BluetoothDevice> btDevices = new ArrayList<>();
    private List<UsbDevice> usbDevices = new ArrayList<>();
    /**
     * Set only by showInterface from the checked radio button, so it always matches the inputs on
     * screen.
     */
    private int interfaceType = 0;
    /**
     * Copied into GlobalContants.DEVICENAME and the status line once the connection succeeds.
     */
    private String devicesName = "";
    /**
     * The instance being connected. It becomes the shared PrinterInstance.mPrinter only when
     * SUCCESS arrives.
     */
    private PrinterInstance myPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);

        rg_interface = findViewById(R.id.rg_interface);
        ll_device = findViewById(R.id.ll_device);
        ll_network = findViewById(R.id.ll_network);
        ll_serial = findViewById(R.id.ll_serial);
        sp_device = findViewById(R.id.sp_device);
        sp_baud = findViewById(R.id.sp_baud);
        et_wifi_address = findViewById(R.id.et_wifi_address);
        et_serial_path = findViewById(R.id.et_serial_path);
        cb_print_on = findViewById(R.id.cb_print_on);
        tv_status = findViewById(R.id.tv_printer_status);
        bt_connect = findViewById(R.id.bt_printer_connect);
        bt_disconnect = findViewById(R.id.bt_printer_disconnect);
        bt_test_print = findViewById(R.id.bt_test_print);
        bt_close = findViewById(R.id.bt_printer_close);

        ArrayAdapter<String> baudAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, BAUD_RATES);
        baudAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_baud.setAdapter(baudAdapter);

        // Fields show what is stored.
        et_wifi_address.setText(PrefUtils.getWifiAddress(this, "wifiaddress"));
        et_serial_path.setText(PrefUtils.getString(this, "searial_path"));
        // indexOf gives -1 for a stored value that is not in the list, and -1 selects the last
        // rate, 115200. A stored "38400" selects index 2.
        int baudIndex = Arrays.asList(BAUD_RATES).indexOf(PrefUtils.getString(this, "searial_path_boud_rate"));
        sp_baud.setSelection(baudIndex < 0 ? BAUD_RATES.length - 1 : baudIndex);
        // Shows the in-memory switch. The listener below changes only Constant.print_or_Not, and
        // nothing here writes it to storage.
        cb_print_on.setChecked(Constant.print_or_Not);
        tv_status.setText(GlobalContants.ISCONNECTED ? "Connected: " + GlobalContants.DEVICENAME : "Not connected");

        // The listener is set before check() below, so checking the stored radio button runs
        // showInterface and fills the spinner at start.
        rg_interface.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showInterface(checkedId);
            }
        });
        int stored = PrefUtils.getInt(this, "interfacetype");
        int[] radios = {R.id.rb_bluetooth, R.id.rb_usb, R.id.rb_network, R.id.rb_serial};
        // A stored value outside 0 to 3, such as -1 or 7, falls back to Bluetooth.
        rg_interface.check(radios[stored >= 0 && stored < radios.length ? stored : 0]);

        cb_print_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Constant.print_or_Not = isChecked;
            }
        });

        bt_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        bt_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrinterInstance.mPrinter != null) {
                    // The CLOSED message goes to the screen that opened the connection, so this one
                    // updates itself too.
                    PrinterInstance.mPrinter.closeConnection();
                    mHandler.obtainMessage(PrinterConstants.Connect.CLOSED).sendToTarget();
                } else {
                    Toast.makeText(Printer_Setting_Activity.this, "Printer not connected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bt_test_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Test print needs the shared printer. A myPrinter still connecting does not count
                // until SUCCESS has published it.
                if (PrinterInstance.mPrinter == null) {
                    Toast.makeText(Printer_Setting_Activity.this, "Printer not connected", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Prints two fixed pages built from resources, a test page and then a note.
                XTUtils.printTest(getResources(), PrinterInstance.mPrinter);
                XTUtils.printNote(getResources(), PrinterInstance.mPrinter);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Shows the inputs of the chosen interface and lists its devices.
    private void showInterface(int checkedId) {
        // Any other id, including the Bluetooth button, maps to 0.
        if (checkedId == R.id.rb_usb) {
            interfaceType = 1;
        } else if (checkedId == R.id.rb_network) {
            interfaceType = 2;
        } else if (checkedId == R.id.rb_serial) {
            interfaceType = 3;
        } else {
            interfaceType = 0;
        }
        // Bluetooth and USB share the device spinner; network uses the address field, and serial
        // uses the path and baud inputs.
        ll_device.setVisibility(interfaceType <= 1 ? View.VISIBLE : View.GONE);
        ll_network.setVisibility(interfaceType == 2 ? View.VISIBLE : View.GONE);
        ll_serial.setVisibility(interfaceType == 3 ? View.VISIBLE : View.GONE);

        List<String> names = new ArrayList<>();
        int selected = 0;
        // Only the USB branch uses this, because a stored index means something only if it was
        // saved for USB.
        boolean sameType = PrefUtils.getInt(this, "interfacetype") == interfaceType;
        if (interfaceType == 0) {
            btDevices.clear();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Only bonded devices are listed; a device without Bluetooth leaves the list
                // empty.
                btDevices.addAll(adapter.getBondedDevices());
            }
            // For Bluetooth the "device" key holds an address string, while the USB branch stores
            // an index under the same key.
            String stored = PrefUtils.getString(this, "device");
            for (BluetoothDevice device : btDevices) {
                if (device.getAddress().equals(stored)) {
                    // Taken before the add, so it equals the index this device gets; a match on
                    // the third bonded device gives 2.
                    selected = names.size();
                }
                names.add(device.getName() + " (" + device.getAddress() + ")");
            }
        } else if (interfaceType == 1) {
            usbDevices.clear();
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                // Attached devices that USBPort does not treat as printers are skipped, so spinner
                // positions count printers only.
                if (USBPort.isUsbPrinter(device)) {
                    usbDevices.add(device);
                    names.add(device.getDeviceName());
                }
            }
            // A stored index is kept only when it was saved for USB and still fits the list. Index
            // 2 with two printers attached falls back to 0.
            if (sameType && PrefUtils.getInt(this, "device") < usbDevices.size()) {
                selected = PrefUtils.getInt(this, "device");
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_device.setAdapter(adapter);
        // No selection is made on an empty adapter.
        if (!names.isEmpty()) {
            sp_device.setSelection(selected);
        }
    }

    // Stores the chosen interface and address, then opens the connection; the result comes to mHandler.
    private void connect() {
        // An empty spinner gives -1 here, which the range checks below reject.
        int pos = sp_device.getSelectedItemPosition();
        if (interfaceType == 0) {
            if (pos < 0 || pos >= btDevices.size()) {
                Toast.makeText(this, "No Bluetooth printer selected", Toast.LENGTH_SHORT).show();
                return;
            }
            BluetoothDevice device = btDevices.get(pos);
            PrefUtils.setString(this, "device", device.getAddress());
            devicesName = device.getName();
            myPrinter = PrinterInstance.getPrinterInstance(device, mHandler);
        } else if (interfaceType == 1) {
            if (pos < 0 || pos >= usbDevices.size()) {
                Toast.makeText(this, "No USB printer found", Toast.LENGTH_SHORT).show();
                return;
            }
            UsbDevice device = usbDevices.get(pos);
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // Without permission, the request is sent and the method returns before storing
            // anything, so Connect must be pressed again after the user allows access.
            if (!usbManager.hasPermission(device)) {
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
                usbManager.requestPermission(device, pi);
                Toast.makeText(this, "Allow USB access, then press Connect again", Toast.LENGTH_LONG).show();
                return;
            }
            // USB is remembered by list position, not by device identity, so a different set of
            // attached printers can restore a different one.
            PrefUtils.setInt(this, "device", pos);
            devicesName = device.getDeviceName();
            myPrinter = PrinterInstance.getPrinterInstance(this, device, mHandler);
        } else if (interfaceType == 2) {
            String address = et_wifi_address.getText().toString().trim();
            PrefUtils.saveWifiAddress(this, "wifiaddress", address);
            devicesName = "Net device";
            // Fixed port 9100. The trimmed address is stored as entered, even when empty.
            myPrinter = PrinterInstance.getPrinterInstance(address, 9100, mHandler);
        } else {
            String path = et_serial_path.getText().toString().trim();
            // The spinner holds only BAUD_RATES strings, so this parse always gets a number.
            int baudrate = Integer.parseInt(sp_baud.getSelectedItem().toString());
            PrefUtils.setString(this, "searial_path", path);
            PrefUtils.setInt(this, "searial_path_boud_rate", baudrate);
            devicesName = path;
            myPrinter = PrinterInstance.getPrinterInstance(new File(path), baudrate, 0, mHandler);
        }
        // The interface is saved before the connection is tried, so it is remembered even if
        // connecting fails.
        PrefUtils.setInt(this, "interfacetype", interfaceType);

        // When no instance was made, no thread starts and the status line does not change.
        if (myPrinter != null) {
            tv_status.setText("Connecting...");
            // A final copy for the thread, so a later click that replaces myPrinter does not
            // change which printer this thread opens.
            final PrinterInstance printer = myPrinter;
            // openConnection() runs off the UI thread, and its result comes back as a message on
            // mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    printer.openConnection();
                }
            }).start();
        }
    }

    /**
     * Built on the main thread while the activity is constructed, so its messages run there and
     * may touch the views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PrinterConstants.Connect.SUCCESS: // connection succeeded
                    // Publishing here makes this printer the one the test print and disconnect
                    // buttons use.
                    PrinterInstance.mPrinter = myPrinter;
                    GlobalContants.ISCONNECTED = true;
                    GlobalContants.DEVICENAME = devicesName;
                    PrefUtils.setBoolean(Printer_Setting_Activity.this, "connectState", true);
                    tv_status.setText("Connected: " + devicesName);
                    break;
                case PrinterConstants.Connect.FAILED: // connection failed
                    // A failure leaves any previously published PrinterInstance.mPrinter in place.
                    GlobalContants.ISCONNECTED = false;
                    PrefUtils.setBoolean(Printer_Setting_Activity.this, "connectState", false);
                    tv_status.setText("Connection failed");
                    break;
                case PrinterConstants.Connect.CLOSED: // connection closed
                    // Clearing the shared printer makes test print report that no printer is
                    // connected.
                    PrinterInstance.mPrinter = null;
                    GlobalContants.ISCONNECTED = false;
                    PrefUtils.setBoolean(Printer_Setting_Activity.this, "connectState", false);
                    tv_status.setText("Not connected");
                    break;
                default:
                    break;
            }
        }
    };
}
