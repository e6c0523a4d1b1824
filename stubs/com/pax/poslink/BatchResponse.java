// Stand-in for the card terminal SDK's BatchResponse: the totals of the batch the terminal closed.
package com.pax.poslink;

public class BatchResponse {

    public String ResultCode = "";
    public String ResultTxt = "";
    public String CreditCount = "";
    public String CreditAmount = "";
    public String DebitCount = "";
    public String DebitAmount = "";
}
