/*
 * Represents one product line with its quantity, price, discount and tax percentages, category
 * colours and serial data. The price is worked out on each read rather than stored:
 * getProdcutPrice takes the actual price, subtracts getProductDiscount and adds
 * get_cal_Product_tax, which itself depends on the discount rules. The quantity discount applies
 * only once the quantity reaches the breakup threshold, and a positive manual discount changes the
 * tax base. Because these values are recomputed, changes made through the setters show up on the
 * next price read.
 */
package com.Welrolix.invoice_fuel.Model;

import java.util.ArrayList;

public class MainActivityModel {
    private final String productName;
    /**
     * ActualPrice is the base unit price that every price calculation starts from.
     */
    private double prodcutPrice,ActualPrice, produtQuantity;
    private final String productCode;
    private double producttax;
    /**
     * productdiscount holds the last computed quantity-discount amount, actual_discount is the
     * percentage that produces it, and P_quantity_breakup is the quantity at which it starts.
     */
    private double productdiscount,P_quantity_breakup,original_price,actual_discount,manual_discount;
    private  String productUnits;
    private  String productCategory;
    private  String productLocationCode;
    private  String barcode;

    private String itemnote;

    private  String P_Category_color;
    private  String P_category_text_color;
    /**
     * Counters and flags for serial tracking, kept as boxed Integers so they can be null.
     */
    private Integer serialnumberscount , controlled, serialised;
    private String salescategoryName;
    private String proDescription;

    ArrayList<String> serial_pro_key = new ArrayList<>();
    ArrayList<String> serial_pro_value = new ArrayList<>();





    /**
     * Full form with explicit serial key and value lists; the price argument also seeds
     * original_price. actual_discount and manual_discount arrive as Double but go into primitive
     * fields, so passing null throws NullPointerException here.
     */
    public MainActivityModel(String productName,String pDescrpiton, double price, double produtQuantity, String productCode, double actualprice, double producttax, double P_quantity_breakup, double productdiscount, Double actual_discount, Double manual_discount, Integer serialnumberscount, Integer controlled, Integer serialised, String salescategoryName, ArrayList<String> serial_pro_key, ArrayList<String> serial_pro_value) {
        this.productName = productName;
        this.prodcutPrice = price;
        this.ActualPrice = actualprice;
        this.produtQuantity = produtQuantity;
        this.productCode = productCode;
        this.producttax = producttax;
        this.original_price = price;
        this.P_quantity_breakup = P_quantity_breakup;
        this.productdiscount = productdiscount;
        this.actual_discount = actual_discount;
        this.manual_discount = manual_discount;
        this.itemnote = "";
        this.serialnumberscount = serialnumberscount;
        this.controlled = controlled;
        this.serialised = serialised;
        this.salescategoryName = salescategoryName;
        // The lists are kept by reference and replace the empty lists from the field initialisers;
        // a null argument leaves the getters returning null.
        this.serial_pro_key = serial_pro_key;
        this.serial_pro_value = serial_pro_value;
        this.proDescription=pDescrpiton;
    }


    /**
     * Catalogue form: the one price fills both prodcutPrice and ActualPrice, and productdiscount
     * doubles as the discount percentage stored in actual_discount. The serial lists keep their
     * empty initial values.
     */
    public MainActivityModel(String productName, String pDescription, double ActualPrice, double produtQuantity, String productCode, String productCategory,String productLocationCode, double producttax, double productdiscount, int p_quantity_breakup, String barcode,String cat_color, String cat_text_color,double manual_discount, Integer serialnumberscount, Integer controlled, Integer serialised, String salescategoryName) {
        this.proDescription=pDescription;
        this.productName = productName;
        this.prodcutPrice = ActualPrice;
        this.ActualPrice = ActualPrice;
        this.produtQuantity = produtQuantity;
        this.productCode = productCode;
        this.productCategory = productCategory;
        this.productLocationCode = productLocationCode;
        this.producttax = producttax;
        this.productdiscount = productdiscount;
        this.actual_discount = productdiscount;
        this.P_quantity_breakup = p_quantity_breakup;
        this.barcode = barcode;
        this.P_Category_color = cat_color;
        this.P_category_text_color = cat_text_color;

        this.manual_discount = manual_discount;
        this.itemnote = "";
        this.itemnote = "";
        this.serialnumberscount = serialnumberscount;
        this.controlled = controlled;
        this.serialised = serialised;
        this.salescategoryName = salescategoryName;

    }

    public Integer getSerialnumberscount() {
        return serialnumberscount;
    }

    public void setSerialnumberscount(Integer serialnumberscount) {
        this.serialnumberscount = serialnumberscount;
    }

    public Integer getControlled() {
        return controlled;
    }

    public  String getpDescrpiton() {
        return proDescription;
    }

    public void setControlled(Integer controlled) {
        this.controlled = controlled;
    }

    public Integer getSerialised() {
        return serialised;
    }

    public void setSerialised(Integer serialised) {
        this.serialised = serialised;
    }

    public String getSalescategoryName() {
        return salescategoryName;
    }

    public void setSalescategoryName(String salescategoryName) {
        this.salescategoryName = salescategoryName;
    }
    public String getItemNote(){
        return itemnote;
    }

    public void setItemNote(String itemnote){
        this.itemnote = itemnote;
    }

    public String getProductName() {
        return productName;
    }

    public String getproductUnits() {
        return productUnits;
    }

    public void setproductUnits(String productUnits) {
        this.productUnits = productUnits;
    }

    /**
     * Example: actual 100, a 10% discount with breakup 5 at quantity 6, tax 15% and no manual
     * discount gives 100 - 10 + 13.5 = 103.5. A manual discount alters only the tax term, not the
     * amount subtracted.
     */
    public double getProdcutPrice() {
        return getActualPrice() - getProductDiscount() + get_cal_Product_tax();
    }

    public void setProdcutPrice(double prodcutPrice) {
        this.prodcutPrice = prodcutPrice;
    }

    public void setActualPrice(double ActualPrice) {
        this.ActualPrice = ActualPrice;
    }

    public double getActualPrice() {
        return ActualPrice;
    }

    public double getProdutQuantity() {
        return produtQuantity;
    }

    public void setProdutQuantity(double produtQuantity) {
        this.produtQuantity = produtQuantity;
    }

    public String getProductCode() {
        return productCode;
    }

    public double getProductTaxAmt() {
        return producttax;
    }
    /**
     * Tax base: with no manual discount it is the discounted price. Otherwise it is the price less
     * the manual discount. Example: price 100, manual 20 at 15% gives 12.
     */
    public double get_cal_Product_tax(){
        double original_Amt;
        // A manual discount of zero or less falls back to the quantity-discount rule for the tax
        // base.
        if(getManual_discount() <= 0){
            original_Amt = getActualPrice() - getProductDiscount();
        }
        else{
            original_Amt = getActualPrice() - getManual_discount();
        }
        return  original_Amt *getProductTaxAmt()/100;

    }

    public void setProductTaxAmt(double producttax) {
        this.producttax = producttax;
    }

    /**
     * Recomputes the amount from actual_discount on each call and writes it into productdiscount,
     * so a value given to setProductDiscount is replaced on the next read. Example: price 100,
     * 10%, breakup 5: quantity 6 gives 10, quantity 4 gives 0.
     */
    public double getProductDiscount() {
        // A breakup of zero or less turns the quantity discount off entirely.
        if(getP_quantity_breakup()>0) {
            if (getProdutQuantity() >= getP_quantity_breakup()) {
                productdiscount = getActualPrice() * getActual_discount() / 100;
            } else {
                productdiscount = 0;
            }
        }
        else{
            productdiscount = 0;
        }
        return productdiscount;
    }

    public void setProductDiscount(double productdiscount) {
        this.productdiscount = productdiscount;
    }
    public String getBarcode(){
        return barcode;
    }

    public String getP_Category_color(){
        return P_Category_color;
    }

    public void setP_quantity_breakup(double p_quantity_breakup){
        this.P_quantity_breakup = p_quantity_breakup;
    }

    public double getP_quantity_breakup(){
        return P_quantity_breakup;
    }
    public String getP_category_text_color(){
        return P_category_text_color;
    }

    public void setActual_discount(double actual_discount) {
        this.actual_discount = actual_discount;
    }
    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Double getActual_discount() {
        return actual_discount;
    }

    public void setManual_discount(Double manual_discount) {
        this.manual_discount = manual_discount;
    }

    public Double getManual_discount() {
        return manual_discount;
    }

    /**
     * Reads the same field as getSerialnumberscount; GetControlled and GetSalescategoryName
     * likewise mirror their lower-case getters.
     */
    public Integer GetSerialnumberscount() {
        return serialnumberscount;
    }

    public Integer GetControlled(){
        return controlled;
    }

    public String GetSalescategoryName(){
        return salescategoryName;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this model.
     */
    public ArrayList<String> getSerial_pro_key() {
        return serial_pro_key;
    }

    public ArrayList<String> getSerial_pro_value() {
        return serial_pro_value;
    }


}
