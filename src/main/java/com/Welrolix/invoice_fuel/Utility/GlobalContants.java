package com.Welrolix.invoice_fuel.Utility;

/**
 * The receipt printer's connection state, written by MainActivity's connection handler.
 */
public class GlobalContants {
    public static boolean ISCONNECTED;
    public static String DEVICENAME;
}
