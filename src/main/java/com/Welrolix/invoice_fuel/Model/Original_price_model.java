/*
 * Works out a product's tax-inclusive unit price with no discount applied. The constructor fixes
 * name, code, actual price and tax percentage, while quantity and tax stay adjustable.
 * getProdcutPrice and get_price_orignal both return the actual price plus its tax, and
 * get_price_orignal also stores the result in original_price.
 */
package com.Welrolix.invoice_fuel.Model;

public class Original_price_model {
    private final String productName;
    private double original_price;
    private final double ActualPrice;
    private double produtQuantity;
    private final String productCode;
    private double producttax;
    private double productdiscount,P_quantity_breakup;

     public Original_price_model(String productName, double produtQuantity, String productCode, double ActualPrice, double producttax ) {
        this.productName = productName;
        this.ActualPrice=ActualPrice;
        this.produtQuantity = produtQuantity;
        this.productCode = productCode;
        this.producttax=producttax;

    }

     public String getProductName() {
        return productName;
    }

     private double getActualPrice() {
        return ActualPrice;
    }


     /**
      * Example: an actual price of 200 with tax 10 gives 200 + 20 = 220.
      */
     public double getProdcutPrice() {
         double original_Amt = getActualPrice() - getProductDiscount();

         return original_Amt + (original_Amt*getProductTaxAmt()/100);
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

     private double getProductTaxAmt() {
        return producttax;
    }

    public void setProductTaxAmt(double producttax) {
        this.producttax = producttax;
    }

     /**
      * Always zero: it resets the field before returning, which keeps every computed price
      * discount-free.
      */
     private double getProductDiscount() {
        productdiscount=0;
        return productdiscount;
    }

    public void setProductDiscount(double productdiscount) {
        this.productdiscount= productdiscount;
    }

    public double getP_quantity_breakup(){
        return P_quantity_breakup;
    }

     /**
      * Recomputes on each call, so original_price reflects the tax rate current at the last call.
      */
     public double get_price_orignal(){
        original_price = getProdcutPrice();
        return  original_price;
    }

}
