// Stand-in for the receipt printer SDK's PrinterConstants: the paper width and the connection messages posted to the caller's Handler.
package com.printer.sdk;

public class PrinterConstants {

    public static int paperWidth = 384; // dots; 384 = 58 mm paper

    public static class Connect {
        public static final int SUCCESS = 101;
        public static final int FAILED = 102;
        public static final int CLOSED = 103;
    }
}
