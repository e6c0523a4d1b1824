// Stand-in for the receipt printer SDK's PrinterInstance: a plain printer reached by Bluetooth, USB, network or serial port
// that keeps everything it is sent in `received` (printed text as is, commands as "name(args)") instead of driving a device.
package com.printer.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrinterInstance {

    // The connected printer, kept by the app.
    public static PrinterInstance mPrinter;
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final String address;
    private final Handler handler;

    private PrinterInstance(String address, Handler handler) {
        this.address = address;
        this.handler = handler;
    }

    public static PrinterInstance getPrinterInstance(BluetoothDevice device, Handler handler) {
        return new PrinterInstance(device == null ? null : device.getAddress(), handler);
    }

    public static PrinterInstance getPrinterInstance(Context context, UsbDevice device, Handler handler) {
        return new PrinterInstance(device == null ? null : device.getDeviceName(), handler);
    }

    public static PrinterInstance getPrinterInstance(String ip, int port, Handler handler) {
        return new PrinterInstance(ip == null || ip.length() == 0 ? null : ip + ":" + port, handler);
    }

    public static PrinterInstance getPrinterInstance(File serialDevice, int baudrate, int flags, Handler handler) {
        return new PrinterInstance(serialDevice == null ? null : serialDevice.getPath(), handler);
    }

    public boolean openConnection() {
        // Success here depends only on whether an address was built, and a null or empty one gives
        // FAILED; no device is opened, so unlike a real printer connection, an absent or
        // unreachable printer still reports SUCCESS, posted to the handler before this returns.
        boolean connected = address != null && address.length() > 0;
        handler.obtainMessage(connected ? PrinterConstants.Connect.SUCCESS : PrinterConstants.Connect.FAILED).sendToTarget();
        return connected;
    }

    public void closeConnection() {
        handler.obtainMessage(PrinterConstants.Connect.CLOSED).sendToTarget();
    }

    public void initPrinter() {
        received.add("initPrinter()");
    }

    public void printText(String text) {
        received.add(text);
    }

    public void sendBytesData(byte[] data) {
        received.add("sendBytesData(" + Arrays.toString(data) + ")");
    }

    public void setFont(int font, int width, int height, int bold, int underline) {
        received.add("setFont(" + font + "," + width + "," + height + "," + bold + "," + underline + ")");
    }

    // command 1: feed n lines; command 13: align 0 left, 1 center, 2 right
    public void setPrinter(int command, int value) {
        received.add("setPrinter(" + command + "," + value + ")");
    }

    public void printTable(Table table) {
        StringBuilder text = new StringBuilder(table.column).append("\n");
        for (String row : table.rows) {
            text.append(row).append("\n");
        }
        received.add(text.toString());
    }
}
