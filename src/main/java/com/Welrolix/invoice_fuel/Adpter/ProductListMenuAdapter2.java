/*
 * Backs a list view with a caller-supplied list of MainActivityModel rows, showing each product's
 * name, unit actual price, quantity and line total. Every row bind also sums the whole list and
 * writes the grand total into the activity's bt_Total and et_cost views. A row's action button
 * opens a dialog that removes that row or every row. Tapping the row, or calling dialogV, opens a
 * dialog that edits the item's price, quantity and note. Every edit changes the list or its items
 * in place and then calls notifyDataSetChanged, which rebinds the rows and so refreshes the
 * totals.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ProductListMenuAdapter2 extends BaseAdapter {
    private final Activity activity;
    private final String api;
    /**
     * The caller's list object itself is kept, so removals, clears and item setter calls made here
     * are seen by anyone else holding that list.
     */
    private final ArrayList<MainActivityModel> productList;
    /**
     * Grand total of actual price times quantity over the whole list, recalculated from zero on
     * every getView call.
     */
    double totalAmt;
    /**
     * Two-decimal formatter, assigned at the start of each getView, so it is set before any row or
     * dialog listener can use it.
     */
    private NumberFormat formatter;
    /**
     * Holder of the row bound most recently; the listeners below reach their views through locals
     * or fields, not through this.
     */
    private ViewHolder holder;
    /**
     * Delete dialog opened most recently; its two buttons dismiss it through this field.
     */
    private Dialog dialog_del;

    /**
     * These widget fields point at the views of whichever delete or edit dialog was opened last,
     * and that dialog's listeners read them.
     */
    private EditText enter_username;
    private EditText pin_enter;
    private TextView error_msg;
    private EditText ETitemNote;
    private Dialog dialog_price_chage;
    private EditText pin_price, price_et;
    private TextView total_change;
    /**
     * Spinner adapter over Discount_type, rebuilt each time a new row view is inflated.
     */
    private ArrayAdapter<String> Discount_adpter;
    private final String[] Discount_type = {
            "Percentage",
            "Amount"};




    /**
     * Keeps the activity for inflating views, opening dialogs and finding the total views.
     */
    public ProductListMenuAdapter2(Activity activity, String api, ArrayList<MainActivityModel> productList) {
        this.activity = activity;
        this.api = api;
        this.productList = productList;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int i) {
        return productList.get(i);
    }

    /**
     * The position is the id, so ids follow positions after a removal.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();

        final MainActivityModel current = productList.get(i);

         // "#0.00" always gives two decimals and no grouping: 5 formats as "5.00", 1234.5 as
         // "1234.50".
         formatter = new DecimalFormat("#0.00");




        // A new row is inflated only when there is no recycled view to reuse, so the delete
        // listener below is attached once per inflated view, not once per bind.
        if (view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.listview_row, null);

            holder.linearLayout = view.findViewById(R.id.relativeLayout_product);
            holder.mproduct_tot_price = view.findViewById(R.id.lst_product_total_price);
            holder.mProductName = view.findViewById(R.id.lst_product_name);
            holder.mProductPrice = view.findViewById(R.id.lst_product_price);
            holder.mPrdocutQuantity = view.findViewById(R.id.lst_product_quantity);
            holder.main_layout_cart = view.findViewById(R.id.layout_main_cart);
            holder.mProductAction = view.findViewById(R.id.lst_product_action);
            holder.dicount_layout = view.findViewById(R.id.layout_discount);
            holder.discount_text = view.findViewById(R.id.tv_discount);
            holder.price_after_dis = view.findViewById(R.id.tv_after_discount);
             // Spinner adapter with the two discount choices, Percentage and Amount.
             Discount_adpter = new ArrayAdapter<>(activity, R.layout.spinner_item, Discount_type);

            holder.dis_total = view.findViewById(R.id.tv_dis_total);



            // A reused view keeps this listener across binds, so the row it acts on comes from the
            // view's tag, which is refreshed on each bind, rather than from the captured position.
            holder.mProductAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_del = new Dialog(activity);
                    // Reads the row's position when the button is clicked. The delete handler
                    // below keeps it as a final so it removes that row.
                    final int position = (int) v.getTag();
                    dialog_del.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // A transparent window background lets the delete_popup layout draw its own
                    // frame.
                    dialog_del.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog_del.setContentView(R.layout.delete_popup);
                    TextView title_text = dialog_del.findViewById(R.id.dgtitle);
                    title_text.setText("Delete Items");

                    enter_username = dialog_del.findViewById(R.id.et_usrname);
                    pin_enter = dialog_del.findViewById(R.id.et_pin);
                    Button delete_order = dialog_del.findViewById(R.id.dialog_delete);
                    final Button delete_all_order = dialog_del.findViewById(R.id.dialog_deleteall);
                    error_msg = dialog_del.findViewById(R.id.tv_error);
                    delete_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Empties the name and PIN fields, then removes the row at the saved
                            // position.
                            enter_username.setText("");
                            pin_enter.setText("");
                            productList.remove(position);
                            // Total after removal is unit product price times quantity over the
                            // remaining rows; e.g. rows 2.50×2 and 1.00×3 give "8.00".
                            double totalAmt = 0;
                            for (MainActivityModel model : productList) {
                                totalAmt += (model.getProdcutPrice() * model.getProdutQuantity());
                            }

                            ((TextView) activity.findViewById(R.id.bt_Total)).setText(formatter.format(totalAmt));
                            ((EditText) activity.findViewById(R.id.et_cost)).setText(formatter.format(totalAmt));
                            // Rebinding runs getView for each visible row, and each call writes
                            // its own actual-price total to the same two views.
                            notifyDataSetChanged();
                            dialog_del.dismiss();
                        }
                    });
                    delete_all_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the whole list leaves no rows to bind, so both total views
                            // are set to "0.00" here directly.
                            productList.clear();
                            notifyDataSetChanged();

                            ((TextView) activity.findViewById(R.id.bt_Total)).setText(formatter.format(0.0));
                            ((EditText) activity.findViewById(R.id.et_cost)).setText(formatter.format(0.0));

                            dialog_del.dismiss();
                        }
                    });
                    dialog_del.show();


                }
            });
            // Stores the holder on the view so a recycled view skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MainActivityModel item = productList.get(i);

        // Set on every bind, so a reused view's click always edits the item now at this position.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_price_chage = new Dialog(activity);
                dialog_price_chage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_price_chage.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog_price_chage.setContentView(R.layout.price_n_qty_change_dialog);
                TextView title_text = dialog_price_chage.findViewById(R.id.dgtitle);
                title_text.setText("Manual Price and Qty Change");

                final TextView product_name_tv = dialog_price_chage.findViewById(R.id.tv_product_name);
                final EditText qty_et = dialog_price_chage.findViewById(R.id.et_qty_change);
                // The quantity is shown with two decimals, e.g. 2 as "2.00", which
                // Double.parseDouble still reads back.
                qty_et.setText(formatter.format(item.getProdutQuantity()));
                TextView actual_price_tv = dialog_price_chage.findViewById(R.id.tv_actual_price);
                total_change = dialog_price_chage.findViewById(R.id.tv_total_change_price);
                price_et = dialog_price_chage.findViewById(R.id.et_price_change);
                price_et.setText(formatter.format(item.getActualPrice()));
                 ETitemNote = dialog_price_chage.findViewById(R.id.et_itemNote);
                product_name_tv.setText(item.getProductName());

                pin_price = dialog_price_chage.findViewById(R.id.et_pin_price);
                error_msg = dialog_price_chage.findViewById(R.id.tv_error_price);
                actual_price_tv.setText(formatter.format(item.getActualPrice()));
                // The running total starts at the unit product price; after that the watchers set
                // it to price field times quantity field.
                total_change.setText(formatter.format(item.getProdcutPrice()));


                // Puts the cursor at the end so typed digits append.
                price_et.setSelection(price_et.getText().length());
                price_et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Text that is plain digits or comma-grouped thousands, with an optional
                        // exactly-two-digit fraction, is left alone. That includes "12", "1,234"
                        // and "12.50". Setting the reformatted text below fires this watcher
                        // again, and the new text always passes this test, which stops the
                        // recursion.
                        if (s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?")) {
                            return;
                        } else {

                            // Keeps only the digits and places the point two digits from the
                            // right, so typing shifts digits left: "12.345" becomes "12345", which
                            // becomes "123.45".
                            String userInput = s.toString().replaceAll("[^\\d]", "");
                            StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                            // Drops extra leading zeros but keeps at least three digits; e.g.
                            // "0.005" gives "0005", then "005", then "0.05".
                            while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                                cashAmountBuilder.deleteCharAt(0);
                            }
                            // Left-pads short input to three digits, so "" becomes "0.00" and
                            // "1.2" (digits "12") becomes "0.12".
                            while (cashAmountBuilder.length() < 3) {
                                cashAmountBuilder.insert(0, '0');
                            }

                            cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '.');

                            price_et.setText(cashAmountBuilder.toString());
                            // keep the cursor always to the right
                            Selection.setSelection(price_et.getText(), cashAmountBuilder.toString().length());
                            // Recomputes price times quantity, so the quantity field has to hold a
                            // parseable number at this point.
                            total_change.setText(formatter.format(Double.parseDouble(price_et.getText().toString()) * Double.parseDouble(qty_et.getText().toString())));

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Selects all of the quantity text at first so typing replaces it.
                qty_et.setSelection(0, qty_et.getText().length());
                qty_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                       if(hasFocus && qty_et.getText().length()>0)

                       {

                           // On focus, selects from the start up to but not including the last
                           // character; e.g. "2.00" selects "2.0".
                           qty_et.setSelection(0, qty_et.getText().length()-1);

                       }
                    }
                });
                qty_et.addTextChangedListener(new TextWatcher() {
                    // Last quantity parsed by this watcher, 0 while the field is empty.
                    double qty = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty field counts as quantity 0, so the total shows "0.00" until a
                        // number is entered.
                        if (!qty_et.getText().toString().equals("")) {
                            qty = Double.parseDouble(s.toString());
                        } else {
                            qty = 0;
                        }
                        total_change.setText(formatter.format(Double.parseDouble(price_et.getText().toString()) * qty));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                Button bt_process = dialog_price_chage.findViewById(R.id.bt_process);
                bt_process.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a price above zero is saved. Otherwise the PIN field is cleared,
                        // the error text is shown and the dialog stays open.
                        if (Double.parseDouble(price_et.getText().toString()) > 0) {
                            double tot = 0;
                            for (MainActivityModel model : productList) {
                                // Rows match on both product name and code, and for each match the
                                // values are written into this dialog's item.
                                if (model.getProductName().equals(item.getProductName()) && model.getProductCode().equals(item.getProductCode())) {

                                    // An empty or non-positive quantity is stored as 1; e.g. "0"
                                    // or "-2" becomes "1" before it is parsed.
                                    if(qty_et.getText().toString().equals("")) {
                                            qty_et.setText("1");
                                    }
                                    else
                                    {
                                        if(Double.parseDouble(qty_et.getText().toString())<=0) {
                                            qty_et.setText("1");
                                        }
                                    }
                                    item.setActualPrice(Double.parseDouble(price_et.getText().toString()));
                                    item.setProdutQuantity(Double.parseDouble(qty_et.getText().toString()));
                                    item.setItemNote(ETitemNote.getText().toString());

                                    // Resetting the field to "1" after the values are copied fires
                                    // the quantity watcher, which refreshes total_change.
                                    qty_et.setText("1");
                                    tot += model.getProdcutPrice() * model.getProdutQuantity();
                                    // Rebinding redraws the changed row and recomputes the
                                    // activity totals in getView.
                                    notifyDataSetChanged();
                                }
                            }


                            dialog_price_chage.dismiss();
                        } else {

                            pin_price.setText("");
                            error_msg.setVisibility(View.VISIBLE);
                            error_msg.setText("Amount Less Than  Actual Price is not Allowed !");
                        }
                        // The note is saved in both branches, so it is kept even when the price is
                        // rejected.
                        item.setItemNote(ETitemNote.getText().toString());

                    }
                });


                Button bt_cancel = dialog_price_chage.findViewById(R.id.bt_price_cancel);
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_price_chage.dismiss();
                    }
                });


                dialog_price_chage.show();
            }
        });



        // Refreshed on every bind because the delete listener from first inflation reads its
        // position from this tag.
        holder.mProductAction.setTag(i);
        // Clears strike-through and hides the discount block on every bind, so a reused row always
        // starts plain.
        holder.mproduct_tot_price.setPaintFlags(holder.mproduct_tot_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.mProductPrice.setPaintFlags(holder.mProductPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.dicount_layout.setVisibility(View.GONE);

        // Line total is actual price times quantity; e.g. 3.50 × 2 shows "7.00".
        holder.mproduct_tot_price.setText(formatter.format(current.getActualPrice() * current.getProdutQuantity()));
        holder.mProductPrice.setText(formatter.format(current.getActualPrice()));
        holder.mPrdocutQuantity.setText("" + current.getProdutQuantity());
        // Names over 25 characters show their first 25 plus "..."; a 30-character name shows as 28
        // characters.
        if (current.getProductName().length() > 25) {
            holder.mProductName.setText(current.getProductName().substring(0, Math.min(current.getProductName().length(), 25)) + "...");
        } else {
            holder.mProductName.setText(current.getProductName());
        }
        // The whole list is summed on every row bind, so binding n rows makes n full passes over
        // it.
        totalAmt = 0;
        for (MainActivityModel model : productList) {

            totalAmt += (model.getActualPrice() * model.getProdutQuantity());
        }

        ((EditText) activity.findViewById(R.id.et_cost)).setText(formatter.format(totalAmt));


        ((TextView) activity.findViewById(R.id.bt_Total)).setText(formatter.format(totalAmt));
        return view;
    }


    /**
     * Opens the same price, quantity and note dialog for a given item, but keeps its widgets and
     * formatter in locals, not the shared fields. The quantity cursor starts at the end instead of
     * selecting the text. On save the quantity is stored as entered, without raising empty or
     * non-positive values to 1.
     */
    public void dialogV(final MainActivityModel item) {
        NumberFormat formatter = new DecimalFormat("#0.00");

        Dialog dialog_price_chage = new Dialog(activity);

        dialog_price_chage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_price_chage.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_price_chage.setContentView(R.layout.price_n_qty_change_dialog);
        TextView title_text = dialog_price_chage.findViewById(R.id.dgtitle);
        title_text.setText("Manual Price and Qty Change");

        final TextView product_name_tv = dialog_price_chage.findViewById(R.id.tv_product_name);
        final EditText qty_et = dialog_price_chage.findViewById(R.id.et_qty_change);
        qty_et.setText(formatter.format(item.getProdutQuantity()));
        TextView actual_price_tv = dialog_price_chage.findViewById(R.id.tv_actual_price);
        final TextView total_change = dialog_price_chage.findViewById(R.id.tv_total_change_price);
        final EditText price_et = dialog_price_chage.findViewById(R.id.et_price_change);
        price_et.setText(formatter.format(item.getActualPrice()));
        final EditText ETitemNote = dialog_price_chage.findViewById(R.id.et_itemNote);
        product_name_tv.setText(item.getProductName());
        final EditText pin_price = dialog_price_chage.findViewById(R.id.et_pin_price);
        final TextView error_msg = dialog_price_chage.findViewById(R.id.tv_error_price);
        actual_price_tv.setText(formatter.format(item.getActualPrice()));
        total_change.setText(formatter.format(item.getProdcutPrice()));

        price_et.setSelection(price_et.getText().length());
        price_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same cash-style reformatting as the row dialog: matching text returns at once,
                // so setting the reformatted text stops after one extra pass.
                if (s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?")) {
                    return;
                } else {

                    String userInput = s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }

                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2, '.');

                    price_et.setText(cashAmountBuilder.toString());
                    // keep the cursor always to the right
                    Selection.setSelection(price_et.getText(), cashAmountBuilder.toString().length());
                    total_change.setText(formatter.format(Double.parseDouble(price_et.getText().toString()) * Double.parseDouble(qty_et.getText().toString())));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Cursor goes to the end of the quantity text and nothing is selected.
        qty_et.setSelection(qty_et.getText().length());
        qty_et.addTextChangedListener(new TextWatcher() {
            double qty = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!qty_et.getText().toString().equals("")) {
                    qty = Double.parseDouble(s.toString());
                } else {
                    qty = 0;
                    // Writes "0" back, so the field is never left empty; that fires this watcher
                    // again, which parses "0".
                    qty_et.setText("0");
                }
                total_change.setText(formatter.format(Double.parseDouble(price_et.getText().toString()) * qty));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Button bt_process = dialog_price_chage.findViewById(R.id.bt_process);
        bt_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A price above zero is saved for each row matching on name and code; otherwise
                // the error is shown and the dialog stays open.
                if (Double.parseDouble(price_et.getText().toString()) > 0) {
                    double tot = 0;
                    for (MainActivityModel model : productList) {
                        if (model.getProductName().equals(item.getProductName()) && model.getProductCode().equals(item.getProductCode())) {
                            item.setActualPrice(Double.parseDouble(price_et.getText().toString()));
                            // The quantity is parsed as typed, so "0" is stored as 0 here.
                            item.setProdutQuantity(Double.parseDouble(qty_et.getText().toString()));
                            item.setItemNote(ETitemNote.getText().toString());

                            qty_et.setText("1");
                            tot += model.getProdcutPrice() * model.getProdutQuantity();
                            notifyDataSetChanged();
                        }
                    }


                    dialog_price_chage.dismiss();
                } else {

                    pin_price.setText("");
                    error_msg.setVisibility(View.VISIBLE);
                    error_msg.setText("Amount Less Than  Actual Price is not Allowed !");
                }
                // The note is saved whether or not the price was accepted.
                item.setItemNote(ETitemNote.getText().toString());

            }
        });


        Button bt_cancel = dialog_price_chage.findViewById(R.id.bt_price_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_price_chage.dismiss();
            }
        });


        dialog_price_chage.show();


    }

    /**
     * Per-row cache of the views found at inflation, stored on the row view with setTag and read
     * back when the view is reused.
     */
    private class ViewHolder {

        LinearLayout linearLayout;
        TextView mProductName, mProductPrice, mproduct_tot_price;
        TextView mPrdocutQuantity;
        Button mProductAction;
        LinearLayout main_layout_cart;
        LinearLayout dicount_layout;
        TextView discount_text, price_after_dis, dis_total;


    }
}
