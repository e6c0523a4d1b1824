// Stand-in for the card terminal SDK's common class: the label tables, the manage command map and the small helpers packManage and the requests use.
package com.pax.poslink;

class common {

    // EDC (tender) types; the index is the type, 0 = ALL.
    static final String[] slTrend_x = {"ALL", "CREDIT", "DEBIT", "CHECK", "EBT", "GIFT", "LOYALTY", "CASH"};
    static final String[] slEDCpax2tgate_X = {"00", "01", "02", "03", "04", "05", "06", "07"};

    // Payment transaction types; the index is the type, 0 = ALL.
    static final String[] slTrans = {"ALL", "SALE", "RETURN", "AUTH", "POSTAUTH", "FORCEAUTH", "ADJUST", "VOID", "BALANCE"};

    static final String[] slCardType = {"VISA", "MASTERCARD", "AMEX", "DISCOVER", "DINERCLUB", "ENROUTE", "JCB", "REVOLUTIONCARD", "OTHER"};

    static final String[] slReportTrans = {"LOCALTOTALREPORT", "LOCALDETAILREPORT", "LOCALFAILEDREPORT"};

    static final String[] slBatchTrans = {"BATCHCLOSE", "FORCEBATCHCLOSE", "BATCHCLEAR"};

    // Manage command names; ManageRequest.TransType is the index + 1, mapped to the command by ManageMap.
    static final String[] slManageTrans = {"INIT", "GETVAR", "SETVAR", "SHOWDIALOG", "GETSIGNATURE", "SHOWMESSAGE",
            "CLEARMESSAGE", "RESET", "UPDATEIMAGE", "DOSIGNATURE", "DELETEIMAGE", "SHOWTHANKYOU", "REBOOT", "GETPINBLOCK",
            "INPUTACCOUNT", "RESETMSR", "INPUTTEXT", "CHECKFILE", "AUTHORIZECARD", "COMPLETEONLINEEMV", "REMOVECARD",
            "GETEMVTLVDATA", "SETEMVTLVDATA", "INPUTACCOUNTWITHEMV", "COMPLETECONTACTLESSEMV"};

    static final String[][] ManageMap = {
            {"1", "A00"}, {"2", "A02"}, {"3", "A04"}, {"4", "A06"}, {"5", "A08"}, {"6", "A10"},
            {"7", "A12"}, {"8", "A16"}, {"9", "A18"}, {"10", "A20"}, {"11", "A22"}, {"12", "A24"}, {"13", "A26"},
            {"14", "A28"}, {"15", "A30"}, {"16", "A32"}, {"17", "A36"}, {"18", "A38"}, {"19", "A40"},
            {"20", "A42"}, {"21", "A44"}, {"22", "A46"}, {"23", "A48"}, {"24", "A50"}, {"25", "A52"}};

    static int indexOf(String[] list, String label) {
        for (int i = 0; i < list.length; i++) {
            if (label.trim().compareTo(list[i].trim()) == 0) {
                return i;
            }
        }
        return -1;
    }

    static char lrc(String data) {
        char lrc = 0;
        for (int i = 0; i < data.length(); i++) {
            lrc ^= data.charAt(i);
        }
        return lrc;
    }

    static String getPayType(int trans) {
        return trans > 0 ? String.format("%02d", trans) : "";
    }

    static String readFromExt(String extData, String tag) {
        int start = extData.indexOf("<" + tag + ">");
        int end = extData.indexOf("</" + tag + ">");
        if (start < 0 || end < start) {
            return "";
        }
        return extData.substring(start + tag.length() + 2, end);
    }
}
