// Stand-in for the card terminal SDK's ManageRequest: a terminal management command, packed by packManage.
package com.pax.poslink;

public class ManageRequest {

    public int TransType = -1; // index in common.slManageTrans + 1, see common.ManageMap
    public int EDCType = -1; // index in common.slTrend_x
    public int Trans = -1; // index in common.slTrans
    public int Upload = 0;
    public String VarName = "";
    public String VarValue = "";
    public String Title = "";
    public String Button1 = "";
    public String Button2 = "";
    public String Button3 = "";
    public String Button4 = "";
    public String DisplayMessage = "";
    public String ImagePath = "";
    public String ImageName = "";
    public String HRefNum = "";
    public String TimeOut = "";
    public String ThankYouTitle = "";
    public String ThankYouMessage1 = "";
    public String ThankYouMessage2 = "";
    public String ThankYouTimeOut = "";
    public String AccountNumber = "";
    public String EncryptionType = "";
    public String KeySlot = "";
    public String PinMinLength = "";
    public String PinMaxLength = "";
    public String NullPinFlag = "";
    public String PinAlgorithm = "";
    public String MagneticSwipeEntryFlag = "";
    public String ManualEntryFlag = "";
    public String ContactlessEntryFlag = "";
    public String ContactEMVEntryFlag = "";
    public String ScannerEntryFlag = "";
    public String ExpiryDatePrompt = "";
    public String EncryptionFlag = "";
    public String MINAccountLength = "";
    public String MAXAccountLength = "";
    public String InputType = "";
    public String MINLength = "";
    public String MAXLength = "";
    public String DefaultValue = "";
    public String FileName = "";
    public String Amount = "";
    public String TipAmt = "";
    public String CashBackAmt = "";
    public String SurchargeAmt = "";
    public String TaxAmt = "";
    public String CurrencyCode = "";
    public String CountryCode = "";
    public String MerchantDecision = "";
    public String OnlineAuthorizationResult = "";
    public String ResponseCode = "";
    public String AuthorizationCode = "";
    public String IssuerAuthenticationData = "";
    public String IssuerScript1 = "";
    public String IssuerScript2 = "";
    public String RemoveCardMessage1 = "";
    public String RemoveCardMessage2 = "";
    public String TagList = "";
    public String TLVType = "";
    public String EMVData = "";
    public String ExtData = "";

    public int ParseTransType(String transTypeStr) {
        int index = common.indexOf(common.slManageTrans, transTypeStr);
        return index < 0 ? -1 : index + 1;
    }

    public int ParseEDCType(String edcTypeStr) {
        return common.indexOf(common.slTrend_x, edcTypeStr);
    }

    public int ParseTrans(String transStr) {
        return common.indexOf(common.slTrans, transStr);
    }
}
