// Stand-in for the card terminal SDK's BatchResponse: the totals of the batch the terminal closed.
package com.pax.poslink;

public class BatchResponse {

    public String ResultCode = "";
    public String ResultTxt = "";
    public String BatchNum = "";
    public String Timestamp = "";
    public String CreditCount = "";
    public String CreditAmount = "";
    public String DebitCount = "";
    public String DebitAmount = "";
    public String EBTCount = "";
    public String EBTAmount = "";
    public String GiftCount = "";
    public String GiftAmount = "";
    public String LoyaltyCount = "";
    public String LoyaltyAmount = "";
    public String CashCount = "";
    public String CashAmount = "";
    public String CHECKCount = "";
    public String CHECKAmount = "";
}
