package com.pax.poslink;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

class packManage {
    static ManageRequest m_request = null;
    private static int m_packSize = 1000;

    static public int pack(ManageRequest request, ArrayList<String> lstFormatStr) {
        int ret;
        m_request = request;
        //--------- get trans body pack ----------
        ArrayList<String> arrlstPackStr = new ArrayList<String>();
        ret = packItems(arrlstPackStr);
        if (ret < 0)
            return ret;

        // ------- do frame pack: STX, ETX and LRC ----------
        for (int i = 0; i < arrlstPackStr.size(); ++i) {
            String tempStr = arrlstPackStr.get(i);
            tempStr += "\u0003";
            tempStr += common.lrc(tempStr);
            tempStr = "\u0002" + tempStr;

            lstFormatStr.add(tempStr);
        }
        return 0;
    }

    private static int packItems(ArrayList<String> lstFormatStr) {
        ArrayList<String> arrlstPackStr = new ArrayList<String>();
        Log log = new Log();
        //根据不同的通讯方式，设置不同的每包数据长度
        if (PosLink.getCurrentCom().compareTo("HTTP") == 0) {
            m_packSize = 500;
        } else if (PosLink.getCurrentCom().compareTo("BLUETOOTH") == 0) {
            m_packSize = 1000;
        } else if (PosLink.getCurrentCom().compareTo("SSL") == 0) {
            m_packSize = 2000;
        } else if (PosLink.getCurrentCom().compareTo("HTTPS") == 0) {
            m_packSize = 2000;
        } else {
            m_packSize = 1000;
        }

        if (null == m_request) {
            log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packManage,request is null");
            return -998;
        }
        if (m_request.TransType <= 0) {
            log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packManage,request no set");
            return -1002;
        }

        //获取请求指令
        String strThisCmd = getManageCommand(m_request.TransType);

        if (strThisCmd.length() == 0) {
            log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "packManage,trans type error");
            return -1000;
        }

        String strHead = strThisCmd;
        strHead += "\u001c";
        strHead += "1.31";

        arrlstPackStr = packEachTypeAsArray(strThisCmd);
        if (arrlstPackStr == null || 0 == arrlstPackStr.size()) {
            log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "read Data error");
            return -996;
        } else {
            for (int i = 0; i < arrlstPackStr.size(); ++i) {
                lstFormatStr.add(strHead + arrlstPackStr.get(i));
            }
        }

        return 0;
    }

    private static String getManageCommand(int tranType) {
        String retStr = "";

        for (int i = 0; i < common.ManageMap.length; i++) {
            if (Integer.toString(tranType).compareTo(common.ManageMap[i][0]) == 0) {
                retStr = common.ManageMap[i][1];
                break;
            }
        }

        return retStr;
    }

    private static String pacEachType(String InStr) {
        String retStr = "";
        if ("A00".equals(InStr)) {
            // no body fields
        } else if ("A02".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += getEDCType();

            retStr += "\u001c";
            retStr += m_request.VarName;

        } else if ("A04".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += getEDCType();
            retStr += "\u001c";
            retStr += m_request.VarName;
            retStr += "\u001c";
            retStr += ReplaceUS(m_request.VarValue);

        } else if ("A06".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.Title;// Title
            retStr += "\u001c";
            retStr += m_request.Button1;// Button1
            retStr += "\u001c";
            retStr += m_request.Button2;// Button2
            retStr += "\u001c";
            retStr += m_request.Button3;// Button3
            retStr += "\u001c";
            retStr += m_request.Button4;// Button4
        } else if ("A08".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += "0";
            retStr += "\u001c";
            retStr += "90000";
        } else if ("A10".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.DisplayMessage;// Display Message
        } else if ("A12".equals(InStr)) {
            // no body fields
        } else if ("A16".equals(InStr)) {
            // no body fields
        } else if ("A18".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.ImagePath;
        } else if ("A20".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.Upload;
            retStr += "\u001c";
            retStr += m_request.HRefNum;
            retStr += "\u001c";
            retStr += getEDCType();// EDC Type
            retStr += "\u001c";
            retStr += m_request.TimeOut;// Timeout
        } else if ("A22".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.ImageName;
        } else if ("A24".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.ThankYouTitle;
            retStr += "\u001c";
            retStr += m_request.ThankYouMessage1;
            retStr += "\u001c";
            retStr += m_request.ThankYouMessage2;
            retStr += "\u001c";
            retStr += m_request.ThankYouTimeOut;
        } else if ("A26".equals(InStr)) {
            // no body fields
        } else if ("A28".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.AccountNumber;// Account Number
            retStr += "\u001c";
            retStr += m_request.EncryptionType.isEmpty() ? "1" : m_request.EncryptionType;// Encryption Type
            retStr += "\u001c";
            retStr += m_request.KeySlot;// KeySlot
            retStr += "\u001c";
            retStr += m_request.PinMinLength;// PinMinLength
            retStr += "\u001c";
            retStr += m_request.PinMaxLength;// PinMaxLength
            retStr += "\u001c";
            retStr += m_request.NullPinFlag;// NullPinFlag
            retStr += "\u001c";
            retStr += m_request.PinAlgorithm;// PinAlgorithm
            retStr += "\u001c";
            retStr += m_request.TimeOut;// TimeOut
            retStr += "\u001c";
            retStr += getEDCType();// EDC Type
            retStr += "\u001c";
            retStr += common.getPayType(m_request.Trans);// Pay Type
            retStr += "\u001c";
            retStr += m_request.Title;// Title
        } else if ("A30".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.MagneticSwipeEntryFlag;// MagneticSwipeEntryFlag
            retStr += "\u001c";
            retStr += m_request.ManualEntryFlag;// ManualEntryFlag
            retStr += "\u001c";
            retStr += m_request.ContactlessEntryFlag;// ContactlessEntryFlag
            retStr += "\u001c";
            retStr += m_request.ScannerEntryFlag;// ScannerEntryFlag
            retStr += "\u001c";
            retStr += m_request.ExpiryDatePrompt;// ExpiryDatePrompt
            retStr += "\u001c";
            retStr += m_request.TimeOut;// TimeOut
            retStr += "\u001c";
            retStr += m_request.EncryptionFlag;// EncryptionFlag
            retStr += "\u001c";
            retStr += m_request.KeySlot;// KeySlot
            retStr += "\u001c";
            retStr += m_request.MINAccountLength;// MINAccountLength
            retStr += "\u001c";
            retStr += m_request.MAXAccountLength;// MAXAccountLength
            retStr += "\u001c";
            retStr += getEDCType();// EDC Type
            retStr += "\u001c";
            retStr += common.getPayType(m_request.Trans);// Pay Type
            retStr += "\u001c";
            retStr += makeAdds(); //extData;
        } else if ("A32".equals(InStr)) {
            // no body fields
        } else if ("A36".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.Title;
            retStr += "\u001c";
            retStr += m_request.InputType;
            retStr += "\u001c";
            retStr += m_request.MINLength;
            retStr += "\u001c";
            retStr += m_request.MAXLength;
            retStr += "\u001c";
            retStr += m_request.DefaultValue;
            retStr += "\u001c";
            retStr += m_request.TimeOut;
        } else if ("A38".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.FileName;
        } else if ("A40".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += getEDCType();//EDC Type
            retStr += "\u001c";
            retStr += common.getPayType(m_request.Trans);//Pay Type
            retStr += "\u001c";
            retStr += makeAmount();
            retStr += "\u001c";
            retStr += m_request.CurrencyCode;
            retStr += "\u001c";
            retStr += m_request.CountryCode;
            retStr += "\u001c";
            retStr += m_request.MerchantDecision;
            retStr += "\u001c";
            retStr += m_request.EncryptionType.isEmpty() ? "1" : m_request.EncryptionType;
            retStr += "\u001c";
            retStr += m_request.KeySlot;
            retStr += "\u001c";
            retStr += m_request.PinMinLength;
            retStr += "\u001c";
            retStr += m_request.PinMaxLength;
            retStr += "\u001c";
            retStr += m_request.NullPinFlag;
            retStr += "\u001c";
            retStr += m_request.PinAlgorithm;
            retStr += "\u001c";
            retStr += m_request.TimeOut;
            retStr += "\u001c";
            retStr += m_request.Title;
            retStr += "\u001c";
            retStr += makeAdds();
        } else if ("A42".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += getEDCType();//EDC Type
            retStr += "\u001c";
            retStr += common.getPayType(m_request.Trans);//Pay Type
            retStr += "\u001c";
            retStr += m_request.OnlineAuthorizationResult;
            retStr += "\u001c";
            retStr += m_request.ResponseCode;
            retStr += "\u001c";
            retStr += m_request.AuthorizationCode;
            retStr += "\u001c";
            retStr += m_request.IssuerAuthenticationData;
            retStr += "\u001c";
            retStr += m_request.IssuerScript1;
            retStr += "\u001c";
            retStr += m_request.IssuerScript2;
            retStr += "\u001c";
            retStr += m_request.Title;
            retStr += "\u001c";
            retStr += makeAdds();
        } else if ("A44".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.RemoveCardMessage1;
            retStr += "\u001c";
            retStr += m_request.RemoveCardMessage2;
            retStr += "\u001c";
            retStr += makeAdds();
        } else if ("A46".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.TLVType;
            retStr += "\u001c";
            retStr += m_request.TagList;
            retStr += "\u001c";
            retStr += makeAdds();
        } else if ("A48".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.TLVType;
            retStr += "\u001c";
            retStr += m_request.EMVData;
            retStr += "\u001c";
            retStr += makeAdds();
        } else if ("A50".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.MagneticSwipeEntryFlag;// MagneticSwipeEntryFlag
            retStr += "\u001c";
            retStr += m_request.ManualEntryFlag;// ManualEntryFlag
            retStr += "\u001c";
            retStr += m_request.ContactlessEntryFlag;// ContactlessEntryFlag
            retStr += "\u001c";
            retStr += m_request.ContactEMVEntryFlag;// ContactEMVEntryFlag
            retStr += "\u001c";
            retStr += m_request.ScannerEntryFlag;// ScannerEntryFlag
            retStr += "\u001c";
            retStr += m_request.ExpiryDatePrompt;// ExpiryDatePrompt
            retStr += "\u001c";
            retStr += m_request.TimeOut;// TimeOut
            retStr += "\u001c";
            retStr += m_request.EncryptionFlag;// EncryptionFlag
            retStr += "\u001c";
            retStr += m_request.KeySlot;// KeySlot
            retStr += "\u001c";
            retStr += m_request.MINAccountLength;// MINAccountLength
            retStr += "\u001c";
            retStr += m_request.MAXAccountLength;// MAXAccountLength
            retStr += "\u001c";
            retStr += getEDCType();// EDC Type
            retStr += "\u001c";
            retStr += common.getPayType(m_request.Trans);// Pay Type
            retStr += "\u001c";
            retStr += makeAdds(); //extData;
        } else if ("A52".equals(InStr)) {
            retStr = "";
            retStr += "\u001c";
            retStr += m_request.IssuerAuthenticationData;
            retStr += "\u001c";
            retStr += m_request.IssuerScript1;
            retStr += "\u001c";
            retStr += m_request.IssuerScript2;
            retStr += "\u001c";
            retStr += makeAdds();
        }
        return retStr;
    }

    private static String getEDCType() {
        String edcType = "";

        if (common.slEDCpax2tgate_X.length > m_request.EDCType && m_request.EDCType >= 0)
            edcType = common.slEDCpax2tgate_X[m_request.EDCType];
        return edcType;
    }

    private static int readImageToArray(String strFilePath, ArrayList<String> lstFile) {
        if (strFilePath == null || strFilePath == "") {
            return -1;
        }

        File f = new File(strFilePath);
        long fileLength = f.length();
        InputStream in = null;

        try {
            byte[] buffer = new byte[m_packSize];
            Arrays.fill(buffer, 0, m_packSize, (byte) 0); // We fill 0 to byte array at beginning.
            in = new FileInputStream(f);
            new BASE64Encoder();
            long packNum = fileLength % m_packSize == 0 ? fileLength / m_packSize : fileLength / m_packSize + 1;
            for (int i = 0; i < packNum; ++i) {
                int n = 0, r; // read on until the chunk is full or the file ends
                while (n < m_packSize && (r = in.read(buffer, n, m_packSize - n)) > 0)
                    n += r;
                lstFile.add(BASE64Encoder.encode(Arrays.copyOf(buffer, n)));
                Arrays.fill(buffer, 0, m_packSize, (byte) 0); // We fill 0 to byte array after it is used.
            }
        } catch (Exception e) {
            Log.exceptionLog(e.getMessage());
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                    Log.exceptionLog(e.getMessage());
                }
        }
        return 0;
    }

    private static ArrayList<String> packEachTypeAsArray(String InStr) {
        String strArrItem = "";
        if (InStr == "A18") {
            ArrayList<String> fileArr = new ArrayList<String>();
            ArrayList<String> retArr = new ArrayList<String>();
            int ret = readImageToArray(m_request.ImagePath, fileArr);
            if (ret == -1)
                return null;
            // each item: offset, base64 chunk, and a flag telling whether more chunks follow
            for (int i = 0; i < fileArr.size(); ++i) {
                strArrItem = "\u001c";
                strArrItem += Integer.toString(i * m_packSize);
                strArrItem += "\u001c";
                strArrItem += fileArr.get(i);
                strArrItem += "\u001c";
                if (i == fileArr.size() - 1)
                    strArrItem += "0";
                else
                    strArrItem += "1";
                retArr.add(strArrItem);
            }
            return retArr;
        } else {
            strArrItem = pacEachType(InStr);
        }

        ArrayList<String> retArr = new ArrayList<String>();
        retArr.add(strArrItem);
        return retArr;
    }

    private static String ReplaceUS(String oldStr) {
        return oldStr.replace("[US]", String.valueOf('\u001f'));
    }

    private static String makeAdds() {

        //Extdata
        String extData = "";
        String strFieldName = "TABLE=";
        String strFieldData = common.readFromExt(m_request.ExtData, "TableNum");

        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "GUEST=";
        strFieldData = common.readFromExt(m_request.ExtData, "GuestNum");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "SIGN=";
        strFieldData = common.readFromExt(m_request.ExtData, "SignatureCapture");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "TICKET=";
        strFieldData = common.readFromExt(m_request.ExtData, "TicketNum");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "HREF=";
        strFieldData = common.readFromExt(m_request.ExtData, "HRefNum");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "TIPREQ=";
        strFieldData = common.readFromExt(m_request.ExtData, "TipRequest");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "SIGNUPLOAD=";
        strFieldData = common.readFromExt(m_request.ExtData, "SignUploadFlag");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "REPORTSTATUS=";
        strFieldData = common.readFromExt(m_request.ExtData, "ReportStatus");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "TOKEN=";
        strFieldData = common.readFromExt(m_request.ExtData, "Token");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "TOKENREQUEST=";
        strFieldData = common.readFromExt(m_request.ExtData, "TokenRequest");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "CARDTYPE=";
        strFieldData = common.readFromExt(m_request.ExtData, "CardType");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        strFieldName = "CARDTYPEBITMAP=";
        strFieldData = common.readFromExt(m_request.ExtData, "CardTypeBitmap");
        if (!strFieldData.isEmpty()) {
            extData += strFieldName + strFieldData;
            extData += "\u001f";
        }

        if (extData != "") {
            extData = extData.substring(0, extData.length() - 1);
        }
        return extData;
    }

    private static String makeAmount() {

        //makeAmount
        String strAmt = "";
        if (!m_request.Amount.isEmpty()) {
            strAmt += m_request.Amount;
            strAmt += "\u001f";
        }
        if (!m_request.TipAmt.isEmpty()) {
            strAmt += m_request.TipAmt;
            strAmt += "\u001f";
        }
        if (!m_request.CashBackAmt.isEmpty()) {
            strAmt += m_request.CashBackAmt;
            strAmt += "\u001f";
        }
        if (!m_request.SurchargeAmt.isEmpty()) {
            strAmt += m_request.SurchargeAmt;
            strAmt += "\u001f";
        }
        if (!m_request.TaxAmt.isEmpty()) {
            strAmt += m_request.TaxAmt;
            strAmt += "\u001f";
        }

        if (!strAmt.isEmpty()) {
            strAmt = strAmt.substring(0, strAmt.length() - 1);
        }
        return strAmt;
    }
}
