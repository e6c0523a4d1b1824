/*
 * Mutable log entry for a posted transaction: a date plus status, type, reference, tendered and
 * amount, each held as a string. It can be built whole, or built empty and filled through the
 * setters.
 */
package com.Welrolix.invoice_fuel.Model;

import java.util.Date;

public class LogModel {
    private Date postDate;
    private String Status;
    private String Type;
    private String RefNo;
    private String Tendered;
    private String Amount;

    /**
     * Leaves every field null until the setters run.
     */
    public LogModel() {

    }

    /**
     * The Date is kept by reference, so changing that object later also changes this entry.
     */
    public LogModel(Date postDate, String status, String type, String refno, String tendered, String amount) {
        this.postDate = postDate;
        Status = status;
        Type = type;
        RefNo = refno;
        Tendered = tendered;
        Amount = amount;
    }

    public Date getPostdate() {
        return postDate;
    }

    public String getStatus() {
        return Status;
    }

    public String getType() {
        return Type;
    }

    public String getRefNo() {
        return RefNo;
    }

    /**
     * Tendered and amount come back as the strings stored; no number parsing happens here.
     */
    public String getTendered() {
        return Tendered;
    }

    public String getAmount() {
        return Amount;
    }

    public void setPostDate(Date postDate) {
        this.postDate = postDate;
    }

    public void setType(String type) {
        Type = type;
    }
    public void setRefNo(String refNo) {
        RefNo = refNo;
    }
    public void setStatus(String status) {
        Status = status;
    }

    public void setTendered(String tendered) {
        Tendered = tendered;
    }
    public void setAmount(String amount) {
        Amount = amount;
    }
}
