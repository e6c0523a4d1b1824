package com.Welrolix.invoice_fuel.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for android.net.conn.CONNECTIVITY_CHANGE, it turns each change into the app's own
 * "NETCHECK" broadcast whose "message" extra is "CONNECTED" or "DISCONNECTED". The screens
 * register subclasses that override onReceive to listen for "NETCHECK".
 */
public class NetworkChange_receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        String status = (ni != null && ni.isConnected()) ? "CONNECTED" : "DISCONNECTED";
        context.sendBroadcast(new Intent("NETCHECK").putExtra("message", status));
    }
}
