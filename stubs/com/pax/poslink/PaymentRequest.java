// Stand-in for the card terminal SDK's PaymentRequest: the payment the terminal is asked to do.
package com.pax.poslink;

public class PaymentRequest {

    public int TenderType = -1; // index in common.slTrend_x
    public int TransType = -1; // index in common.slTrans
    public String Amount = "";
    public String CashBackAmt = "";
    public String ClerkID = "";
    public String Zip = "";
    public String TipAmt = "";
    public String TaxAmt = "";
    public String FuelAmt = "";
    public String Street = "";
    public String SurchargeAmt = "";
    public String PONum = "";
    public String OrigRefNum = "";
    public String InvNum = "";
    public String ECRRefNum = "";
    public String AuthCode = "";
    public String ExtData = "";

    public int ParseTenderType(String tenderTypeStr) {
        return common.indexOf(common.slTrend_x, tenderTypeStr);
    }

    public int ParseTransType(String transTypeStr) {
        return common.indexOf(common.slTrans, transTypeStr);
    }
}
