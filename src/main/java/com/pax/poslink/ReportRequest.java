/*
 * Holds the fields of a report request, with int codes defaulting to -1, and turns text names into
 * those codes by scanning lookup tables in common. Each Parse method trims both the input and
 * every table entry, compares them exactly, and returns -1 when nothing matches.
 */
package com.pax.poslink;

public class ReportRequest{

	public int TransType = -1;// Reference to common.slReportTrans

	public int EDCType = -1;// Reference to common.slTrend_x

	public int CardType = -1;// Reference to common.slCardType

	public int PaymentType = -1;// Reference to common.slTrans

	public String RecordNum = "";

	public String RefNum = "";

	public String AuthCode = "";

	public String ECRRefNum = "";
	
	
	/**
	 * Zero-based: a match on the first table entry returns 0, so only -1 means no match.
	 */
	public int ParseEDCType(String EDCTypeStr)
    {
        int index = -1;
        for (int i = 0; i < common.slTrend_x.length; i++)
        {
            if ((EDCTypeStr.trim().compareTo(common.slTrend_x[i].trim()) == 0))
            {
                index = i;
                break;
            }
        }
        return index;
    }
	 
	/**
	 * One-based: a match on the first entry returns 1, not 0 as in ParseEDCType.
	 */
	public int ParseCardType(String CardTypeStr)
    {
		int index = -1;
        for(int i = 0; i < common.slCardType.length; i++)
        {
            if ((CardTypeStr.trim().compareTo(common.slCardType[i].trim()) == 0))
            {
            	index = i+1;
            	break;
            }
        }    
        return index;
    }
	
	public int ParsePaymentType(String PaymentTypeStr)
    {
        int index = -1;
        for (int i = 0; i < common.slTrans.length; i++)
        {
            if ((PaymentTypeStr.trim().compareTo(common.slTrans[i].trim()) == 0))
            {
                index = i;
                break;
            }
        }
        return index;
    }
	
	/**
	 * One-based like ParseCardType; a match at slReportTrans[2] returns 3.
	 */
	public int ParseTransType(String TransTypeStr)
    {
		int index = -1;
        for (int i = 0; i < common.slReportTrans.length; i++)
        {
            if ((TransTypeStr.trim().compareTo(common.slReportTrans[i].trim()) == 0))
            {
            	index = i+1;
            	break;
            }
        }
        return index;
    }
}
