/*
 * Backs the cart list of the sales screen. Each row shows a product's name, unit price, quantity
 * and line total, and taps on a row open dialogs to edit that line or delete lines. getView binds
 * a row from productList and checks it against the matching productList_original entry to show a
 * quantity-breakup discount with the original figures struck through. It also writes the sum of
 * price times quantity over the whole list onto the activity's checkout button. Row taps open a
 * price dialog that edits the model in place, while the delete button opens a PIN dialog whose
 * buttons start product_delete_asyn. Dialog widgets live in adapter fields that every new dialog
 * overwrites, so the task reads and updates whichever widgets were assigned last.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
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

import com.Welrolix.invoice_fuel.Activity.Sales_Activity;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.Original_price_model;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ProductListMenuAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<MainActivityModel> productList;
    private final ArrayList<Original_price_model> productList_original;
    /**
     * Reassigned on every getView call, so it only ever refers to the row currently being bound.
     */
    private ViewHolder holder;
    /**
     * Widgets of the delete and price dialogs. Each time a dialog opens it reassigns them.
     * error_msg is shared by both dialogs, so it points at the error label of whichever dialog was
     * built most recently.
     */
    private Dialog dialog_del, dialog_price_chage;
    private EditText enter_username, pin_enter, et_qty, price_et,ETitemNote, pin_price;
    private TextView error_msg, tax_change, total_change;
    /**
     * Recreated at the start of every getView with pattern "#0.00", so 3.5 shows as "3.50" and 0.5
     * as "0.50". The dialog listeners read this field rather than a local.
     */
    private NumberFormat formatter;
    private final String[] Discount_type = {"Percentage", "Amount"};
    private ArrayAdapter<String> Discount_adpter;
    private final String api, username,file_name;
    /**
     * Three parallel lists. Index i holds a manual discount value together with its product name
     * and code. Being static, they are shared by every adapter instance, so any removal must hit
     * the same index in all three lists.
     */
    public static final ArrayList<Double> manual_discount_list = new ArrayList<>();
    public static  final  ArrayList<String> manual_dis_Pname = new ArrayList<>();
    public static  final  ArrayList<String> manual_dis_Pcode = new ArrayList<>();

    /**
     * Keeps references to the caller's lists rather than copies, so removing or clearing rows here
     * also changes the list the activity holds. file_name names the saved order file that is
     * deleted when the whole cart is removed.
     */
    public ProductListMenuAdapter(final Activity activity, final String api, final ArrayList<MainActivityModel> productList, ArrayList<Original_price_model> productList_original, String file_name, String username) {
        this.activity = activity;
        this.api = api;
        this.productList = productList;
        this.file_name = file_name;
        this.productList_original  = productList_original;
        this.username = username;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int location) {
        return productList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever a line above is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final MainActivityModel item = productList.get(position);

        formatter = new DecimalFormat("#0.00");
        if (convertView == null) {
            // Code in this branch runs once per inflated view. For that reason the delete handler
            // below does not capture position; it reads the row index from the button's tag, which
            // is refreshed on every bind.
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.listview_row, null);

            holder.linearLayout = convertView.findViewById(R.id.relativeLayout_product);
            holder.mproduct_tot_price = convertView.findViewById(R.id.lst_product_total_price);
            holder.mProductName = convertView.findViewById(R.id.lst_product_name);
            holder.mProductPrice = convertView.findViewById(R.id.lst_product_price);
            holder.mPrdocutQuantity = convertView.findViewById(R.id.lst_product_quantity);
            holder.main_layout_cart = convertView.findViewById(R.id.layout_main_cart);
            holder.mProductAction = convertView.findViewById(R.id.lst_product_action);
            holder.dicount_layout = convertView.findViewById(R.id.layout_discount);
            holder.discount_text = convertView.findViewById(R.id.tv_discount);
            holder.price_after_dis = convertView.findViewById(R.id.tv_after_discount);
            Discount_adpter = new ArrayAdapter<>(activity, R.layout.spinner_item, Discount_type);
            holder.dis_total = convertView.findViewById(R.id.tv_dis_total);

            holder.mProductAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_del = new Dialog(activity);
                    // For a recycled view this is the position of the item bound to it most
                    // recently, not the one it was first inflated for.
                    final int clicked_position = (int) v.getTag();
                    dialog_del.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_del.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog_del.setContentView(R.layout.delete_popup);
                    TextView dgtitle = dialog_del.findViewById(R.id.dgtitle);
                    dgtitle.setText("Delete Items");
                    enter_username = dialog_del.findViewById(R.id.et_usrname);
                    pin_enter = dialog_del.findViewById(R.id.et_pin);
                    Button btDel = dialog_del.findViewById(R.id.dialog_delete);
                    Button btDelAll = dialog_del.findViewById(R.id.dialog_deleteall);
                    error_msg = dialog_del.findViewById(R.id.tv_error);
                    // The username is pre-filled but editable, and whatever is in the field when a
                    // button is pressed is what gets sent.
                    enter_username.setText(username);

                    btDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The server checks the user's PIN; the line goes once it answers success
                            new product_delete_asyn(pin_enter.getText().toString(), enter_username.getText().toString(), clicked_position, 0).execute();
                        }
                    });
                    btDelAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flag 1 makes the task empty the whole cart and delete the saved
                            // order file instead of removing one line.
                            new product_delete_asyn(pin_enter.getText().toString(), enter_username.getText().toString(), clicked_position, 1).execute();
                        }
                    });
                    dialog_del.show();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, unlike the delete handler, so the dialog always edits the item now
        // shown in this row.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_price_chage = new Dialog(activity);
                dialog_price_chage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_price_chage.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog_price_chage.setContentView(R.layout.price_chage_dialog);
                TextView dgtitle = dialog_price_chage.findViewById(R.id.dgtitle);
                dgtitle.setText("Manual Price Change");
                TextView tv_product_name = dialog_price_chage.findViewById(R.id.tv_product_name);
                et_qty = dialog_price_chage.findViewById(R.id.et_qty);
                et_qty.setText(formatter.format(item.getProdutQuantity()));
                et_qty.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String qty = charSequence.toString();
                        Log.i("info qty", qty);
                        // Reformat the digits typed so far as a two-decimal value
                        if (!qty.matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?"))
                        {
                            // String.matches needs the whole text to fit the pattern, so plain
                            // digits such as "5", or a value with exactly two decimals, are left
                            // alone. Otherwise every non-digit is dropped and the last two digits
                            // become the fraction. Typing after "1.00" gives "1.005", then "1005",
                            // then "10.05". Deleting a digit gives "1.0", then "010", then "0.10".
                            // Empty text pads to "0.00".
                            qty = qty.replaceAll("[^\\d]", "");
                            Log.i("info userInput", qty);
                            StringBuilder sbr = new StringBuilder(qty);

                            // Leading zeros are stripped only while more than three digits remain,
                            // so "0105" becomes "105" and then "1.05", while "005" keeps its zeros
                            // and becomes "0.05".
                            while(sbr.length() > 3 && sbr.charAt(0) == '0')
                            {
                                sbr.deleteCharAt(0);
                            }
                            while(sbr.length() < 3)
                            {
                                sbr.insert(0, '0');
                            }
                            sbr.insert(sbr.length() - 2, '.');
                            // setText fires this watcher again, but the new text already matches
                            // the pattern, so the second pass changes nothing and the recursion
                            // stops. The cursor is moved to the end so typing continues from
                            // there.
                            et_qty.setText(sbr.toString());
                            Selection.setSelection(et_qty.getText(), sbr.toString().length());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                tax_change = dialog_price_chage.findViewById(R.id.tv_tax_change);
                total_change = dialog_price_chage.findViewById(R.id.tv_total_change_price);
                price_et = dialog_price_chage.findViewById(R.id.et_price_change);
                // The price field starts from the actual price, while the tax and total labels
                // start from the item's stored computed tax and price.
                price_et.setText(formatter.format(item.getActualPrice()));
                ETitemNote = dialog_price_chage.findViewById(R.id.et_itemNote);

                tv_product_name.setText(item.getProductName());
                pin_price = dialog_price_chage.findViewById(R.id.et_pin_price);

                error_msg = dialog_price_chage.findViewById(R.id.tv_error_price);

                tax_change.setText(formatter.format(item.get_cal_Product_tax()));
                total_change.setText(formatter.format(item.getProdcutPrice()));
                price_et.setSelection(price_et.getText().length());
                price_et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Reformat the digits typed so far as a two-decimal amount and update tax and total
                        if(!charSequence.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?"))
                        {
                            // Same digit reformatting as the quantity field: non-digits are
                            // dropped, leading zeros are trimmed, and the last two digits become
                            // the fraction.
                            String userInput= charSequence.toString().replaceAll("[^\\d]", "");
                            StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                            while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0')
                            {
                                cashAmountBuilder.deleteCharAt(0);
                            }
                            while (cashAmountBuilder.length() < 3)
                            {
                                cashAmountBuilder.insert(0, '0');
                            }
                            cashAmountBuilder.insert(cashAmountBuilder.length()-2, '.');
                            price_et.setText(cashAmountBuilder.toString());
                            Selection.setSelection(price_et.getText(), cashAmountBuilder.toString().length());
                            // getProductTaxAmt is applied as a percentage of the new price: a
                            // price of 10.00 at 5 gives tax 0.50. The total adds the tax as
                            // displayed (rounded to two decimals), giving 10.50. The labels are
                            // refreshed only when this reformatting branch runs.
                            double tax = Double.parseDouble(price_et.getText().toString()) * item.getProductTaxAmt() / 100;
                            tax_change.setText(formatter.format(tax));
                            double final_total = Double.parseDouble(price_et.getText().toString()) + Double.parseDouble(tax_change.getText().toString());
                            total_change.setText(formatter.format(final_total));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                Button bt_process = dialog_price_chage.findViewById(R.id.bt_process);
                bt_process.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a price above zero is saved. Zero or less clears the PIN field and
                        // shows the error in this dialog, and the dialog stays open.
                        if (Double.parseDouble(price_et.getText().toString()) > 0) {
                                for (MainActivityModel mainActivityModel : productList) {
                                    // Rows are matched by both name and code, but every match
                                    // writes to the clicked item object. The edits therefore land
                                    // on that one model however many rows match.
                                    if (mainActivityModel.getProductName().equals(item.getProductName()) && mainActivityModel.getProductCode().equals(item.getProductCode())) {
                                        // An empty or non-positive quantity is forced to "1.00"
                                        // before it is parsed and stored, so a saved line never
                                        // has zero quantity.
                                        if (!et_qty.getText().toString().equals("")) {
                                            if (Double.parseDouble(et_qty.getText().toString()) <= 0) {
                                                et_qty.setText("1.00");
                                            }
                                        } else {
                                            et_qty.setText("1.00");
                                        }
                                        item.setActualPrice(Double.parseDouble(price_et.getText().toString()));
                                        item.setItemNote(ETitemNote.getText().toString());
                                        item.setProdutQuantity(Double.parseDouble(et_qty.getText().toString()));
                                        // Rebinding the rows recomputes the line totals, the
                                        // discount display and the checkout total from the edited
                                        // values.
                                        notifyDataSetChanged();
                                    }
                                }
                                dialog_price_chage.dismiss();

                        } else {
                            pin_price.setText("");
                            error_msg.setVisibility(View.VISIBLE);
                            error_msg.setText("Amount Less Than  Actual Price is not Allowed !");
                        }
                        // The note is stored on both paths, including when the price is rejected.
                        item.setItemNote(ETitemNote.getText().toString());
                    }
                });
                Button btCancel = dialog_price_chage.findViewById(R.id.bt_price_cancel);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_price_chage.dismiss();
                    }
                });
                dialog_price_chage.show();
            }
        });
        // Recycled views may still carry the strike-through and the visible discount block from
        // another product, so both are reset before this row's values are written.
        holder.mproduct_tot_price.setPaintFlags(holder.mproduct_tot_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        holder.mProductPrice.setPaintFlags(holder.mProductPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        holder.dicount_layout.setVisibility(View.GONE);
        holder.mproduct_tot_price.setText(formatter.format(item.getProdcutPrice() * item.getProdutQuantity()));
        // This tag is what the delete handler reads, so it must be refreshed on every bind.
        holder.mProductAction.setTag(position);
        holder.mProductPrice.setText(formatter.format(item.getProdcutPrice()));
        DecimalFormat formatterDec = new DecimalFormat("0.00");
        holder.mPrdocutQuantity.setText(formatterDec.format(item.getProdutQuantity()));

        // Names longer than 25 characters are cut to their first 25 characters, followed by "...".
        if (item.getProductName().length() > 25)
            holder.mProductName.setText(item.getProductName().substring(0, Math.min(item.getProductName().length(), 25)) + "...");
        else
            holder.mProductName.setText(item.getProductName());

        // Quantity breakup discount: show the original price struck through next to the discounted one
        if (item.getProdutQuantity() > 0) {
            // The breakup block shows only when the line has a positive quantity, a positive
            // breakup threshold, no manual discount, a quantity at or above the threshold and a
            // matching original-price entry. For example, quantity 10 with threshold 5, current
            // price 9.00 and original 10.00 shows 10.00 and 100.00 struck through, 9.00 as the
            // discounted price and 90.00 as the discounted total.
            if (item.getP_quantity_breakup() > 0) {
                if (item.getManual_discount() <= 0) {
                    if (item.getProdutQuantity() >= item.getP_quantity_breakup()) {
                        for (Original_price_model model : productList_original) {
                            if (model.getProductName().equals(item.getProductName()) && model.getProductCode().equals(item.getProductCode())) {
                                holder.dicount_layout.setVisibility(View.VISIBLE);
                                holder.price_after_dis.setText(formatter.format(item.getProdcutPrice()));
                                holder.mProductPrice.setText(formatter.format(model.getProdcutPrice()));
                                holder.mPrdocutQuantity.setText(formatter.format(item.getProdutQuantity()));
                                holder.mproduct_tot_price.setText(formatter.format(model.getProdcutPrice() * item.getProdutQuantity()));
                                holder.mproduct_tot_price.setPaintFlags(holder.mproduct_tot_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                holder.mProductPrice.setPaintFlags(holder.mProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                holder.dis_total.setText(formatter.format(item.getProdcutPrice() * item.getProdutQuantity()));
                            }
                        }
                    }

                }
            }
        }

        // Every bind sums price times quantity over the whole list, not just this row, and writes
        // the result on the checkout button found in the activity's layout. For example, 2 × 3.50
        // plus 1 × 4.00 shows 11.00.
        double total = 0;
        for (MainActivityModel product : productList) {
            total = total + (product.getProdcutPrice() * product.getProdutQuantity());
        }
        Button btn = activity.findViewById(R.id.main_activity_btn_checkout);
        btn.setText(formatter.format(total));
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once at inflation and stored as the row view's tag.
     */
    private class ViewHolder {
        LinearLayout linearLayout, main_layout_cart, dicount_layout;
        TextView mProductName, mPrdocutQuantity, mProductPrice, mproduct_tot_price, discount_text, price_after_dis, dis_total;
        Button mProductAction;

    }

    /**
     * Runs the PIN request off the main thread. pos is the list index at the time of the click.
     * deleteflag 0 removes that one line, and any other value empties the cart.
     */
    public class product_delete_asyn extends AsyncTask<String, String, String> {

        final String pin, username;
        final int pos, deleteflag;
        ProgressDialog progressDialog;
        String result;

        public product_delete_asyn(String pin, String username, int pos, int deleteflag) {
            this.pin = pin;
            this.pos = pos;
            this.username = username;
            this.deleteflag = deleteflag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Outside taps do not dismiss the progress dialog; onPostExecute closes it once a
            // non-null response arrives.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading... ");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request names no product or line, so which lines are removed is decided locally
            // in onPostExecute.
            try {
                ServiceHandler sh = new ServiceHandler();
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("api", api);
                param.put("command", "deleteitem");
                param.put("username", username);
                param.put("pin", pin);
                result = sh.makeServiceCall(Constant.api_v2, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String readJSONFeed) {
            if (readJSONFeed != null) {
                try {
                    progressDialog.dismiss();
                    // The response must be a JSON object whose "data" object holds "status" and
                    // "message". If a key is missing, a JSONException is thrown, caught below, and
                    // the cart stays unchanged.
                    JSONObject result = new JSONObject(readJSONFeed);
                    JSONObject data = result.getJSONObject("data");
                    if (data != null) {
                        String status = data.getString("status");
                        String msg = data.getString("message");
                        if (status.equals("success")) {
                            dialog_del.cancel();
                            // After either branch, the updated list is passed to the activity's
                            // animate_addtocart, which requires the activity to be a
                            // Sales_Activity.
                            if (deleteflag == 0) {
                                MainActivityModel mainActivityModel = productList.get(pos);
                                // Manual discount entries with the same name and code as the
                                // removed line are dropped at the same index from all three static
                                // lists.
                                for (int i = 0; i < manual_discount_list.size(); i++) {
                                    if (manual_dis_Pname.get(i).equals(mainActivityModel.getProductName()) && manual_dis_Pcode.get(i).equals(mainActivityModel.getProductCode())) {
                                        manual_dis_Pcode.remove(i);
                                        manual_discount_list.remove(i);
                                        manual_dis_Pname.remove(i);
                                    }
                                }
                                // Removal is by the index captured at click time. The checkout
                                // total is then summed again over the remaining lines.
                                productList.remove(pos);
                                double total = 0;
                                for (MainActivityModel product : productList) {
                                    total = total + product.getProdcutPrice() * product.getProdutQuantity();
                                }
                                Button btn = activity.findViewById(R.id.main_activity_btn_checkout);
                                if (total > 0) {
                                    // Unlike "#0.00" in getView, "##.##" drops trailing zeros, so
                                    // 12.5 shows "12.5" and 12.0 shows "12". A total of zero or
                                    // less shows "0.00".
                                    btn.setText(new DecimalFormat("##.##").format(total));
                                } else {
                                    btn.setText("0.00");
                                }
                                notifyDataSetChanged();
                            } else {
                                Button btn = activity.findViewById(R.id.main_activity_btn_checkout);
                                btn.setText("0.00");
                                // Emptying the cart also clears all three static manual discount
                                // lists below.
                                productList.clear();
                                notifyDataSetChanged();
                                // Scans the app's internal files directory and deletes only the
                                // regular file whose name ends in ".order" and equals file_name.
                                // The boolean result of delete is not checked.
                                File dir = new File(activity.getFilesDir().toString());
                                File[] files = dir.listFiles();
                                manual_dis_Pcode.clear();
                                manual_discount_list.clear();
                                manual_dis_Pname.clear();
                                for (File file : files) {
                                    if (file.isFile() && file.getName().endsWith(".order")) {
                                        try {
                                            if (file.getName().equals(file_name)) {
                                                file.delete();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            ((Sales_Activity) activity).animate_addtocart(productList);
                        } else {
                            // Only the status "error" shows the server message and clears the PIN
                            // field. Any other non-success status leaves the dialog unchanged.
                            if (status.equals("error")) {
                                pin_enter.setText("");
                                error_msg.setVisibility(View.VISIBLE);
                                error_msg.setText(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
