/*
 * Keeps a local SQLite copy of sales and expense reference data fetched from a remote service, and
 * reads it back as model objects for the app's screens. Sync methods build a parameter map, get a
 * JSON string from ServiceHandler.makeServiceCall and insert rows with ContentValues. Most of them
 * post a Message to the caller's Handler after each row, with arg1 = 1 and a Bundle holding MAX,
 * CURRENT and MSG. The two product syncs page through the server list with offset and limit, keep
 * their page state in fields, and call themselves until the server total is reached. Every query
 * outside onCreate and onUpgrade goes through the one writable handle opened when the helper is
 * built, and several syncs sleep between rows, so they hold the calling thread for the whole run.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.Welrolix.invoice_fuel.Model.CategoryModel;
import com.Welrolix.invoice_fuel.Model.CustomerModel;
import com.Welrolix.invoice_fuel.Model.ExpenceseModel;
import com.Welrolix.invoice_fuel.Model.GLAccountModel;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.PaybillsModel;
import com.Welrolix.invoice_fuel.Model.ProductPaymentModel;
import com.Welrolix.invoice_fuel.Model.orderLines;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The schema version is fixed at 1 in the constructor. The table and column names below must match
 * the literal names used in onCreate, because ContentValues keys and raw queries use them
 * directly.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * File name of the app's database. SQLiteOpenHelper resolves it against the app's storage, so
     * every instance of this helper in the app reads and writes the same file.
     */
    private static final String DATABASE_NAME = "Welrolix";


    /**
     * Column keys for tbl_welrolix_product. The same keys are reused for
     * tbl_welrolix_expencesProductList, whose schema repeats these columns.
     */
    private static final String CONTACTS_TABLE_product = "tbl_welrolix_product";
    private static final String CONTACTS_COLUMN_code = "p_code";
    private static final String CONTACTS_COLUMN_barcode = "p_barcode";
    private static final String CONTACTS_COLUMN_Name = "p_name";
    private static final String CONTACTS_COLUMN_price = "p_price";
    private static final String CONTACTS_COLUMN_Product_Category = "p_Category";
    private static final String CONTACTS_COLUMN_Quantity = "p_Quantity";
    private static final String CONTACTS_COLUMN_Taxamount = "p_Taxamount";
    private static final String CONTACTS_COLUMN_Locationcode = "p_Locationcode";
    private static final String CONTACTS_COLUMN_Discount = "p_Discount";
    private static final String CONTACTS_COLUMN_p_quantity_breakup = "p_quantity_breakup";
    /**
     * Per-product colour columns, filled from the category colour codes that each product carries
     * in the sync response.
     */
    private static final String CONTACTS_COLUMN_P_Category_color = "p_category_color";
    private static final String CONTACTS_COLUMN_P_Category_text_color = "p_category_text_color";


    /**
     * Category table read by show_Category_db. Besides the server's categories, the product sync
     * also seeds a fixed "all" row named Popular here.
     */
    private static final String CONTACTS_TABLE_category = "tbl_welrolix_category";
    private static final String CONTACTS_COLUMN_Category_name = "Category_name";
    private static final String CONTACTS_COLUMN_Category_code = "Category_code";
    private static final String CONTACTS_COLUMN_Category_color = "Category_color";
    private static final String CONTACTS_COLUMN_Category_text_color = "Category_text_color";


    /**
     * Customer columns. Inserts elsewhere use spellings such as "cust_Name", which still land here
     * because SQLite matches column names without regard to case.
     */
    private static final String CONTACTS_TABLE_customer = "tbl_welrolix_customer";
    private static final String CONTACTS_COLUMN_Customer_name = "Cust_name";
    private static final String CONTACTS_COLUMN_Customer_code = "Cust_code";
    private static final String CONTACTS_COLUMN_Customer_phone = "Cust_phone";
    private static final String CONTACTS_COLUMN_Customer_email = "Cust_email";

    /**
     * Only tbl_welrolix_expencesProductList has the productUnits column; the product table does
     * not.
     */
    private static final String CONCTACTS_COLUMN_productUnits = "productUnits";
    private static final String CONCTACTS_COLUMN_value = "value";


    /**
     * The single column of tbl_welrolix_favourites. Each row holds one featured category string
     * from the featuredcategories command.
     */
    private static final String CONCTACTS_COLUMN_favourite = "P_category";
    private static final String CONCTACTS_TABLE_favourite = "tbl_welrolix_favourites";


    /**
     * Used for the login lookup in show_username_db. The sync fills only username and blocked.
     */
    private static final String CONTACTS_TABLE_user = "tbl_welrolix_user";


    /**
     * Serial-tracking columns, stored as text in both product tables and read back with getInt, so
     * any non-numeric text reads as 0.
     */
    private static final String CONACTS_COLUMN_serialnumberscount = "p_serialnumberscount";
    private static final String CONACTS_COLUMN_controlled = "p_controlled";
    private static final String CONACTS_COLUMN_serialised = "p_serialised";

    /**
     * CONTACTS_COLUMN_salescategoryName is a column of the two product tables, not of this table.
     * This table's only column is catname.
     */
    private static final String CONTACTS_TABLE_salescategory = "tbl_welrolix_salescategory";
    private static final String CONTACTS_COLUMN_salescategoryName = "p_salescategoryName";

    /**
     * Paging state for InsertExpencesProList: the server total (0 until a response reports
     * numberofproducts), the current offset and the page size.
     */
    public int Exptotalproducts=0;
    public int Exppageindex;
    /**
     * Shrinks to the remainder on the last page and is never restored. With a total of 2500 it
     * ends the sync at 500, and a later sync on the same instance starts from that smaller size.
     */
    public int Exppagelimit=2000;

    /**
     * Used only to open the "my_key" SharedPreferences, where the server totals are saved.
     */
    Context context;
    /**
     * Paging state for Insert_product_db. A value of 0 means no total has been received yet, which
     * selects the first-call branch. Like Exppagelimit, pagelimit keeps the last-page remainder
     * after a sync.
     */
    private int totalproducts = 0;
    private int pageindex;
    private int pagelimit = 2000;
    /**
     * Holds the most recent response. The category, customer, user and sales-category sections of
     * Insert_product_db read their arrays from it, so they see the page fetched in that same call.
     */
    private JSONObject objJson;
    /**
     * Created fresh in each paged sync call. inseart_categori uses this field without creating
     * one, so a paged sync must have run on this instance before it.
     */
    private ServiceHandler serviceHandler;
    /**
     * Field initializers run after the SQLiteOpenHelper constructor returns, so the helper is
     * already configured when this line opens the database. On a fresh install it triggers
     * onCreate. It also runs before the constructor body sets context.
     */
    SQLiteDatabase db = this.getWritableDatabase();
    /**
     * A new list is assigned on every show_Category_db call, so lists returned by earlier calls
     * keep their contents.
     */
    private ArrayList<CategoryModel> categoryModelArrayList;

    /**
     * Version 1 is passed here. onUpgrade runs only when a higher number than the stored version
     * is passed.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * Runs once, when the database file does not exist yet. Every column is declared text, so
     * Double and Integer values put by the sync are stored as text and converted back by getDouble
     * and getInt on reads.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table tbl_welrolix_product"
                + "(p_code text,p_barcode text,p_name text,p_description text,p_price text,p_Category text,p_Quantity text,p_Taxamount text,p_Locationcode text,p_Discount text,p_quantity_breakup text,p_category_color text,p_category_text_color text,p_serialnumberscount text,p_controlled text,p_serialised text, p_salescategoryName text)");
        db.execSQL("create table tbl_welrolix_category"
                + "(Category_name text,Category_code text,Category_color text,Category_text_color text)");
        db.execSQL("create table tbl_welrolix_customer"
                + "(Cust_name text,Cust_code text,Cust_phone text,Cust_email text)");
        db.execSQL("create table tbl_welrolix_user"
                + "(username text,blocked text,password text)");
        db.execSQL("create table tbl_welrolix_favourites"
                + "(P_category text)");

        // Key-value store used by insert_setting and show_setting. name identifies a row, type
        // groups related settings and value holds the data.
        db.execSQL("create table tbl_welrolix_setting"
                + "(name text,type text,value text)");
        db.execSQL("create table tbl_welrolix_salescategory"
                + "(catname text)");

        db.execSQL("create table tbl_welrolix_GlaccountGroup"
                + "(accCode text,accName text,groupName text,profitandLoss text,accType text,section text,parentGroup Text)");
        db.execSQL("create table tbl_welrolix_taxprovinces"
                + "(taxprovincesID text,taxprovincesName text)");
        db.execSQL("create table tbl_welrolix_taxauthority"
                + "(taxauthorityID text,taxauthorityDesc text,taxauthorityGLcode test)");

        db.execSQL("create table tbl_welrolix_currency"
                + "(currencyCode text,currencyName text)");

        db.execSQL("create table tbl_welrolix_location"
                + "(locatCode text,locatName text,locatDesc text)");
        db.execSQL("create table tbl_welrolix_supplier"
                + "(code text,name text)");
        db.execSQL("create table tbl_welrolix_paymentType"
                + "(paymentTypeID text,paymentTypeName text)");
        // Same columns as the product table plus productUnits. Only InsertExpencesProList writes
        // to it.
        db.execSQL("create table tbl_welrolix_expencesProductList"
                + "(p_code text,p_barcode text,p_name text,p_description text,p_price text,p_Category text,p_Quantity text,p_Taxamount text,p_Locationcode text,p_Discount text,p_quantity_breakup text,p_category_color text,p_category_text_color text,p_serialnumberscount text,p_controlled text,p_serialised text, p_salescategoryName text,productUnits text)");

        db.execSQL("create table tbl_welrolix_profitCenter"
                + "(code text,description text )");
        db.execSQL("create table tbl_welrolix_costCenter"
                + "(code text,description text )");
        // Filled by insert_Countries, with cid set to the numeric key each name was read from.
        db.execSQL("create table tbl_welrolix_countries"
                + "(cid text,countryName text )");
    }

    //"cust" clears only customers, anything else clears all synced tables
    public void Delete_All(String type) {
        // equals is called on the argument, so a null type throws, is caught below, and nothing is
        // deleted.
        try {
            if (type.equals("cust")) {
                db.delete(CONTACTS_TABLE_customer, null, null);
                Log.d("intodb_delete", "custdelete");
            } else {
                // The full wipe runs one delete per table, outside any transaction. If one delete
                // throws, the catch skips the rest, and the tables already emptied stay empty.
                Log.d("intodb_delete", "delete all");
                db.delete(CONTACTS_TABLE_product, null, null);
                db.delete(CONTACTS_TABLE_category, null, null);
                db.delete(CONTACTS_TABLE_user, null, null);
                db.delete(CONTACTS_TABLE_customer, null, null);
                db.delete(CONCTACTS_TABLE_favourite, null, null);
                db.delete(CONTACTS_TABLE_salescategory, null, null);
                db.delete("tbl_welrolix_countries", null, null);
                db.delete("tbl_welrolix_setting", null, null);
                db.delete("tbl_welrolix_GlaccountGroup", null, null);
                db.delete("tbl_welrolix_taxprovinces", null, null);
                db.delete("tbl_welrolix_taxauthority", null, null);
                db.delete("tbl_welrolix_currency", null, null);
                db.delete("tbl_welrolix_location", null, null);
                db.delete("tbl_welrolix_supplier", null, null);
                db.delete("tbl_welrolix_paymentType", null, null);
                db.delete("tbl_welrolix_expencesProductList", null, null);
                db.delete("tbl_welrolix_profitCenter", null, null);
                db.delete("tbl_welrolix_costCenter", null, null);
                // Pauses the calling thread for one second after the full wipe. The customer-only
                // branch returns without this pause.
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the constructor's version number is raised above the stored one; with version
     * 1 it is not reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_product);
        onCreate(db);
    }

    //INSERT DATA FOR PRODUCT TABLE
    public void Insert_product_db(final String api, final String username, final Handler handler) {
        // Pages through the product list, then loads categories, customers, users and sales
        // categories, each only when its table is empty. Trace with an empty table and 4500
        // products: call 1 sends offset 0 and limit 2000 and learns the total. Call 2 sends offset
        // 2000 and limit 2000. Call 3 shrinks the limit to 500 at offset 4000. After that, 4000 +
        // 500 is not below 4500, so the recursion stops. Each stored row sends one progress
        // message.
        String TAG_PRODUCTS = "items";
        Cursor cur = null, cur1 = null, cur2 = null, cur3 = null, cur4 = null;
        try {
            HashMap<String, String> postDetail = new HashMap<String, String>();
            postDetail.put("api", api);
            postDetail.put("command", "listitemsbylimit");
            postDetail.put("username", username);

            // First call on this instance. The request always asks for offset 0, and pageindex is
            // set to the number of rows already stored, because Get_product_count adds 1 and this
            // line subtracts it.
            if (totalproducts == 0) {
                postDetail.put("limit", String.valueOf(pagelimit));
                postDetail.put("offset", "0");
                pageindex = Get_product_count() - 1;
            } else {
                // Later calls move the offset forward by one page. When the next page would pass
                // the total, the limit becomes the remainder: offset 4000 with a total of 4500
                // gives a limit of 500.
                pageindex = pageindex + pagelimit;
                if (pageindex < totalproducts) {
                    if (pageindex + pagelimit > totalproducts) {
                        pagelimit = totalproducts - pageindex;
                    }
                }
                postDetail.put("limit", String.valueOf(pagelimit));
                postDetail.put("offset", String.valueOf(pageindex));
            }
            Log.i("pagelimit and pageindex", String.valueOf(pagelimit) + "," + String.valueOf(pageindex));
            serviceHandler = new ServiceHandler();
            cur = db.rawQuery("Select " + CONTACTS_COLUMN_code + " from " + CONTACTS_TABLE_product + " ", null);
            // Fetches while the total is unknown or the stored count has not passed it. The count
            // is taken before this page's inserts.
            if (totalproducts == 0 || cur.getCount() <= totalproducts) { // if not all products sync
                String objString = serviceHandler.makeServiceCall(Constant.api_v2, postDetail);
                objJson = new JSONObject(objString);
                // The total is saved as "totalProducts" in the "my_key" preferences. A non-numeric
                // value resets totalproducts to 0, which skips the save and stops the recursion at
                // the end of this call.
                if (objJson.getJSONObject("data").has("numberofproducts")) {
                    try {
                        totalproducts = Integer.parseInt(objJson.getJSONObject("data").getString("numberofproducts"));
                        SharedPreferences shp = context.getSharedPreferences("my_key", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editer = shp.edit();
                        editer.putInt("totalProducts", totalproducts);
                        editer.commit();
                    } catch (Exception ignored) {
                        totalproducts = 0;
                    }
                }
                JSONArray array = objJson.getJSONObject("data").getJSONArray(TAG_PRODUCTS);
                ContentValues cv = new ContentValues();
                // Rows are written only while fewer rows are stored than the server total, or
                // while the table is empty.
                if (cur.getCount() < totalproducts || cur.getCount() == 0) { // products left to store, or none stored yet
                    // The page is inserted in one transaction. If an exception interrupts the
                    // loop, the transaction is never marked successful, and the finally block ends
                    // it so the whole page rolls back.
                    db.beginTransaction();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp_obj = array.getJSONObject(i);
                        cv.clear();
                        cv.put(CONTACTS_COLUMN_code, temp_obj.getString("productCode"));
                        if (temp_obj.has("productBarcode")) {
                            cv.put(CONTACTS_COLUMN_barcode, temp_obj.getString("productBarcode"));
                        }
                        cv.put(CONTACTS_COLUMN_Name, temp_obj.getString("prodcutName"));
                        cv.put("p_description", temp_obj.getString("productDescription"));
                        cv.put(CONTACTS_COLUMN_price, temp_obj.getDouble("productPrice"));
                        cv.put(CONTACTS_COLUMN_Product_Category, temp_obj.getString("productCategory"));
                        cv.put(CONTACTS_COLUMN_Quantity, temp_obj.getInt("productQuantity"));
                        if (temp_obj.has("productTaxRate")) {
                            cv.put(CONTACTS_COLUMN_Taxamount, temp_obj.getDouble("productTaxRate"));
                        }
                        cv.put(CONTACTS_COLUMN_Locationcode, temp_obj.getString("productLocationCode"));
                        if (temp_obj.has("productDiscountPercent")) {
                            cv.put(CONTACTS_COLUMN_Discount, temp_obj.getDouble("productDiscountPercent"));
                        }
                        if (temp_obj.has("productQuantityBreakup")) {
                            cv.put(CONTACTS_COLUMN_p_quantity_breakup, temp_obj.getString("productQuantityBreakup"));
                        }
                        if (temp_obj.has("productCategorybgColorCode")) {
                            cv.put(CONTACTS_COLUMN_P_Category_color, temp_obj.getString("productCategorybgColorCode"));
                        }
                        if (temp_obj.has("productCategorytextColorCode")) {
                            cv.put(CONTACTS_COLUMN_P_Category_text_color, temp_obj.getString("productCategorytextColorCode"));
                        }
                        if (temp_obj.has("serialnumberscount")) {
                            cv.put(CONACTS_COLUMN_serialnumberscount, temp_obj.getString("serialnumberscount"));
                        }
                        if (temp_obj.has("controlled")) {
                            cv.put(CONACTS_COLUMN_controlled, temp_obj.getString("controlled"));
                        }
                        if (temp_obj.has("serialised")) {
                            cv.put(CONACTS_COLUMN_serialised, temp_obj.getString("serialised"));
                        }
                        if (temp_obj.has("salescategoryName")) {
                            cv.put(CONTACTS_COLUMN_salescategoryName, temp_obj.getString("salescategoryName"));
                        }
                        StringBuilder builder = new StringBuilder();
                        Log.i("CVALUE", "Insert into tbl_welrolix_product (p_code ,p_barcode ,p_name ,p_description ,p_price ,p_Category ,p_Quantity ,p_Taxamount ,p_Locationcode ,p_Discount ,p_quantity_breakup ,p_category_color ,p_category_text_color ,p_serialnumberscount ,p_controlled ,p_serialised , p_salescategoryName ) Values(" + builder + ")");
                        db.insert(CONTACTS_TABLE_product, null, cv);
                        Message msg = new Message();
                        msg.arg1 = 1;
                        Bundle b = new Bundle();
                        b.putInt("MAX", totalproducts);
                        // CURRENT is the zero-based position across all pages, while MSG shows it
                        // one-based. For example, the first row of the second page reports CURRENT
                        // 2000 and "Synced 2001".
                        b.putInt("CURRENT", pageindex + i);
                        b.putString("MSG", "Please wait while ,Sales Products get synced. Synced " + String.valueOf((pageindex + i + 1)) + " products out of " + String.valueOf(totalproducts));
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // Company details go into the settings table only when this page started at
                    // offset 0, which is when the table was empty on the first call.
                    // insert_setting updates rows that already exist instead of adding new ones.
                    if (pageindex==0)
                    {
                        insert_setting("Company_name",objJson.getJSONObject("data").getString("companyname"),"company","name='Company_name'");
                        insert_setting("address1",objJson.getJSONObject("data").getString("address1"),"address","name='address1'");
                        insert_setting("address2",objJson.getJSONObject("data").getString("address2"),"address","name='address2'");
                        insert_setting("email",objJson.getJSONObject("data").getString("email"),"email","name='email'");
                        insert_setting("phone",objJson.getJSONObject("data").getString("phone"),"phone","name='phone'");
                        insert_setting("Companyno",objJson.getJSONObject("data").getString("companyno"),"companyno","name='Companyno'");
                        insert_setting("Taxno",objJson.getJSONObject("data").getString("taxno"),"taxno","name='Taxno'");
                    }
                }
            }
            cur.close();
            // Categories load only when the table is empty, and only from the page just fetched.
            // Later calls, which find categories already present, skip this section.
            cur1 = db.rawQuery("Select " + CONTACTS_COLUMN_Category_code + " from " + CONTACTS_TABLE_category + " ", null);
            if (cur1.getCount() <= 0) {

                JSONArray array = objJson.getJSONObject("data").getJSONArray("Category");
                ContentValues cv = new ContentValues();
                // A fixed "all"/Popular row goes in first. The same ContentValues is reused
                // without clearing, so a category that lacks a colour key keeps the colour of the
                // row before it. For the first server category, that is the Popular colours.
                cv.put(CONTACTS_COLUMN_Category_code, "all");
                cv.put(CONTACTS_COLUMN_Category_name, "Popular");
                cv.put(CONTACTS_COLUMN_Category_color, "3e4451");
                cv.put(CONTACTS_COLUMN_Category_text_color, "ffffff");
                db.insert(CONTACTS_TABLE_category, null, cv);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp_obj = array.getJSONObject(i);
                    cv.put(CONTACTS_COLUMN_Category_name, temp_obj.getString("categoryName"));
                    cv.put(CONTACTS_COLUMN_Category_code, temp_obj.getString("categoryCode"));
                    if (temp_obj.has("categorybgColorCode")) {
                        cv.put(CONTACTS_COLUMN_Category_color, temp_obj.getString("categorybgColorCode"));
                    }
                    if (temp_obj.has("categorytextColorCode")) {
                        cv.put(CONTACTS_COLUMN_Category_text_color, temp_obj.getString("categorytextColorCode"));
                    }
                    db.insert(CONTACTS_TABLE_category, null, cv);
                    Message msg = new Message();
                    msg.arg1 = 1;
                    Bundle b = new Bundle();
                    b.putInt("MAX", array.length());
                    b.putInt("CURRENT", i);
                    b.putString("MSG", "Please wait while ,Categories get synced. Synced " + String.valueOf((i + 1)) + " Categories out of " + String.valueOf(array.length()));
                    msg.setData(b);
                    handler.sendMessage(msg);
                    // Each category, customer, user and sales-category row pauses 100 ms. For
                    // example, 300 customers add about 30 seconds to the sync.
                    SystemClock.sleep(100);
                }
            }
            cur1.close();
            cur2 = db.rawQuery("Select " + CONTACTS_COLUMN_Customer_name + " from " + CONTACTS_TABLE_customer + " ", null);
            if (cur2.getCount() <= 0) {
                // Customers are inserted only into an empty table. The lower-case keys fill
                // Cust_code, Cust_name and the rest because SQLite column names ignore case.
                JSONArray array = objJson.getJSONObject("data").getJSONArray("Customers");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp_obj = array.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put("cust_code", temp_obj.getString("customerCode"));
                    cv.put("cust_Name", temp_obj.getString("customerName"));
                    cv.put("cust_Email", temp_obj.getString("customerEmail"));
                    cv.put("cust_phone", temp_obj.getString("customerPhone"));
                    db.insert(CONTACTS_TABLE_customer, null, cv);
                    Message msg = new Message();
                    msg.arg1 = 1;
                    Bundle b = new Bundle();
                    b.putInt("MAX", array.length());
                    b.putInt("CURRENT", i);
                    b.putString("MSG", "Please wait while ,Customers get synced. Synced " + String.valueOf((i + 1)) + " Customers out of " + String.valueOf(array.length()));
                    msg.setData(b);
                    handler.sendMessage(msg);
                    SystemClock.sleep(100);
                }
            }
            cur2.close();
            cur3 = db.rawQuery("Select username from " + CONTACTS_TABLE_user, null);
            // Only username and blocked are copied, so the password column stays null for synced
            // users.
            if (cur3.getCount() <= 0) {
                JSONArray array = objJson.getJSONObject("data").getJSONArray("users");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp_obj = array.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put("username", temp_obj.getString("username"));
                    cv.put("blocked", temp_obj.getString("Blocked"));
                    db.insert(CONTACTS_TABLE_user, null, cv);
                    Message msg = new Message();
                    msg.arg1 = 1;
                    Bundle b = new Bundle();
                    b.putInt("MAX", array.length());
                    b.putInt("CURRENT", i);
                    b.putString("MSG", "Please wait while ,Users get synced. Synced " + String.valueOf((i + 1)) + " Users out of " + String.valueOf(array.length()));
                    msg.setData(b);
                    handler.sendMessage(msg);
                    SystemClock.sleep(100);
                }
            }
            cur3.close();
            cur4 = db.rawQuery("Select catname from " + CONTACTS_TABLE_salescategory, null);
            if (cur4.getCount() <= 0) {
                JSONArray array = objJson.getJSONObject("data").getJSONArray("salescategory");
                Log.i("objjson", "object found");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp_obj = array.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    // Element i is read at key "s" followed by its index, so the first element
                    // must carry "s0", the second "s1", and so on. A missing key throws and skips
                    // the rest of this call's sections.
                    cv.put("catname", temp_obj.getString("s" + String.valueOf(i)));
                    db.insert(CONTACTS_TABLE_salescategory, null, cv);
                    Message msg = new Message();
                    msg.arg1 = 1;
                    Bundle b = new Bundle();
                    b.putInt("MAX", array.length());
                    b.putInt("CURRENT", i);
                    b.putString("MSG", "Please wait while ,Sales Categories get synced. Synced " + String.valueOf((i + 1)) + " Sales Categories out of " + String.valueOf(array.length()));
                    msg.setData(b);
                    handler.sendMessage(msg);
                    SystemClock.sleep(100);
                }
            }
            cur4.close();
        } catch (Exception e) {
            Log.d("service_handler", e.getMessage());
        } finally {
            // Ends a transaction left open when an exception interrupted the product loop. Because
            // setTransactionSuccessful was not reached, that page's inserts are rolled back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            if (cur1 != null && !cur1.isClosed()) {
                cur1.close();
            }
            if (cur2 != null && !cur2.isClosed()) {
                cur2.close();
            }
            if (cur3 != null && !cur3.isClosed()) {
                cur3.close();
            }
            if (cur4 != null && !cur4.isClosed()) {
                cur4.close();
            }
        }
        // The recursion happens after cleanup, so this call's cursors are already closed. Each
        // page adds one level of nesting, for example three nested calls for 4500 products at a
        // limit of 2000.
        if (totalproducts != 0) {
            if (pageindex + pagelimit < totalproducts) {
                Insert_product_db(api, username, handler);
            }
        }
    }

    //insert data into table
    public void insertCustomer(ContentValues cv) {
        // Inserts whatever keys the caller put into cv, so those keys must name customer columns.
        db.insert(CONTACTS_TABLE_customer, null, cv);
    }
    /**
     * Counts product rows by selecting every code and returns the count plus one, so an empty
     * table gives 1. Insert_product_db subtracts the extra 1.
     */
    public int Get_product_count() {
        Cursor cur = db.rawQuery("Select " + CONTACTS_COLUMN_code + " from " + CONTACTS_TABLE_product + " ", null);
        return cur.getCount() + 1;
    }

    //GET CATEGORY FROM THE API THE SHOW AT FAVOURITES
    public void inseart_categori(String api, String username) {

        HashMap<String, String> postDetail = new HashMap<String, String>();
        postDetail.put("api", api);
        postDetail.put("command", "featuredcategories");
        postDetail.put("username", username);
        JSONObject objJson;
        // Featured categories are fetched only when the favourites table is empty, so an existing
        // list is never refreshed here.
        Cursor cur = db.rawQuery("Select " + CONCTACTS_COLUMN_favourite + " from " + CONCTACTS_TABLE_favourite, null);
        try {

            if (cur.getCount() <= 0) {
                String objString = serviceHandler.makeServiceCall(Constant.api_v2, postDetail);
                objJson = new JSONObject(objString);

                // This response nests under "datas" rather than "data", and each array element is
                // stored as a plain string. getJSONArray throws on a missing key instead of
                // returning null, so that case ends in the catch and leaves the table empty.
                JSONArray array = objJson.getJSONObject("datas").getJSONArray("category");
                if (array != null)
                    for (int i = 0; i < array.length(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put(CONCTACTS_COLUMN_favourite, array.getString(i));
                        db.insert(CONCTACTS_TABLE_favourite, null, cv);
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }


    }

    //insert database setting
    public void insert_setting(String name, String value, String type, String condition) {
        // Upserts one setting. condition is a raw SQL where-clause used only to test whether the
        // row exists, while the update always matches by name, so condition must pick the same
        // row, for example "name='email'" for name "email". An update changes only value; type
        // keeps what was first written. Errors are printed and ignored.
        ContentValues cv;
        Cursor cur1 = null;
        try {

            cur1 = db.rawQuery("Select * from tbl_welrolix_setting where " + condition, null);
            if (cur1.getCount() <= 0) {
                cv = new ContentValues();
                cv.put("name", name);
                cv.put("type", type);
                cv.put("value", value);
                db.insert("tbl_welrolix_setting", null, cv);
            } else {
                db.execSQL("update tbl_welrolix_setting set value=? where name=?", new Object[]{value, name});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur1 != null && !cur1.isClosed()) {
                cur1.close();
            }
        }

    }

    //show setting
    public String show_setting(String condition) {
        // Returns the value of the last row matching the raw where-clause, such as "name='email'".
        // It returns "" when no row matches, when the value is null, or when the query fails.
        String data = "";
        Cursor cur = null;
        try {
            cur = db.rawQuery("Select * from tbl_welrolix_setting where " + condition, null);
            while (cur.moveToNext()) {
                data = cur.getString(cur.getColumnIndex("value"));
                if (data == null) {
                    data = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return data;
    }

    public String show_favourites() {
        // Returns only the last row's category string, or "" when the table is empty or the query
        // fails.
        String data = "";
        Cursor cur = null;
        try {
            cur = db.rawQuery("Select * from tbl_welrolix_favourites", null);
            while (cur.moveToNext()) {
                data = cur.getString(cur.getColumnIndex("P_category"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return data;
    }

    public ArrayList<MainActivityModel> get_product(ArrayList<orderLines> arrayList) {
        // Rebuilds cart lines from order lines. Each stockid is looked up in the product table;
        // price and quantity come from the order line, and every other field comes from the stored
        // product. A line whose code is not stored adds nothing, and duplicate product rows add
        // duplicate lines. On any exception, the lines built so far are returned.
        ArrayList<MainActivityModel> arraylist_data = new ArrayList<>();
        try {
            for (int size = 0; size < arrayList.size(); size++) {
                Cursor cur = db.rawQuery("Select * from tbl_welrolix_product where p_code =?", new String[]{String.valueOf(arrayList.get(size).getStockid())});
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex("p_code"));
                    String name = cur.getString(cur.getColumnIndex("p_name"));
                    double price = arrayList.get(size).getPrice();
                    String description = cur.getString(cur.getColumnIndex("p_description"));
                    double discount_percent = cur.getDouble(cur.getColumnIndex("p_Discount"));
                    String location = cur.getString(cur.getColumnIndex("p_Locationcode"));
                    String category = cur.getString(cur.getColumnIndex("p_Category"));
                    // The order quantity is truncated toward zero, so 2.7 becomes 2.
                    int qty = Double.valueOf(arrayList.get(size).getQuantity()).intValue();
                    double taxamount = cur.getDouble(cur.getColumnIndex("p_Taxamount"));
                    int p_quantity_breakup = cur.getInt(cur.getColumnIndex("p_quantity_breakup"));
                    String category_color = cur.getString(cur.getColumnIndex("p_category_color"));
                    String barcode = cur.getString(cur.getColumnIndex("p_barcode"));
                    String category_text_color = cur.getString(cur.getColumnIndex("p_category_text_color"));
                    Integer serialnoscount = cur.getInt(cur.getColumnIndex("p_serialnumberscount"));
                    Integer controlledproduct = cur.getInt(cur.getColumnIndex("p_controlled"));
                    Integer serialisedproduct = cur.getInt(cur.getColumnIndex("p_serialised"));
                    String productsalescatname = cur.getString(cur.getColumnIndex("p_salescategoryName"));

                    arraylist_data.add(new MainActivityModel(name, description, price, qty, id, category, location, taxamount, discount_percent, p_quantity_breakup, barcode, category_color, category_text_color, 0.0,serialnoscount,controlledproduct,serialisedproduct,productsalescatname));
                }
            }
        } catch (Exception e) {
            return arraylist_data;
        }
        return arraylist_data;
    }

    public ArrayList<MainActivityModel> show_product_db(String condition) {
        // condition is spliced into the SQL as-is, and the exact string "p_Category in 0" means no
        // filter at all. Results are sorted by p_name and capped at 200 rows. An error returns
        // whatever rows were read before it.
        ArrayList<MainActivityModel> arraylist_data = new ArrayList<>();

        Cursor cur = null;
        try {
            if (condition.equals("p_Category in 0")) {
                cur = db.rawQuery("Select * from tbl_welrolix_product  ORDER BY p_name limit 200", null);
            } else {
                cur = db.rawQuery("Select * from tbl_welrolix_product where " + condition + " ORDER BY p_name limit 200", null);
            }
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex("p_code"));
                String name = cur.getString(cur.getColumnIndex("p_name"));
                double price = cur.getDouble(cur.getColumnIndex("p_price"));
                String description = cur.getString(cur.getColumnIndex("p_description"));
                double discount_percent = cur.getDouble(cur.getColumnIndex("p_Discount"));
                String location = cur.getString(cur.getColumnIndex("p_Locationcode"));
                String category = cur.getString(cur.getColumnIndex("p_Category"));
                // getInt converts numeric text from these text columns; text that is not a number
                // reads as 0.
                int qty = cur.getInt(cur.getColumnIndex("p_Quantity"));
                double taxamount = cur.getDouble(cur.getColumnIndex("p_Taxamount"));
                int p_quantity_breakup = cur.getInt(cur.getColumnIndex("p_quantity_breakup"));
                String category_color = cur.getString(cur.getColumnIndex("p_category_color"));
                String barcode = cur.getString(cur.getColumnIndex("p_barcode"));
                String category_text_color = cur.getString(cur.getColumnIndex("p_category_text_color"));
                Integer serialnoscount = cur.getInt(cur.getColumnIndex("p_serialnumberscount"));
                Integer controlledproduct = cur.getInt(cur.getColumnIndex("p_controlled"));
                Integer serialisedproduct = cur.getInt(cur.getColumnIndex("p_serialised"));
                String productsalescatname = cur.getString(cur.getColumnIndex("p_salescategoryName"));

                Log.i("NEW FIELDS",name+","+serialnoscount+","+controlledproduct+","+serialisedproduct+","+productsalescatname);

                arraylist_data.add(new MainActivityModel(name, description, price, qty, id, category, location, taxamount, discount_percent, p_quantity_breakup, barcode, category_color, category_text_color, 0.0,serialnoscount,controlledproduct,serialisedproduct,productsalescatname));
            }
        } catch (Exception e) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return arraylist_data;

    }

    public int Get_Customer_db() {
        // The result is the cursor's row count, so any row counts, including one whose name is
        // null.
        Cursor cur = db.rawQuery("Select " + CONTACTS_COLUMN_Customer_name + " from " + CONTACTS_TABLE_customer, null);
        return cur.getCount();
    }

    /**
     * Expects {"data":{"status":"success","data":[...]}}. Customers are appended only when at most
     * two rows are stored, and existing rows are not deleted; with two stored, the whole response
     * is added after them. Only JSONException is caught.
     */
    public void insert_Customer_db(String result) {
        JSONObject object, object_data;
        try {
            object = new JSONObject(result);
            object_data = object.getJSONObject("data");
            String status = object_data.getString("status");
            Log.d("customer_json", result);

            if (status.equals("success")) {
                Cursor cur = db.rawQuery("Select " + CONTACTS_COLUMN_Customer_name + " from " + CONTACTS_TABLE_customer + " ", null);
                if (cur.getCount() <= 2) {
                    JSONArray customer_array = object_data.getJSONArray("data");
                    if (customer_array != null)
                        for (int i = 0; i < customer_array.length(); i++) {
                            object = customer_array.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("cust_code", object.getString("customerCode"));
                            cv.put("cust_Name", object.getString("customerName"));
                            cv.put("cust_Email", object.getString("customerEmail"));
                            cv.put("cust_phone", object.getString("customerPhone"));
                            db.insert(CONTACTS_TABLE_customer, null, cv);
                            Log.d("customer_insert", "insert_data");
                        }

                }
                cur.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the same count as Get_Customer_db, but fetches every column.
     */
    public int CountCustomerDB() {
        Cursor cur = db.rawQuery("Select * from " + CONTACTS_TABLE_customer, null);
        return cur.getCount();
    }

    //SHOW CUSTOMER
    public ArrayList<CustomerModel> show_Customr_db(String condition) {
        // condition is a raw where-clause, and "" lists every customer. CustomerModel receives
        // code, name, phone and email in that order. Errors are printed and the rows read so far
        // are returned.
        ArrayList<CustomerModel> arraylist_data = new ArrayList<>();
        Cursor cur = null;
        try {
            if (condition.equals("")) {
                cur = db.rawQuery("Select * from " + CONTACTS_TABLE_customer, null);
            } else {
                Log.d("search_cust", condition);
                cur = db.rawQuery("Select * from " + CONTACTS_TABLE_customer + " where " + condition, null);
            }

            while (cur.moveToNext()) {
                arraylist_data.add(new CustomerModel(cur.getString(cur.getColumnIndex("Cust_code")), cur.getString(cur.getColumnIndex("Cust_name")), cur.getString(cur.getColumnIndex("Cust_phone")), cur.getString(cur.getColumnIndex("Cust_email"))));
                Log.d("Show_data_custdb", cur.getString(cur.getColumnIndex("Cust_phone")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return arraylist_data;

    }

    /**
     * Countries arrive as an object keyed "0", "1" and so on. The status is checked as
     * "Status"/"Success", capitalised, unlike the customer response. The table is wiped and
     * reloaded only when it holds fewer rows than there are keys, for example 3 stored against 195
     * keys; an equal or larger count leaves it untouched.
     */
    public void insert_Countries(String result) {
        JSONObject object, object_data;
        try {
            object = new JSONObject(result);
            object_data = object.getJSONObject("data");
            String status = object_data.getString("Status");

            if (status.equals("Success")) {
                Cursor cur = db.rawQuery("Select countryName from tbl_welrolix_countries ", null);
                JSONObject countries = object_data.getJSONObject("data");

                if (cur.getCount() < countries.length()) {
                    db.execSQL("delete from tbl_welrolix_countries");
                    if (countries != null)
                        for (int i = 0; i < countries.length(); i++) {
                            ContentValues cv = new ContentValues();
                            // cid stores the index, and the name is read at the key with that same
                            // index, so the keys must run from "0" without gaps for every name to
                            // be found.
                            cv.put("cid", String.valueOf(i));
                            cv.put("countryName", countries.getString(String.valueOf(i)));
                            db.insert("tbl_welrolix_countries", null, cv);

                            Log.d("customer_insert", "insert_data");
                        }
                }
                cur.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<CategoryModel> show_Category_db() {
        // Returns every category row, including the seeded Popular row. On error, the list holds
        // the rows read so far.
        Cursor cur = null;
        try {
            categoryModelArrayList = new ArrayList<>();
            CategoryModel categoryModel;
            cur = db.rawQuery("Select * from " + CONTACTS_TABLE_category, null);
            while (cur.moveToNext()) {
                String category_code = cur.getString(cur.getColumnIndex(CONTACTS_COLUMN_Category_code));
                String category_name = cur.getString(cur.getColumnIndex(CONTACTS_COLUMN_Category_name));
                String category_Color = cur.getString(cur.getColumnIndex(CONTACTS_COLUMN_Category_color));
                String category_text_color = cur.getString(cur.getColumnIndex(CONTACTS_COLUMN_Category_text_color));
                categoryModel = new CategoryModel(category_code, category_name, category_Color, category_text_color);
                categoryModelArrayList.add(categoryModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return categoryModelArrayList;
    }

    public boolean show_username_db(String condition) {
        // Returns true when a user row with exactly that username exists, without checking blocked
        // or password. Any error, or no matching row, gives false.
        Cursor cur;

        try {
            cur = db.rawQuery("Select * from " + CONTACTS_TABLE_user + " where  " + "username =?", new String[]{condition});
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void closeDb() {
        // Closes the shared handle. Any later call through this instance would use a closed
        // database, so this belongs at the end of the helper's use.
        if (db != null)
            db.close();
    }

    //For Expences
    //GL

    public void InsertExpencesSetting(JSONObject jsonObject, Handler handler) {

        // Appends every GL account from "glaccountgroups" without clearing first, so a second call
        // duplicates the rows; GetExpencesSettingsCount shows whether rows already exist. CURRENT
        // is one-based here, unlike the product sync. A missing field stops at that row and keeps
        // the rows already inserted.
        try {

            JSONArray array = jsonObject.getJSONArray("glaccountgroups");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("accCode", obj.getString("accountCode"));
                cv.put("accName", obj.getString("accountName"));
                cv.put("groupName", obj.getString("groupnName"));
                cv.put("profitandLoss", obj.getString("profitandLoss"));
                cv.put("accType", obj.getString("accountType"));
                cv.put("section", obj.getString("Section"));
                cv.put("parentGroup", obj.getString("parentGroup"));
                db.insert("tbl_welrolix_GlaccountGroup", null, cv);


                Message msg = new Message();
                msg.arg1 = 1;
                Bundle b = new Bundle();
                b.putInt("MAX", array.length());
                b.putInt("CURRENT", (i+1));
                b.putString("MSG", "Please wait while ,GL Account & Groups get synced. Synced " + String.valueOf((i+1)) + " GL Account & Groups out of " + String.valueOf(array.length()));
                msg.setData(b);
                handler.sendMessage(msg);

                Log.d("GLAccount",
                        obj.getString("accountCode") + " " + obj.getString("accountName") + " " + obj.getString("groupnName") + " " + obj.getString("profitandLoss"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int GetExpencesSettingsCount() {
        // Counts the stored GL rows through a cursor over every column.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_GlaccountGroup", null);
        return cur.getCount();
    }

    public ArrayList<GLAccountModel> ShowExpencesSettings() {
        // Returns all stored GL rows, with columns in the order GLAccountModel takes them: code,
        // name, group, profit-and-loss flag, type, section and parent group.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_GlaccountGroup", null);
        ArrayList<GLAccountModel> arlist = new ArrayList<>();
        try {
            if (cur.getCount() > 0)
                while (cur.moveToNext()) {
                    arlist.add(new GLAccountModel(cur.getString(cur.getColumnIndex("accCode")),
                            cur.getString(cur.getColumnIndex("accName")),
                            cur.getString(cur.getColumnIndex("groupName")),
                            cur.getString(cur.getColumnIndex("profitandLoss")),
                            cur.getString(cur.getColumnIndex("accType")),
                            cur.getString(cur.getColumnIndex("section")),
                            cur.getString(cur.getColumnIndex("parentGroup"))));

                    Log.d("ShowExp", cur.getString(cur.getColumnIndex("accCode")));
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return arlist;
    }
    //TaxPovinces

    public int GetTaxProvicesCount() {
        // Row count of the tax-province table, 0 when it is empty.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_taxprovinces", null);
        return cur.getCount();
    }

    public void InsetTaxProvices(JSONObject jsonObject, Handler handler) {
        // Appends provinces without clearing first. A row with a missing key stops the loop there,
        // and earlier rows stay stored.
        try {
            JSONArray array = jsonObject.getJSONArray("taxprovinceslist");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("taxprovincesID", obj.getString("taxprovincesID"));
                cv.put("taxprovincesName", obj.getString("taxprovincesName"));
                db.insert("tbl_welrolix_taxprovinces", null, cv);
                Message msg = new Message();
                msg.arg1 = 1;
                Bundle b = new Bundle();
                b.putInt("MAX", array.length());
                b.putInt("CURRENT", (i+1));
                b.putString("MSG", "Please wait while ,Tax Provinces get synced. Synced " + String.valueOf((i+1)) + " Tax Provinces out of " + String.valueOf(array.length()));
                msg.setData(b);
                handler.sendMessage(msg);
                Log.d("taxProvinces", obj.getString("taxprovincesID") + " " + obj.getString("taxprovincesName"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ExpenceseModel> GetTaxProvinces() {
        // Provinces fill the third and fourth of the seven ExpenceseModel strings; the other five
        // are "".
        ArrayList<ExpenceseModel> expenceseModels = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_taxprovinces  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                expenceseModels.add(new ExpenceseModel("", "",
                        cur.getString(cur.getColumnIndex("taxprovincesID")),
                        cur.getString(cur.getColumnIndex("taxprovincesName")),
                        "", "", ""));
            }
        }

        return expenceseModels;
    }
    //TaxAuthority

    public int GetTaxAuthorityCount() {
        // Row count of the tax-authority table.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_taxauthority", null);
        return cur.getCount();
    }

    public void InsertTaxAuthurity(JSONObject jsonObject, Handler handler) {
        try {
            JSONArray array = jsonObject.getJSONArray("taxauthoritylist");

            // Unlike most expense inserts, this one replaces the table. The delete runs only after
            // the list key is found, so a response without "taxauthoritylist" keeps the old rows.
            db.delete("tbl_welrolix_taxauthority", null, null);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("taxauthorityID", obj.getString("taxauthorityID"));
                cv.put("taxauthorityDesc", obj.getString("taxauthorityDesc"));
                cv.put("taxauthorityGLcode", obj.getString("taxauthorityGLcode"));
                db.insert("tbl_welrolix_taxauthority", null, cv);
                Message msg = new Message();
                msg.arg1 = 1;
                Bundle b = new Bundle();
                b.putInt("MAX", array.length());
                b.putInt("CURRENT", (i+1));
                b.putString("MSG", "Please wait while ,TaxAuthorities get synced. Synced " + String.valueOf((i+1)) + " TaxAuthorities out of " + String.valueOf(array.length()));
                msg.setData(b);
                handler.sendMessage(msg);
                Log.d("taxProvinces", obj.getString("taxauthorityID") + " " + obj.getString("taxauthorityDesc"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ExpenceseModel> GetTaxAuthurity() {
        // Tax authorities fill the fifth to seventh ExpenceseModel strings: id, description and GL
        // code.
        ArrayList<ExpenceseModel> expenceseModels = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_taxauthority  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                expenceseModels.add(new ExpenceseModel("", "", "", "",
                        cur.getString(cur.getColumnIndex("taxauthorityID")),
                        cur.getString(cur.getColumnIndex("taxauthorityDesc")),
                        cur.getString(cur.getColumnIndex("taxauthorityGLcode"))));
            }
        }

        return expenceseModels;
    }
    //Currency

    public int GetCurrencyCount() {
        // Row count of the currency table.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_currency", null);
        return cur.getCount();
    }

    public void InsertCurrency(JSONObject jsonObject, Handler handler) {
        // Appends currencies; the response keys "code" and "name" map to currencyCode and
        // currencyName.
        try {
            JSONArray array = jsonObject.getJSONArray("currencylist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("currencyCode", obj.getString("code"));
                cv.put("currencyName", obj.getString("name"));
                db.insert("tbl_welrolix_currency", null, cv);
                Message msg = new Message();
                msg.arg1 = 1;
                Bundle b = new Bundle();
                b.putInt("MAX", array.length());
                b.putInt("CURRENT", (i+1));
                b.putString("MSG", "Please wait while ,Currencies get synced. Synced " + String.valueOf((i+1)) + " Currencies out of " + String.valueOf(array.length()));
                msg.setData(b);
                handler.sendMessage(msg);
                Log.d("InsertCurrency", obj.getString("code") + " " + obj.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ExpenceseModel> GetCurrecny() {
        // Currency code and name are the first two ExpenceseModel strings; the rest are "".
        ArrayList<ExpenceseModel> expenceseModels = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_currency  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                expenceseModels.add(new ExpenceseModel(cur.getString(cur.getColumnIndex("currencyCode")),
                        cur.getString(cur.getColumnIndex("currencyName")),
                        "", "", "", "", ""));
            }
        }

        return expenceseModels;
    }

    //Supplier
    public int GetSupplierCount() {
        // Row count of the supplier table.
        Cursor cur = db.rawQuery("select * from tbl_welrolix_supplier", null);
        return cur.getCount();
    }

    public String[] GetCountries() {
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty array is returned.
        Cursor cur = db.rawQuery("select countryName from tbl_welrolix_countries  ", null);
        cur.moveToFirst();
        ArrayList<String> list = new ArrayList<>();

        while (!cur.isAfterLast()) {
            list.add(cur.getString(cur.getColumnIndex("countryName")));
            cur.moveToNext();
        }
        cur.close();

        String[] countries = new String[list.size()];
        countries = list.toArray(countries);
        return countries;
    }

    //Location
    public int GetLocationCount() {
        // Row count of the location table.
        Cursor cur = db.rawQuery("select * from tbl_welrolix_location", null);
        return cur.getCount();
    }

    public void InsertSupplier(JSONObject jsonObject, Handler handler) {
        // Replaces the supplier table once the list key is found. One ContentValues is reused, and
        // both of its keys are overwritten on every row, so no value carries over between rows.
        // Each row sleeps 50 ms, so 200 suppliers take about 10 seconds.
        JSONObject obj;
        ContentValues cv = new ContentValues();
        try {

            JSONArray array = jsonObject.getJSONArray("supplierlist");
            db.execSQL("delete from tbl_welrolix_supplier");
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);

                cv.put("code", obj.getString("code"));
                cv.put("name", obj.getString("name"));
                db.insert("tbl_welrolix_supplier", null, cv);
                Message msg = new Message();
                msg.arg1 = 1;
                Bundle b = new Bundle();
                b.putInt("MAX", array.length());
                b.putInt("CURRENT", (i+1));
                b.putString("MSG", "Please wait while ,Suppliers get synced. Synced " + String.valueOf((i+1)) + " Suppliers out of " + String.valueOf(array.length()));
                msg.setData(b);
                handler.sendMessage(msg);
                SystemClock.sleep(50);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void InsertLocation(JSONObject jsonObject, Handler handler) {
        // Appends locations. All three keys are overwritten on every row, so reusing cv carries
        // nothing over.
        JSONObject obj;
        try {
            ContentValues cv = new ContentValues();
            JSONArray array = jsonObject.getJSONArray("locationlist");
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);

                cv.put("locatCode", obj.getString("locatCode"));
                cv.put("locatName", obj.getString("locatName"));
                cv.put("locatDesc", obj.getString("locatDesc"));
                db.insert("tbl_welrolix_location", null, cv);
                Message msg = new Message();
                msg.arg1 = 1;
                Bundle b = new Bundle();
                b.putInt("MAX", array.length());
                b.putInt("CURRENT", (i+1));
                b.putString("MSG", "Please wait while ,Locations get synced. Synced " + String.valueOf((i+1)) + " Locations out of " + String.valueOf(array.length()));
                msg.setData(b);
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ProductPaymentModel> ShowSupplier() {
        // Uses the two-argument ProductPaymentModel (code, name); ShowLocation below uses the
        // three-argument form with a description.
        ArrayList<ProductPaymentModel> productPaymentModelArrayList = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_supplier  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                productPaymentModelArrayList.add(new ProductPaymentModel(cur.getString(cur.getColumnIndex("code")),
                        cur.getString(cur.getColumnIndex("name"))));
            }
        }
        return productPaymentModelArrayList;
    }

    public ArrayList<ProductPaymentModel> ShowLocation() {
        ArrayList<ProductPaymentModel> productPaymentModelArrayList = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_location  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                productPaymentModelArrayList.add(new ProductPaymentModel(
                        cur.getString(cur.getColumnIndex("locatCode")),
                        cur.getString(cur.getColumnIndex("locatName")),
                        cur.getString(cur.getColumnIndex("locatDesc"))));
            }
        }
        return productPaymentModelArrayList;
    }

    //PaymentType
    public int Getpaymenttypecount() {
        // Row count of the payment-type table.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_paymentType ", null);
        return cur.getCount();
    }

    public void InsertPaymentType(JSONObject jsonObject) {
        // Appends payment types without sending progress messages, which is why it takes no
        // Handler.
        JSONObject obj;
        ContentValues cv = new ContentValues();
        try {

            JSONArray array = jsonObject.getJSONArray("paymenttypelist");
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                cv.put("paymentTypeID", obj.getString("paymenttypeID"));
                cv.put("paymentTypeName", obj.getString("paymenttypeName"));
                db.insert("tbl_welrolix_paymentType", null, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<PaybillsModel> ShowPaymentType() {
        // Maps each payment-type row to a PaybillsModel of id and name.
        ArrayList<PaybillsModel> paybillsModels = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_paymentType  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                paybillsModels.add(new PaybillsModel(
                        cur.getString(cur.getColumnIndex("paymentTypeID")),
                        cur.getString(cur.getColumnIndex("paymentTypeName"))));
            }
        }
        return paybillsModels;
    }

    public int GetExpenxesProCount() {
        // Counts expense product rows. InsertExpencesProList uses this as its starting index and
        // for its early stop.
        Cursor cur = db.rawQuery("select * from tbl_welrolix_expencesProductList", null);
        return cur.getCount();
    }

    public void InsertExpencesProList(final String api, final String username, final Handler handler) {
        // Pages through the "listitemswithingredients" list like Insert_product_db, but without a
        // transaction, with a 100 ms pause per row, and storing productUnits as well. With an
        // empty table and 2500 products: call 1 sends offset 0 and limit 2000. Call 2 sets
        // Exppageindex to 2000 and the limit to 500. Then 2000 + 500 is not below 2500, so the
        // recursion ends.
        String TAG_PRODUCTS = "items";

        try {
            HashMap<String, String> postDetail = new HashMap<String, String>();
            postDetail.put("api", api);
            postDetail.put("command", "listitemswithingredients");
            postDetail.put("username", username);

            if (Exptotalproducts == 0) {
                postDetail.put("limit", String.valueOf(Exppagelimit));
                postDetail.put("offset", "0");
                // The first request still asks for offset 0, while Exppageindex starts at the
                // stored row count, without the +1/-1 used around Get_product_count.
                Exppageindex = GetExpenxesProCount();
            } else {
                Exppageindex = Exppageindex + Exppagelimit;
                if (Exppageindex < Exptotalproducts) {
                    if (Exppageindex + Exppagelimit > Exptotalproducts) {
                        Exppagelimit = Exptotalproducts - Exppageindex;
                    }
                }
                postDetail.put("limit", String.valueOf(Exppagelimit));
                postDetail.put("offset", String.valueOf(Exppageindex));
            }

            Log.i("pagelimit and pageindex", String.valueOf(Exppagelimit) + "," + String.valueOf(Exppageindex));
            serviceHandler = new ServiceHandler();
            Cursor cur = db.rawQuery("Select " + CONTACTS_COLUMN_code + " from tbl_welrolix_expencesProductList ", null);
            // On a first call, Exptotalproducts is still 0, so this fetches only when the table is
            // empty. With rows already stored, nothing is fetched and the recursion check at the
            // end stops at once.
            if (cur.getCount() <= Exptotalproducts) { // if not all products sync
                String objString = serviceHandler.makeServiceCall(Constant.api_v2, postDetail);
                objJson = new JSONObject(objString);
                Log.d("Sync data result",objString);
                if (objJson.getJSONObject("data").has("numberofproducts")) {
                    try {
                        Exptotalproducts = Integer.parseInt(objJson.getJSONObject("data").getString("numberofproducts"));
                        SharedPreferences shp = context.getSharedPreferences("my_key", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editer = shp.edit();
                        editer.putInt("ExptotalProducts", Exptotalproducts);
                        editer.commit();
                        // When the stored rows already cover the server total, the method returns
                        // before inserting anything and before the recursion check.
                        if (GetExpenxesProCount() >= Exptotalproducts) {
                            return;
                        }
                    } catch (Exception ignored) {
                        // A non-numeric total resets Exptotalproducts to 0, which stops paging
                        // after this page.
                        Exptotalproducts = 0;
                    }
                }
                JSONArray array = objJson.getJSONObject("data").getJSONArray(TAG_PRODUCTS);
                ContentValues cv = new ContentValues();
                if (cur.getCount() <= Exptotalproducts) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp_obj = array.getJSONObject(i);

                        cv.clear();
                        cv.put(CONTACTS_COLUMN_code, temp_obj.getString("productCode"));
                        if (temp_obj.has("productBarcode")) {
                            cv.put(CONTACTS_COLUMN_barcode, temp_obj.getString("productBarcode"));
                        }
                        cv.put(CONTACTS_COLUMN_Name, temp_obj.getString("prodcutName"));
                        cv.put("p_description", temp_obj.getString("productDescription"));
                        cv.put(CONTACTS_COLUMN_price, temp_obj.getDouble("productPrice"));
                        cv.put(CONTACTS_COLUMN_Product_Category, temp_obj.getString("productCategory"));
                        cv.put(CONTACTS_COLUMN_Quantity, temp_obj.getInt("productQuantity"));
                        cv.put(CONTACTS_COLUMN_Locationcode, temp_obj.getString("productLocationCode"));
                        if (temp_obj.has("productTaxRate")) {

                            cv.put(CONTACTS_COLUMN_Taxamount, temp_obj.getDouble("productTaxRate"));
                        }
                        if (temp_obj.has("productDiscountPercent")) {
                            cv.put(CONTACTS_COLUMN_Discount, temp_obj.getDouble("productDiscountPercent"));
                        }
                        if (temp_obj.has("productQuantityBreakup")) {
                            cv.put(CONTACTS_COLUMN_p_quantity_breakup, temp_obj.getString("productQuantityBreakup"));
                        }
                        if (temp_obj.has("productCategorybgColorCode")) {
                            cv.put(CONTACTS_COLUMN_P_Category_color, temp_obj.getString("productCategorybgColorCode"));
                        }
                        if (temp_obj.has("productCategorytextColorCode")) {
                            cv.put(CONTACTS_COLUMN_P_Category_text_color, temp_obj.getString("productCategorytextColorCode"));
                        }
                        if (temp_obj.has("serialnumberscount")) {
                            cv.put(CONACTS_COLUMN_serialnumberscount, temp_obj.getString("serialnumberscount"));
                        }
                        if (temp_obj.has("controlled")) {
                            cv.put(CONACTS_COLUMN_controlled, temp_obj.getString("controlled"));
                        }
                        if (temp_obj.has("serialised")) {
                            cv.put(CONACTS_COLUMN_serialised, temp_obj.getString("serialised"));
                        }
                        Log.i("CHECK CATNAME", "EXIST");
                        if (temp_obj.has("salescategoryName")) {
                            cv.put(CONTACTS_COLUMN_salescategoryName, temp_obj.getString("salescategoryName"));
                        }
                        if (temp_obj.has("productUnits")) {
                            cv.put(CONCTACTS_COLUMN_productUnits, temp_obj.getString("productUnits"));
                        }
                        db.insert("tbl_welrolix_expencesProductList", null, cv);
                        Message msg = new Message();
                        msg.arg1 = 1;
                        Bundle b = new Bundle();
                        b.putInt("MAX", Exptotalproducts);
                        // CURRENT and MSG both use the zero-based position here, so the first row
                        // shows "Synced 0".
                        b.putInt("CURRENT", Exppageindex + i);
                        b.putString("MSG", "Please wait while ,Purchase Products get synced. Synced " + String.valueOf((Exppageindex + i)) + " products out of " + String.valueOf(Exptotalproducts));
                        msg.setData(b);
                        handler.sendMessage(msg);
                        SystemClock.sleep(100);
                        Log.d("insert count", String.valueOf(i) + "   " + cv.toString());
                    }
                }
            }
            cur.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Recursion works as in the product sync; each level adds one page.
        if (Exptotalproducts != 0)
            if (Exppageindex + Exppagelimit < Exptotalproducts)
                InsertExpencesProList(api, username, handler);
    }

    public ArrayList<MainActivityModel> ShowExpProduct(String condition) {
        ArrayList<MainActivityModel> arraylist_data = new ArrayList<>();

        Cursor cur = null;
        try {
            // condition must be a non-empty SQL expression because it follows "where" directly;
            // otherwise the query fails and an empty list is returned. Unlike show_product_db,
            // there is no 200-row cap.
            cur = db.rawQuery("Select * from tbl_welrolix_expencesProductList where " + condition + " ORDER BY p_name ", null);

            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex("p_code"));
                String name = cur.getString(cur.getColumnIndex("p_name"));
                double price = cur.getDouble(cur.getColumnIndex("p_price"));
                String description = cur.getString(cur.getColumnIndex("p_description"));
                double discount_percent = cur.getDouble(cur.getColumnIndex("p_Discount"));
                String location = cur.getString(cur.getColumnIndex("p_Locationcode"));
                String category = cur.getString(cur.getColumnIndex("p_Category"));
                int qty = cur.getInt(cur.getColumnIndex("p_Quantity"));
                double taxamount = cur.getDouble(cur.getColumnIndex("p_Taxamount"));
                int p_quantity_breakup = cur.getInt(cur.getColumnIndex("p_quantity_breakup"));
                String category_color = cur.getString(cur.getColumnIndex("p_category_color"));
                String barcode = cur.getString(cur.getColumnIndex("p_barcode"));

                String category_text_color = cur.getString(cur.getColumnIndex("p_category_text_color"));
                Integer serialnoscount = cur.getInt(cur.getColumnIndex("p_serialnumberscount"));
                Integer controlledproduct = cur.getInt(cur.getColumnIndex("p_controlled"));
                Integer serialisedproduct = cur.getInt(cur.getColumnIndex("p_serialised"));
                String productsalescatname = cur.getString(cur.getColumnIndex("p_salescategoryName"));

                Log.i("NEW FIELDS",name+","+serialnoscount+","+controlledproduct+","+serialisedproduct+","+productsalescatname);

                MainActivityModel mainActivityModel = new MainActivityModel(name, description, price, qty, id, category, location, taxamount, discount_percent, p_quantity_breakup, barcode, category_color, category_text_color, 0.0,serialnoscount,controlledproduct,serialisedproduct,productsalescatname);
                mainActivityModel.setproductUnits(cur.getString(cur.getColumnIndex(CONCTACTS_COLUMN_productUnits)));

                arraylist_data.add(mainActivityModel);
            }
        } catch (Exception e) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return arraylist_data;

    }

    //insert costCenter
    public void InsertCostCenter(JSONObject jsonObject) {
        // Appends cost centers from "costcenters". cv is reused, with both keys overwritten on
        // every row.
        JSONObject obj;
        ContentValues cv = new ContentValues();
        try {

            JSONArray array = jsonObject.getJSONArray("costcenters");
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                cv.put("code", obj.getString("code"));
                cv.put("description", obj.getString("description"));
                db.insert("tbl_welrolix_costCenter", null, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int GetcostCenteCount() {
        // Row count of the cost-center table.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_costCenter ", null);
        return cur.getCount();
    }

    public int GetprofitCenteCount() {
        // Row count of the profit-center table.
        Cursor cur = db.rawQuery("Select * from tbl_welrolix_profitCenter ", null);
        return cur.getCount();
    }

    public void InsertProfitCenter(JSONObject jsonObject) {
        // Appends profit centers without clearing first, so repeated calls duplicate rows.
        JSONObject obj;
        ContentValues cv = new ContentValues();
        try {

            JSONArray array = jsonObject.getJSONArray("costcenters");
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                cv.put("code", obj.getString("code"));
                cv.put("description", obj.getString("description"));
                db.insert("tbl_welrolix_profitCenter", null, cv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<PaybillsModel> ShowprofitCenter() {
        // Profit and cost centers both map to PaybillsModel as code and description.
        ArrayList<PaybillsModel> paybillsModels = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_profitCenter  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                paybillsModels.add(new PaybillsModel(
                        cur.getString(cur.getColumnIndex("code")),
                        cur.getString(cur.getColumnIndex("description"))));
            }
        }
        return paybillsModels;
    }

    public ArrayList<PaybillsModel> ShowcostCenter() {
        ArrayList<PaybillsModel> paybillsModels = new ArrayList<>();
        Cursor cur = db.rawQuery("select * from tbl_welrolix_costCenter  ", null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                paybillsModels.add(new PaybillsModel(
                        cur.getString(cur.getColumnIndex("code")),
                        cur.getString(cur.getColumnIndex("description"))));
            }
        }
        return paybillsModels;
    }

    //Show Expencses Categories
    public ArrayList<GLAccountModel> ShowExpencesCategory(String name) {
        // An empty name lists profit-and-loss accounts (profitandLoss '1') whose type is Cost of
        // Sales or Expense, leaving out two named groups. A non-empty name is bound as a parameter
        // and narrows the list to that groupName. The spellings groupname and groupName refer to
        // the same column because SQLite ignores case in column names.
        ArrayList<GLAccountModel> arlist = new ArrayList<>();
        if (name.equals("")) {
            arlist.clear();
            Cursor cur = db.rawQuery("Select * from tbl_welrolix_GlaccountGroup where ((profitandLoss='1')" +
                    " and (accType='Cost of Sales' or accType='Expense')) and groupname !='Income Tax' and groupname !='Depreciation and amortisation'", null);
            if (cur.getCount() > 0)
                while (cur.moveToNext()) {
                    arlist.add(new GLAccountModel(cur.getString(cur.getColumnIndex("accCode")),
                            cur.getString(cur.getColumnIndex("accName")),
                            cur.getString(cur.getColumnIndex("groupName")),
                            cur.getString(cur.getColumnIndex("profitandLoss")),
                            cur.getString(cur.getColumnIndex("accType")),
                            cur.getString(cur.getColumnIndex("section")),
                            cur.getString(cur.getColumnIndex("parentGroup"))));

                    Log.d("ShowExp", cur.getString(cur.getColumnIndex("accCode"))+"  "+cur.getString(cur.getColumnIndex("groupName")));
                }
        } else {
            arlist.clear();

            Cursor cur = db.rawQuery("Select * from tbl_welrolix_GlaccountGroup where ( groupName = ?) " +
                    "and ((profitandLoss='1') and (accType='Cost of Sales' or accType='Expense')) and (groupname !='Income Tax Provision' " +
                    "or groupname !='Depreciation and amortisation')", new String[]{name});
            if (cur.getCount() > 0)
                while (cur.moveToNext()) {
                    arlist.add(new GLAccountModel(cur.getString(cur.getColumnIndex("accCode")),
                            cur.getString(cur.getColumnIndex("accName")),
                            cur.getString(cur.getColumnIndex("groupName")),
                            cur.getString(cur.getColumnIndex("profitandLoss")),
                            cur.getString(cur.getColumnIndex("accType")),
                            cur.getString(cur.getColumnIndex("section")),
                            cur.getString(cur.getColumnIndex("parentGroup"))));

                    Log.d("ShowExp", cur.getString(cur.getColumnIndex("accCode")) + " Account Name: " + cur.getString(cur.getColumnIndex("accName"))
                            + " GroupName: " + cur.getString(cur.getColumnIndex("groupName"))+"Profit and Loss: "+ cur.getString(cur.getColumnIndex("profitandLoss")));
                }
        }

        return arlist;
    }

}
