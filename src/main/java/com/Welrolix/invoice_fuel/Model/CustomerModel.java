/*
 * Holds a customer's code, name, phone and email as final strings that are read back through
 * getters. There are no setters, so a changed customer needs a new object.
 */
package com.Welrolix.invoice_fuel.Model;

/**
 * One customer row of the local customer table. Set only in the constructor.
 */
public class CustomerModel {
    private final String customerCode;
    private final String customerName;
    private final String customerPhone;
    private final String customerEmail;

    /**
     * Stores the arguments exactly as given, including null. The order is code, name, phone,
     * email; since all four are Strings, swapping two would still compile.
     */
    public CustomerModel(String customerCode, String customerName, String customerPhone, String customerEmail) {
        this.customerCode = customerCode;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.customerEmail = customerEmail;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }
}
