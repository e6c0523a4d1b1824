/*
 * Pairs a payment type id with its display name; both are set once by the constructor and read
 * through getters.
 */
package com.Welrolix.invoice_fuel.Model;

public class PaybillsModel {

    String paymentTypeId;
    String paymentTypeName;
    String code;
    String desc;

    public PaybillsModel(String paymentTypeId, String paymentTypeName) {
        this.paymentTypeId = paymentTypeId;
        this.paymentTypeName = paymentTypeName;
    }

    public String GetPaymentTypeId(){
        return paymentTypeId;
    }

    public String GetPaymentTypeName(){
        return paymentTypeName;
    }
}
