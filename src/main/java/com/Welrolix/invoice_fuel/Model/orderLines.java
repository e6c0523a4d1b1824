/*
 * A mutable bean for one order line: a stock id, a description, a price and a quantity, each with
 * its own getter and setter.
 */
package com.Welrolix.invoice_fuel.Model;

import java.io.Serializable;

/**
 * One line of a driver order. Serializable because it travels inside orderModel in an Intent.
 */
public class orderLines implements Serializable {
    private String stockid;
    /**
     * Price and quantity are doubles, so totals computed from them carry binary rounding.
     */
    private double price;
    private double quantity;
    private String description;

    /**
     * Needed to create an empty line that the setters fill in. Until then the strings are null and
     * the numbers are 0.0.
     */
    public orderLines() {

    }

    public String getStockid() {
        return stockid;
    }

    public void setStockid(String stockid) {
        this.stockid = stockid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
