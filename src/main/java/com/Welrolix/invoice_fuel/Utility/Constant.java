package com.Welrolix.invoice_fuel.Utility;

/**
 * Values shared by the whole app. All are plain statics, so they can be changed at run time
 * (e.g. the server addresses pointed elsewhere).
 */
public class Constant {
    // Every JSON command except authenticate is posted here.
    public static String api_v2 = "https://www.invoice-server.example/GiftRewardPaymentApi/Services/restfulservices";
    // The authenticate command is posted here.
    public static String login_url = "https://www.invoice-server.example/GiftRewardPaymentApi/Services/restfulservices";
    // The diagnostics zip is uploaded here.
    public static String diagnostics_url = "https://diagnostics.example/CBDiagnostics/upload.php";

    public static boolean network_status;
    public static boolean network_status_first;

    // Printing is on unless switched off.
    public static boolean print_or_Not = true;
}
