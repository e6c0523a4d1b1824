/*
 * Describes one account in one of two shapes, chosen by constructor. One is an account listing
 * with name, group, profit-and-loss flag, section and parent group. The other is a posting line
 * with amount, tax and tax authority. Fields the chosen constructor does not fill stay null, so
 * callers must know which shape they hold before reading.
 */
package com.Welrolix.invoice_fuel.Model;

public class GLAccountModel {
    String accCode;
    String accName;
    String groupName;
    String profitandLoss;


    String taxAuth;
    String taxAuthname;
    String accType;


    String section;
    String parentGroup;
    /**
     * Boxed rather than primitive, so an account built by the listing constructor returns null
     * from the amount and tax getters, and unboxing that result throws NullPointerException.
     */
    Double amount;
    Double tax;

    /**
     * Listing form: the arguments follow field order, with type after profit-and-loss.
     */
    public GLAccountModel(String accCode, String accName, String groupName, String profitandLoss, String accType, String section, String parentGroup) {
        this.accCode = accCode;
        this.accName = accName;
        this.groupName = groupName;
        this.profitandLoss = profitandLoss;
        this.accType = accType;
        this.section = section;
        this.parentGroup = parentGroup;
    }


    /**
     * Posting form. The argument order differs from the other constructor, with type first. The
     * tax authority fills taxAuth and taxAuthname, and name, group, section and parent stay null.
     */
    public GLAccountModel(String accType, String accCode, Double amount, Double tax, String taxAuth, String taxAuthName){
        this.accCode = accCode;
        this.amount = amount;
        this.tax = tax;
        this.accType = accType;
        this.taxAuth = taxAuth;
        this.taxAuthname = taxAuthName;
    }

    public String getTaxAuth(){
        return taxAuth;
    }

    public String getTaxAuthname(){
        return taxAuthname;
    }


    public Double GetGLAmount(){
        return amount;
    }

    public Double GetTaxAmount(){
        return tax;
    }

    public String getAccCode() {
        return accCode;
    }

    public String getAccName() {
        return accName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getProfitandLoss() {
        return profitandLoss;
    }

    public String getAccType(){
        return accType;
    }

    public String getSection() {
        return section;
    }

    public String getParentGroup() {
        return parentGroup;
    }
}
