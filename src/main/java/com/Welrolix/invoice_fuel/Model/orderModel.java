/*
 * A mutable bean for one order: its lines, customer name and address, note, file name, status and
 * payment fields. Serializing it also writes the orderln list, so every element must be
 * Serializable, which orderLines is.
 */
package com.Welrolix.invoice_fuel.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One driver order from the orderlistdetails reply. Serializable because it is handed to the
 * sales screen as the "orderModel" extra.
 */
public class orderModel implements Serializable {
    /**
     * apikey, username, custName and payment_refno have setters only, so nothing in this class
     * reads them back.
     */
    private String apikey;
    private String username;
    /**
     * Null until setOrderln is called.
     */
    private ArrayList<orderLines> orderln;
    /**
     * custName and customerName are separate fields with their own setters, and setting one leaves
     * the other unchanged.
     */
    private String custName;
    private String orderNote;
    private String filename;
    private String customerName;
    private String custaddress;
    private String status;
    private String payment_type;
    private String payment_refno;

    /**
     * Leaves every field null until the setters are called.
     */
    public orderModel() {

    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the stored list itself, so adding to it changes this order's lines.
     */
    public ArrayList<orderLines> getOrderln() {
        return orderln;
    }

    /**
     * Keeps the caller's list rather than a copy.
     */
    public void setOrderln(ArrayList<orderLines> orderln) {
        this.orderln = orderln;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustaddress() {
        return custaddress;
    }

    public void setCustaddress(String custaddress) {
        this.custaddress = custaddress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setPayment_refno(String payment_refno) {
        this.payment_refno = payment_refno;
    }
}
