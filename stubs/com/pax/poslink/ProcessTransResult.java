// Stand-in for the card terminal SDK's ProcessTransResult: how a ProcessTrans call ended (Code) and why (Msg).
package com.pax.poslink;

public class ProcessTransResult {

    public enum ProcessTransResultCode {OK, ERROR, TimeOut}

    public ProcessTransResultCode Code = ProcessTransResultCode.ERROR;
    public String Msg = "";
}
