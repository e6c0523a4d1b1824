/*
 * The cart lives in productList, newest line first, beside productList_original, which keeps each
 * line's original price data. populateList adds or merges lines, and every change ends in
 * animate_addtocart, which refreshes the total and count. The cart is written to a JSON file on
 * every pause and read back in onCreate, where a saved file wins over the lines of an order passed
 * in. Checkout completes unpaid at once, takes cash through a tendered-amount dialog, or takes
 * card through Payment_Activity and onActivityResult. Every path ends in completeSale, which
 * writes the invoice, receipt and day summary and closes the screen.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.Welrolix.invoice_fuel.Adpter.Customer_list_adpter;
import com.Welrolix.invoice_fuel.Adpter.PagerAdapter;
import com.Welrolix.invoice_fuel.Adpter.ProductListMenuAdapter;
import com.Welrolix.invoice_fuel.Model.CategoryModel;
import com.Welrolix.invoice_fuel.Model.CustomerModel;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.Original_price_model;
import com.Welrolix.invoice_fuel.Model.orderModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.POS_Alarm;
import com.Welrolix.invoice_fuel.Utility.POS_Service;
import com.Welrolix.invoice_fuel.Utility.ScanActivity;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;
import com.Welrolix.invoice_fuel.Utility.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sales screen: category tabs of product buttons, the cart, the customer and the checkout. POS_Alarm
 * also creates it by reflection only to call the two connection callbacks, so its field
 * initialisers must not need a Context.
 */
public class Sales_Activity extends FragmentActivity implements POS_Alarm.ConnectionServiceCallback {
    /**
     * Category codes in tab order; pager page i belongs to the i-th code. The list is replaced in
     * every onCreate because statics outlive the activity.
     */
    public static List<String> categori_list_code = new ArrayList<>();
    /**
     * These static views are replaced in each onCreate, so other classes reach the newest screen's
     * views.
     */
    public static ViewPager viewPager;
    public static EditText edSearchQuery;
    public static TextView select_customer;
    /**
     * -1 means no customer has been picked; otherwise it holds the index setCustomer was given.
     */
    public static int pos_cust = -1;
    /**
     * An empty name means no customer, and checkout rejects that. customer_id stays empty when an
     * order's customer is not found in the customer table.
     */
    public static String selected_cust_name = "", selected_cust_email = "", customer_id = "";

    /**
     * Request code that marks the card payment result in onActivityResult.
     */
    private static final int PAYMENT_REQUEST = 2001;
    private final ArrayList<MainActivityModel> productList = new ArrayList<>();
    /**
     * An entry is added only when a new cart line is created. Merging more quantity into an
     * existing line leaves its entry unchanged.
     */
    private final ArrayList<Original_price_model> productList_original = new ArrayList<>();
    /**
     * Two decimals with no grouping, so 1234.5 prints "1234.50". Used for every money figure
     * shown, sent or stored as text.
     */
    private final NumberFormat formatter = new DecimalFormat("#0.00");
    private ProductListMenuAdapter adapter;
    private Button btn_checkout;
    private TextView tv_cart_count;
    /**
     * invoice_ref is set in checkout() and read by the card payment request and by completeSale.
     */
    private String api, userName, userEmail, companyEmail, action, file_name, invoice_ref;
    /**
     * Non-null when an existing order is being invoiced. It then names the cart file and is
     * returned as "deliveryid".
     */
    private orderModel order;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getString("action");
            api = bundle.getString("api");
            userName = bundle.getString("username");
            userEmail = bundle.getString("useremail");
            companyEmail = bundle.getString("companyemail");
            order = (orderModel) bundle.getSerializable("orderModel");
        }
        viewPager = findViewById(R.id.sales_viewpager);
        edSearchQuery = findViewById(R.id.sales_ed_search);
        select_customer = findViewById(R.id.sales_select_customer);
        btn_checkout = findViewById(R.id.main_activity_btn_checkout);
        tv_cart_count = findViewById(R.id.sales_tv_cart_count);
        ((TextView) findViewById(R.id.sales_tv_title)).setText("INVOICE_AND_PAY".equals(action) ? "Invoice & Pay" : "Invoice Only");
        // Statics keep the previous screen's customer, so they are reset before anything sets
        // them.
        pos_cust = -1;
        selected_cust_name = "";
        selected_cust_email = "";
        customer_id = "";

        // One tab per category in table order, so "Popular" (code "all") comes first
        DBHelper db = new DBHelper(this);
        categori_list_code = new ArrayList<>();
        LinearLayout tabs = findViewById(R.id.sales_tabs);
        ArrayList<CategoryModel> categories = db.show_Category_db();
        for (int i = 0; i < categories.size(); i++) {
            CategoryModel category = categories.get(i);
            categori_list_code.add(category.getCategoryCode());
            Button tab = new Button(this);
            tab.setText(category.getCategoryName());
            // The stored colour may or may not start with "#": both "FF0000" and "#FF0000" become
            // "#FF0000". An empty value keeps the default look.
            if (!category.getCategory_color().equals("")) {
                tab.setBackgroundColor(Color.parseColor("#" + category.getCategory_color().replace("#", "")));
            }
            if (!category.getcat_color_text().equals("")) {
                tab.setTextColor(Color.parseColor("#" + category.getcat_color_text().replace("#", "")));
            }
            // Final copy for the listener, so tab i opens page i.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab);
        }
        // The page count equals the number of tabs, so page indexes line up with
        // categori_list_code.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), categori_list_code.size()));

        // The cart is kept in <files>/<file_name> while the screen is left, and restored here
        file_name = (order != null ? order.getFilename() : "sales") + ".order";
        adapter = new ProductListMenuAdapter(this, api, productList, productList_original, file_name, userName);
        ((ListView) findViewById(R.id.main_activity_lst_menu)).setAdapter(adapter);
        // An order whose file name is "A12" keeps its cart in "A12.order", while new sales share
        // "sales.order". A saved cart wins over the order's lines, so edits made before leaving
        // the screen are kept.
        if (new File(getFilesDir(), file_name).exists()) {
            loadCart();
        } else if (order != null) {
            // These lines go straight into both lists, not through populateList, so duplicate
            // products in the order stay separate lines.
            for (MainActivityModel line : db.get_product(order.getOrderln())) {
                productList.add(line);
                productList_original.add(new Original_price_model(line.getProductName(), line.getProdutQuantity(), line.getProductCode(), line.getActualPrice(), line.getProductTaxAmt()));
            }
        }
        if (order != null) {
            // The order's customer, from the customer table when the name is found there
            selected_cust_name = order.getCustomerName();
            select_customer.setText(order.getCustomerName());
            ArrayList<CustomerModel> customers = db.show_Customr_db("");
            for (int i = 0; i < customers.size(); i++) {
                if (customers.get(i).getCustomerName().equals(order.getCustomerName())) {
                    // The first customer whose name matches exactly supplies the code and email.
                    // With no match, only the name is set and customer_id stays empty.
                    setCustomer(customers.get(i), i);
                    break;
                }
            }
        }
        // The helper is closed only after every read above.
        db.closeDb();
        adapter.notifyDataSetChanged();
        // Shows the total and count of whatever cart was restored.
        animate_addtocart(productList);

        edSearchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ScanActivity writes the code with a trailing "\n" while this screen is in the
                // background; onResume strips it, and that change runs the search.
                if (!s.toString().contains("\n")) {
                    // Replacing the adapter makes every page rebuild with the new search text, and
                    // the current page is put back afterwards.
                    int current = viewPager.getCurrentItem();
                    viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), categori_list_code.size()));
                    viewPager.setCurrentItem(current);
                }
            }
        });

        select_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomerDialog();
            }
        });
        findViewById(R.id.sales_bt_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan(false);
            }
        });
        findViewById(R.id.sales_bt_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCart();
            }
        });
        findViewById(R.id.sales_bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        // POS_Alarm checks the server every minute while this screen is open and reports back
        // through hasInternetConnection / hasNoInternetConnection
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 and flags 0. onDestroy cancels the alarm with this same PendingIntent.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, POS_Alarm.class), 0);
        // RTC does not wake a sleeping device. The first check runs at once, then one every 60000
        // ms.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60 * 1000L, alarmIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String query = edSearchQuery.getText().toString();
        if (query.contains("\n")) {
            edSearchQuery.setText(query.replace("\n", "").trim());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one after finish(), so an emptied cart deletes its
        // file instead of leaving a stale one.
        saveCart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with the same PendingIntent stops the minute-by-minute checks once the screen
        // is gone.
        alarmManager.cancel(alarmIntent);
    }

    @Override
    public void onBackPressed() {
        // "Invoice & pay" closed the home screen behind this one, so it is opened again
        if ("INVOICE_AND_PAY".equals(action) && order == null) {
            Intent home = new Intent(this, home_activity.class);
            home.putExtra("api", api);
            home.putExtra("username", userName);
            home.putExtra("useremail", userEmail);
            home.putExtra("companyemail", companyEmail);
            startActivity(home);
        }
        finish();
    }

    @Override
    public void hasInternetConnection() {
        // Only the static flag changes, the one Diagnostics also checks, so this needs nothing
        // that onCreate sets up.
        Constant.network_status = true;
    }

    @Override
    public void hasNoInternetConnection() {
        Constant.network_status = false;
    }

    /**
     * Adds a cart line, or adds the quantity and serials to the line of the same product and moves
     * it to the top. A quantity of zero or less counts as 1.
     */
    public void populateList(String pName, String pDescription, double quantity, double price, String productCode, double actualPrice, double tax, double quantity_breakup, double product_discount, double actual_discount, double manual_discount, Integer controlled, Integer serialised, Integer serialnumberscount, String salescategoryname, ArrayList<String> serial_pro_value, ArrayList<String> serial_pro_key) {
        // A quantity of 0 or -2 adds 1.
        if (quantity <= 0) {
            quantity = 1.0;
        }
        MainActivityModel pCart = null;
        for (MainActivityModel product : productList) {
            // Lines match on both name and code, so the same code under another name makes a new
            // line.
            if (product.getProductName().equals(pName) && product.getProductCode().equals(productCode)) {
                pCart = product;
                break;
            }
        }
        if (pCart != null) {
            pCart.setProdutQuantity(pCart.getProdutQuantity() + quantity);
            // Serial keys and values are appended in step, so each pair stays at the same index.
            pCart.getSerial_pro_key().addAll(serial_pro_key);
            pCart.getSerial_pro_value().addAll(serial_pro_value);
            // Removing the line and adding it back at index 0 moves a merged line to the top.
            productList.remove(pCart);
        } else {
            // The serial lists are copied, so later changes to the caller's lists do not reach the
            // cart line.
            pCart = new MainActivityModel(pName, pDescription, price, quantity, productCode, actualPrice, tax, quantity_breakup, product_discount, actual_discount, manual_discount, serialnumberscount, controlled, serialised, salescategoryname, new ArrayList<>(serial_pro_key), new ArrayList<>(serial_pro_value));
            productList_original.add(new Original_price_model(pName, quantity, productCode, actualPrice, tax));
        }
        // The newest or last-changed line sits at index 0, and loadCart relies on that.
        productList.add(0, pCart);
        adapter.notifyDataSetChanged();
        animate_addtocart(productList);
    }

    public void animate_addtocart(ArrayList<MainActivityModel> list) {
        // Uses the recomputed total, not the list passed in; the list supplies only the item
        // count.
        btn_checkout.setText(formatter.format(cartTotal()));
        tv_cart_count.setText(list.size() + " Items");
        tv_cart_count.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }

    private double cartTotal() {
        double total = 0;
        for (MainActivityModel product : productList) {
            // Each line adds price times quantity, e.g. 2 × 3.50 + 1 × 1.25 = 8.25. The sum is
            // then rounded to two decimals through formatter.
            total += product.getProdcutPrice() * product.getProdutQuantity();
        }
        // the figure the cart adapter shows on the checkout button
        return Double.parseDouble(formatter.format(total));
    }

    private void clearCart() {
        productList.clear();
        productList_original.clear();
        // The adapter keeps manual discounts in static lists, which would otherwise carry over to
        // the next cart.
        ProductListMenuAdapter.manual_discount_list.clear();
        ProductListMenuAdapter.manual_dis_Pname.clear();
        ProductListMenuAdapter.manual_dis_Pcode.clear();
        // Deleting the saved file stops onCreate from restoring the cleared cart.
        new File(getFilesDir(), file_name).delete();
        adapter.notifyDataSetChanged();
        animate_addtocart(productList);
    }

    private void setCustomer(CustomerModel customer, int position) {
        pos_cust = position;
        selected_cust_name = customer.getCustomerName();
        selected_cust_email = customer.getCustomerEmail();
        // customer_id takes the customer code, which completeSale sends as "debtorno".
        customer_id = customer.getCustomerCode();
        select_customer.setText(customer.getCustomerName());
    }

    private void showCustomerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.sales_customer_dialog);
        DBHelper db = new DBHelper(this);
        // The list is read once per dialog, and a clicked position indexes the same list the
        // adapter shows.
        final ArrayList<CustomerModel> customers = db.show_Customr_db("");
        db.closeDb();
        ListView lv_customer = dialog.findViewById(R.id.sales_lst_customer);
        lv_customer.setAdapter(new Customer_list_adpter(this, customers));
        lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCustomer(customers.get(position), position);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sales_bt_scan_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the scanner opens with SCAN set to CUSTOMER.
                startScan(true);
            }
        });
        dialog.findViewById(R.id.sales_bt_customer_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * ScanActivity hands its result back through the statics: a customer (SCAN extra) or the
     * search text.
     */
    private void startScan(boolean customer) {
        // From Build.VERSION_CODES.M on, a tap without camera permission only asks for it. A later
        // tap starts the scan once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        Intent intent = new Intent(this, ScanActivity.class);
        if (customer) {
            intent.putExtra("SCAN", "CUSTOMER");
        }
        startActivity(intent);
    }

    private void checkout() {
        if (productList.isEmpty()) {
            showAlertDialog("Cart Empty..!");
            return;
        }
        // An empty name means no customer was chosen; an order's customer counts even without a
        // customer code.
        if (selected_cust_name.equals("")) {
            showAlertDialog("Please Select Customer..!");
            return;
        }
        DBHelper db = new DBHelper(this);
        // The terminal name from settings starts the reference, and an empty setting gives "T1".
        String terminal = db.show_setting("name ='Terminal'");
        db.closeDb();
        // The reference is the prefix plus 14 digits of local time down to the second, so it
        // changes at most once a second.
        invoice_ref = (terminal.equals("") ? "T1" : terminal) + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        if (!"INVOICE_AND_PAY".equals(action)) {
            // Any action other than invoice and pay completes at once as unpaid, with nothing
            // tendered.
            completeSale("UNPAID", 0, "", "");
            return;
        }

        // Computed once when the dialog opens and shared by both payment buttons.
        final double total = cartTotal();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.sales_checkout_dialog);
        ((TextView) dialog.findViewById(R.id.sales_tv_checkout_total)).setText(formatter.format(total));
        final EditText et_tendered = dialog.findViewById(R.id.sales_et_cash_tendered);
        et_tendered.setText(formatter.format(total));
        final TextView tv_error = dialog.findViewById(R.id.sales_tv_checkout_error);
        dialog.findViewById(R.id.sales_bt_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_tendered.getText().toString();
                // An empty field counts as 0, which is below any positive total.
                double tendered = text.equals("") ? 0 : Double.parseDouble(text);
                // A total of 8.25 with 10 tendered passes and shows change of 1.75. With 8.00
                // tendered, the error shows and the dialog stays open.
                if (tendered < total) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("Amount Tendered is less than Total !");
                    return;
                }
                dialog.dismiss();
                Toast.makeText(Sales_Activity.this, "Change : " + formatter.format(tendered - total), Toast.LENGTH_LONG).show();
                completeSale("CASH", tendered, "", "");
            }
        });
        dialog.findViewById(R.id.sales_bt_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Sales_Activity.this, Payment_Activity.class);
                intent.putExtra("action", "Sale_evm_print");
                intent.putExtra("EDC_Type", "CREDIT");
                intent.putExtra("Trans_type", "SALE");
                // PosLink amounts are in cents
                intent.putExtra("Amount", String.valueOf(Math.round(total * 100)));
                intent.putExtra("Number", invoice_ref);
                startActivityForResult(intent, PAYMENT_REQUEST);
            }
        });
        dialog.findViewById(R.id.sales_bt_checkout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQUEST) {
            // Payment_Activity puts Return_From only on an approved transaction
            if (data != null && "Payment".equals(data.getStringExtra("Return_From"))) {
                // Card sales pass 0 as tendered; the masked number and reference come from the
                // payment result.
                completeSale("CARD", 0, data.getStringExtra("Bogus_Account_Num"), data.getStringExtra("Ref_Num"));
            } else {
                // Any other result, including a missing intent, leaves the cart as it was.
                showAlertDialog("Card Payment not completed");
            }
        }
    }

    /**
     * Queues the sale as <Terminal><yyyyMMddHHmmss>.invoice for POS_Service, adds it to today's
     * summary, writes the .html receipt RecepitView shows, and opens it; a cash sale also opens
     * the cash drawer through MainActivity. type is UNPAID, CASH or CARD.
     */
    private void completeSale(String type, double tendered, String maskedCard, String cardRef) {
        // Recomputed here, so it matches the cart at the moment of saving.
        double total = cartTotal();
        String folder = Environment.getExternalStorageDirectory().toString() + File.separator + "SalesPro_DATA" + File.separator + "RECEIPT";
        StringBuilder text = new StringBuilder();
        StringBuilder html = new StringBuilder("<html><head><title>" + invoice_ref + "</title></head><body><table width='100%'>");
        try {
            JSONObject invoice = new JSONObject();
            // Unpaid invoices use the serial command; cash and card sales use the payment command.
            invoice.put("command", type.equals("UNPAID") ? "makeinvoicewithserial" : "makeinvoicewithpayment");
            invoice.put("api", api);
            invoice.put("username", userName);
            // an order's customer may be known only by name
            if (!customer_id.equals("")) {
                invoice.put("debtorno", customer_id);
            }
            invoice.put("custName", selected_cust_name);
            invoice.put("refno", invoice_ref);
            // Ties the invoice to the order it came from.
            if (order != null) {
                invoice.put("deliveryid", order.getFilename());
            }

            DBHelper db = new DBHelper(this);
            // Settings are printed at the top of the receipt in this order, and empty ones are
            // left out.
            for (String name : new String[]{"Company_name", "address1", "address2", "phone", "email", "Taxno"}) {
                String value = db.show_setting("name ='" + name + "'");
                if (!value.equals("")) {
                    receiptLine(text, html, value, "");
                }
            }
            db.closeDb();
            receiptLine(text, html, "Invoice: " + invoice_ref, "");
            receiptLine(text, html, new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss").format(new Date()), "");
            receiptLine(text, html, "Customer: " + selected_cust_name, "");

            JSONArray lines = new JSONArray();
            // Lines follow cart order, newest first, both in the JSON and on the receipt.
            for (MainActivityModel product : productList) {
                JSONObject line = new JSONObject();
                line.put("stockid", product.getProductCode());
                line.put("description", product.getProductName());
                line.put("price", product.getActualPrice());
                line.put("discount", product.getProductDiscount());
                line.put("tax", product.get_cal_Product_tax());
                line.put("Qty", product.getProdutQuantity());
                line.put("itemnote", product.getItemNote());
                // Serial values and keys go as two parallel arrays.
                line.put("serialnumbers", new JSONArray(product.getSerial_pro_value()));
                line.put("serialkeys", new JSONArray(product.getSerial_pro_key()));
                lines.put(line);
                receiptLine(text, html, product.getProductName(), "");
                // Two of a 3.50 item print "  2.00 x 3.50" with "7.00" on the right.
                receiptLine(text, html, "  " + formatter.format(product.getProdutQuantity()) + " x " + formatter.format(product.getProdcutPrice()), formatter.format(product.getProdcutPrice() * product.getProdutQuantity()));
                for (String serial : product.getSerial_pro_value()) {
                    receiptLine(text, html, "  S/N " + serial, "");
                }
            }
            invoice.put("orderlines", lines);
            // Totals and payment amounts go as two-decimal strings, while line prices and
            // quantities go as numbers.
            invoice.put("total", formatter.format(total));
            receiptLine(text, html, "TOTAL", formatter.format(total));

            JSONObject payment = new JSONObject();
            payment.put("type", type);
            // A card payment carries the terminal's reference; other types carry the invoice
            // reference.
            payment.put("refno", type.equals("CARD") ? cardRef : invoice_ref);
            payment.put("amount", formatter.format(total));
            if (type.equals("CASH")) {
                payment.put("cashTendered", formatter.format(tendered));
                receiptLine(text, html, "CASH", formatter.format(tendered));
                receiptLine(text, html, "CHANGE", formatter.format(tendered - total));
            } else if (type.equals("CARD")) {
                payment.put("maskedCardNum", maskedCard);
                receiptLine(text, html, "CARD " + maskedCard, formatter.format(total));
                receiptLine(text, html, "Ref: " + cardRef, "");
            } else {
                receiptLine(text, html, "UNPAID INVOICE", formatter.format(total));
            }
            invoice.put("payment", new JSONArray().put(payment));

            // mkdirs makes the receipt folder on first use and does nothing when it already
            // exists.
            new File(folder).mkdirs();
            // The invoice is written as one JSON object in a file named after the reference.
            FileOutputStream fos = new FileOutputStream(new File(folder, invoice_ref + ".invoice"));
            fos.write(invoice.toString().getBytes());
            fos.close();

            // RecepitView shows the last .html it finds, so older ones go first
            for (File file : getFilesDir().listFiles()) {
                // Only .html files directly in the private files folder are deleted.
                if (file.isFile() && file.getName().endsWith(".html")) {
                    file.delete();
                }
            }
            // Written after the old ones are removed, so it is the only .html left.
            fos = new FileOutputStream(new File(getFilesDir(), invoice_ref + ".html"));
            fos.write(html.append("</table></body></html>").toString().getBytes());
            fos.close();
        } catch (Exception e) {
            // Any failure stops here. No summary update, service start, cart clearing or receipt
            // follows, and the cart stays for another try.
            e.printStackTrace();
            showAlertDialog("Unable to save the Sale");
            return;
        }
        // The summary is updated only after both files are written, and its own failures are only
        // logged.
        updateSummary(folder, type, total);

        Intent service = new Intent(this, POS_Service.class);
        service.putExtra("foo", "bar");
        service.putExtra(POS_Service.TAG_INTERVAL, 3);
        startService(service);
        // clearCart also deletes the saved cart, so the pause after finish() finds nothing to
        // save.
        clearCart();
        if (order != null) {
            // Only a screen opened for an order returns a result, naming the delivery it
            // completed.
            setResult(RESULT_OK, new Intent().putExtra("deliveryid", order.getFilename()));
        }

        Intent receipt = new Intent(this, RecepitView.class);
        receipt.putExtra("recepit", text.toString());
        // The merchant copy is the same text under one heading line.
        receipt.putExtra("merchant", "MERCHANT COPY\n" + text);
        receipt.putExtra("api", api);
        receipt.putExtra("username", userName);
        receipt.putExtra("useremail", userEmail);
        receipt.putExtra("companyemail", companyEmail);
        receipt.putExtra("custemail", selected_cust_email);
        receipt.putExtra("custname", selected_cust_name);
        startActivity(receipt);
        // Only cash sales ask MainActivity to open the drawer.
        if (type.equals("CASH")) {
            Intent drawer = new Intent(this, MainActivity.class);
            drawer.putExtra("action_cash_drawer", "Open_drawer");
            startActivity(drawer);
        }
        finish();
    }

    private void receiptLine(StringBuilder text, StringBuilder html, String left, String right) {
        // Left text is padded to 22 characters and right text is right-aligned in 10, so "TOTAL"
        // and "8.25" make a 32-character line. Longer text is not cut and widens the line.
        text.append(String.format("%-22s%10s\n", left, right));
        // Both parts are HTML-escaped, so a name such as "A&B" shows as written.
        html.append(Util.paddingLine(TextUtils.htmlEncode(left), TextUtils.htmlEncode(right)));
    }

    /**
     * Summary.summary is one line {"summary":[day, ...]} with today's entry first; its readers stop
     * at the first entry of another day.
     */
    private void updateSummary(String folder, String type, double total) {
        // The two arrays run in parallel. Only indexes 0 (cash), 1 (card) and 3 (unpaid) are
        // updated here; the others are only set to 0 for a new day.
        String[] amounts = {"Cash_amount", "Card_amount", "Gift_amount", "Unpaid_amount", "cheque_amount"};
        String[] counts = {"cash_count", "card_count", "gift_count", "unpaid_count", "cheque_count"};
        try {
            File file = new File(folder, "Summary.summary");
            JSONArray days = new JSONArray();
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                // Only the first line is parsed, so the whole object must sit on that line or the
                // sale is not counted.
                days = new JSONObject(br.readLine()).getJSONArray("summary");
                br.close();
            }
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            JSONObject day;
            // Today's entry is reused only when it is first, the order the readers expect.
            if (days.length() > 0 && days.getJSONObject(0).optString("date").equals(today)) {
                day = days.getJSONObject(0);
            } else {
                day = new JSONObject();
                day.put("date", today);
                day.put("Counter", 0);
                for (int i = 0; i < amounts.length; i++) {
                    day.put(amounts[i], 0);
                    day.put(counts[i], 0);
                }
                // A new day goes in front, and earlier days follow unchanged.
                JSONArray newDays = new JSONArray().put(day);
                for (int i = 0; i < days.length(); i++) {
                    newDays.put(days.get(i));
                }
                days = newDays;
            }
            // CASH maps to 0, CARD to 1, and any other type to 3.
            int typeIndex = type.equals("CASH") ? 0 : type.equals("CARD") ? 1 : 3;
            day.put("Counter", day.getInt("Counter") + 1);
            // Rounded to cents so floating-point error does not build up in the stored sum; 10.1 +
            // 0.2 stores 10.3.
            day.put(amounts[typeIndex], Math.round((day.getDouble(amounts[typeIndex]) + total) * 100) / 100.0);
            day.put(counts[typeIndex], day.getInt(counts[typeIndex]) + 1);
            // The whole file is rewritten each time as a single line.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(new JSONObject().put("summary", days).toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveCart() {
        File file = new File(getFilesDir(), file_name);
        // An empty cart leaves no file, so onCreate falls back to the order's lines or an empty
        // cart.
        if (productList.isEmpty()) {
            file.delete();
            return;
        }
        try {
            JSONArray lines = new JSONArray();
            for (MainActivityModel product : productList) {
                JSONObject line = new JSONObject();
                line.put("name", product.getProductName());
                line.put("description", product.getpDescrpiton());
                // Quantity and price are stored as the line now holds them, merged quantities
                // included.
                line.put("qty", product.getProdutQuantity());
                line.put("price", product.getProdcutPrice());
                line.put("code", product.getProductCode());
                line.put("actualprice", product.getActualPrice());
                line.put("tax", product.getProductTaxAmt());
                line.put("breakup", product.getP_quantity_breakup());
                line.put("discount", product.getProductDiscount());
                line.put("actual_discount", product.getActual_discount());
                line.put("manual_discount", product.getManual_discount());
                line.put("controlled", product.getControlled());
                line.put("serialised", product.getSerialised());
                line.put("instock", product.getSerialnumberscount());
                line.put("salescategory", product.getSalescategoryName());
                line.put("keys", new JSONArray(product.getSerial_pro_key()));
                line.put("values", new JSONArray(product.getSerial_pro_value()));
                line.put("note", product.getItemNote());
                lines.put(line);
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Written as a single line because loadCart reads only the first line.
            fos.write(lines.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCart() {
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File(getFilesDir(), file_name)));
            JSONArray lines = new JSONArray(br.readLine());
            br.close();
            // populateList puts each line on top, so the saved order is rebuilt from the end
            for (int i = lines.length() - 1; i >= 0; i--) {
                JSONObject line = lines.getJSONObject(i);
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                // One value is read at each key index, so keys and values must have the same
                // length.
                for (int j = 0; j < line.getJSONArray("keys").length(); j++) {
                    keys.add(line.getJSONArray("keys").getString(j));
                    values.add(line.getJSONArray("values").getString(j));
                }
                // Going through populateList rebuilds each line and its original-price entry; note
                // that values are passed before keys, matching its parameter order.
                populateList(line.getString("name"), line.optString("description"), line.getDouble("qty"), line.getDouble("price"), line.getString("code"), line.getDouble("actualprice"), line.getDouble("tax"), line.getDouble("breakup"), line.getDouble("discount"), line.getDouble("actual_discount"), line.getDouble("manual_discount"), line.getInt("controlled"), line.getInt("serialised"), line.getInt("instock"), line.optString("salescategory"), values, keys);
                // The line just added sits at index 0, so its note is restored there.
                productList.get(0).setItemNote(line.optString("note"));
            }
        } catch (Exception e) {
            // A failure partway through keeps the lines already loaded.
            e.printStackTrace();
        }
    }

    private void showAlertDialog(String msg) {
        final Simple_alert smd = new Simple_alert(Sales_Activity.this, false, true);
        smd.btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smd.dismiss();
            }
        });
        smd.showDialog(msg);
    }
}
