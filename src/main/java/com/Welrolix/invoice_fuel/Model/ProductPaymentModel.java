/*
 * Holds either a location (code, name, description) or a supplier (code, name), depending on which
 * constructor is used. Getters for the other group return null, so the caller must know which form
 * it built.
 */
package com.Welrolix.invoice_fuel.Model;

public class ProductPaymentModel {

    String supplierCode;
    String supplierName;
    String locatCode;
    String locatName;
    String locatDesc;

    /**
     * Location form; the supplier fields stay null.
     */
    public ProductPaymentModel(String locatCode,String locatName,String locatDesc) {
        this.locatCode = locatCode;
        this.locatName = locatName;
        this.locatDesc = locatDesc;
    }

    public ProductPaymentModel(String supplierCode, String supplierName) {
        this.supplierCode = supplierCode;
        this.supplierName = supplierName;
    }

    public String GetLocatCode(){
        return locatCode;
    }

    public String GetLocatName(){
        return locatName;
    }

    public String GetLocatDesc(){
        return locatDesc;
    }

    public String getSupplierCode(){
        return  supplierCode;
    }
    public String getSupplierName(){
        return  supplierName;
    }

}
