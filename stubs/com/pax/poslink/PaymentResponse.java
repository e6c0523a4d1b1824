// Stand-in for the card terminal SDK's PaymentResponse: the terminal's answer to a payment.
package com.pax.poslink;

public class PaymentResponse {

    public String ResultCode = "";
    public String ResultTxt = "";
    public String AuthCode = "";
    public String ApprovedAmount = "";
    public String AvsResponse = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String CvResponse = "";
    public String HostCode = "";
    public String HostResponse = "";
    public String Message = "";
    public String RefNum = "";
    public String RemainingBalance = "";
    public String ExtraBalance = "";
    public String RequestedAmount = "";
    public String Timestamp = ""; // yyyyMMddHHmmss
    public String ExtData = "";
}
