/*
 * Groups a currency, a tax province and a tax authority into one read-only value built in a single
 * constructor call. The fields have package access and no setters, so only code in this package
 * can change them after construction.
 */
package com.Welrolix.invoice_fuel.Model;

public class ExpenceseModel {

    String currencyCode;
    String currencyName;
    String taxprovincesID;
    String taxprovincesName;
    String taxauthorityID;
    String taxauthorityDesc;
    String taxauthorityGLcode;

    /**
     * Takes seven positional strings in the order currency, province, then authority; since all
     * share one type, swapped arguments still compile.
     */
    public ExpenceseModel(String currencyCode, String currencyName, String taxprovincesID, String taxprovincesName, String taxauthorityID, String taxauthorityDesc, String taxauthorityGLcode) {
        this.currencyCode = currencyCode;
        this.currencyName = currencyName;
        this.taxprovincesID = taxprovincesID;
        this.taxprovincesName = taxprovincesName;
        this.taxauthorityID = taxauthorityID;
        this.taxauthorityDesc = taxauthorityDesc;
        this.taxauthorityGLcode = taxauthorityGLcode;
    }


    public String GetCurrenceCode(){
        return currencyCode;
    }
    public String GetCurrenceName(){
        return currencyName;
    }

    public String GetTaxprovinceId(){
        return taxprovincesID;
    }

    public String GetTaxprovinceName(){
        return taxprovincesName;
    }
    public String GetTaxAuthID(){
        return taxauthorityID;
    }

    public String GetTaxAuthDesc(){
        return taxauthorityDesc;
    }

    public String GetTaxAuthGLCode(){
        return taxauthorityGLcode;
    }
}
