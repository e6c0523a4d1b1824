/*
 * Shows one button per product in a RecyclerView and turns a tap into an order line on the hosting
 * Sales_Activity. A tap on a product whose controlled and serialised values are both 1, while
 * Constant.network_status is set, runs GetSerialListItem, which posts a listserialnumber request
 * and opens a checklist dialog backed by Serial_Product_Adpter1. Any other tap opens a dialog
 * where quantity and amount are edited together. Both paths end in Sales_Activity.populateList, so
 * activity must be a Sales_Activity. The static Serial_pro_dialog and bt_done are shared with
 * Serial_Product_Adpter1, which wires the done button and dismisses the dialog.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Welrolix.invoice_fuel.Activity.Pro_Description;
import com.Welrolix.invoice_fuel.Activity.Sales_Activity;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.SerialNumberModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.DBHelper;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list reference as its data, and one DecimalFormat that renders every price,
 * tax, quantity and amount shown in the dialogs.
 */
public class Recycler_view_adpter  extends RecyclerView.Adapter<Recycler_view_adpter.ViewHolder> {


    /**
     * Views of the price dialog most recently opened; showFuelPriceDialog reassigns them on each
     * call, and the text watchers reach them through these fields rather than through locals.
     */
    private TextView unit_price_tv, tax_change, error_msg;
    private EditText et_qty, FuelAmount, pin_price;
    /**
     * Static so that Serial_Product_Adpter1 can reach the serial dialog and its done button; both
     * are replaced each time a serial list finishes loading.
     */
    public static Dialog Serial_pro_dialog;
    public static Button bt_done;

    private ArrayList<MainActivityModel> mData=new ArrayList<>();
    private LayoutInflater mInflater;
    private Recycler_view_adpter.ItemClickListener mClickListener;
    /**
     * The pattern "#0.00" always gives two decimals and at least one integer digit, e.g. 0.5 shows
     * as "0.50" and 3.756 as "3.76".
     */
    private NumberFormat formatter;
    public  Activity activity;
    private EditText ETitemNote;

    // data is passed into the constructor
    public Recycler_view_adpter(Activity activity, Context context, ArrayList<MainActivityModel> data) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(context);
        this.mData=data;
        this.formatter=new DecimalFormat("#0.00");
    }

    // inflates the row layout from xml when needed
    @Override
    public Recycler_view_adpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        return new Recycler_view_adpter.ViewHolder(view);
    }

    // binds the data to the button in each row

    @Override
    public void onBindViewHolder(Recycler_view_adpter.ViewHolder holder,final int position) {
        final MainActivityModel objModel=mData.get(position);

        // Category colours may be stored with or without a leading '#', which is added before
        // parsing, e.g. "1A2B3C" becomes "#1A2B3C". The text colour must be non-empty because its
        // first character is read.
        if(objModel.getP_category_text_color().charAt(0)=='#'){
            holder. btnProductName.setTextColor(Color.parseColor(objModel.getP_category_text_color()));
        }
        else {
            holder. btnProductName.setTextColor(Color.parseColor("#"+objModel.getP_category_text_color()));
        }
        // The selector is set again on every bind. Its second state child must be a LayerDrawable
        // whose layer 1 is a GradientDrawable; the casts below throw if the resource is built
        // differently.
        holder. btnProductName.setBackgroundResource(R.drawable.button_selector);
        StateListDrawable sd = (StateListDrawable) holder. btnProductName.getBackground();
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) sd.getConstantState();
        Drawable[] children = dcs.getChildren();
        LayerDrawable layers = (LayerDrawable) children[1];
        GradientDrawable drawable = (GradientDrawable) layers.getDrawable(1);

        // An empty category colour replaces the selector with the save_order_btn background and
        // leaves the gradient untouched.
        if(objModel.getP_Category_color().equals("")){
            holder. btnProductName.setBackgroundResource(R.drawable.save_order_btn);
        }
        else if(objModel.getP_Category_color().charAt(0)=='#') {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // mutate() gives this button its own gradient state, so recolouring does not
                // spread to other buttons built from the same resource. The gradient runs from the
                // category colour to darker(colour, 0.7).
                GradientDrawable shape = (GradientDrawable) drawable.mutate();
                shape.setColors(new int[]{Color.parseColor(objModel.getP_Category_color()), darker(Color.parseColor(objModel.getP_Category_color()), 0.7f)});
            }
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                GradientDrawable shape = (GradientDrawable) drawable.mutate();
                shape.setColors(new int[]{Color.parseColor("#"+objModel.getP_Category_color()), darker(Color.parseColor("#"+objModel.getP_Category_color()), 0.7f)});
            }
        }

        // Captured as finals for the listeners below. pdescription and pro_description read the
        // same getter.
        final String pName=objModel.getProductName();
        final String pdescription=objModel.getpDescrpiton();
        final double pPrice=objModel.getProdcutPrice();
        final double actprice=objModel.getActualPrice();
        final String pcode=objModel.getProductCode();
        final double tax_amt=objModel.getProductTaxAmt();
        holder. btnProductName.setText(objModel.getProductName());
        final double breakup_quantity =objModel.getP_quantity_breakup();
        final double discount=objModel.getProductDiscount();
        final double act_discount=objModel.getActual_discount();
        final double dis_manual =objModel.getManual_discount();
        final Integer controlled=objModel.getControlled();
        final Integer  serialised=objModel.getSerialised();
        final Integer serialnumberscount=objModel.getSerialnumberscount();
        final String salescategoryName=objModel.getSalescategoryName();
        final String pro_description=objModel.getpDescrpiton();


        holder. btnProductName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press opens the product's description screen, passing the text as the
                // "pro_description" extra.
                Intent intent = new Intent(activity,Pro_Description.class);
                intent.putExtra("pro_description",pdescription);

                activity.startActivity(intent);

                // Consumed, so releasing the finger does not also run the click handler below.
                return true;
            }
        });



        // Hides the keyboard first, then picks the flow. Serials are fetched from the server only
        // when the network flag is set and controlled and serialised both equal 1. Offline, every
        // product goes to the price dialog, including serialised ones.
        holder. btnProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(view);
                if(Constant.network_status) {
                    if (controlled == 1 && serialised == 1) {
                        new GetSerialListItem(pcode,objModel).execute();
                    }
                    else{
                        showFuelPriceDialog(pName,pdescription,pPrice,actprice,pcode,tax_amt,act_discount,dis_manual,controlled,serialised,serialnumberscount,salescategoryName,pro_description,breakup_quantity,discount);
                    }
                }
                else{
                    showFuelPriceDialog(pName,pdescription,pPrice,actprice,pcode,tax_amt,act_discount,dis_manual,controlled,serialised,serialnumberscount,salescategoryName,pro_description,breakup_quantity,discount);

                }

            }
        });
    }
    /**
     * Dialog that keeps quantity and amount linked through amount = quantity × unit price.
     * Editing either field recomputes the other.
     */
    public void showFuelPriceDialog(final String pName, final  String pdescription, final double pPrice, final double actprice, final String pcode, final double tax, final double act_discount, final double dis_manual,  Integer controlled, Integer serialised, Integer serialnumberscount, String salescategoryName, String pro_description, final Double breakup_quantity,final double discount){


        // A new dialog is built on each call. Its listeners share only the quantity array and the
        // final parameters.
        final Dialog dialog_price_chage=new Dialog(activity);
        dialog_price_chage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_price_chage.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_price_chage.setContentView(R.layout.fuel_price_entry);

        // One-element array so the anonymous watchers can update the quantity that the process
        // button reads later. It starts at 1.0 to match the "1.00" quantity and the amount preset
        // to pPrice.
        final Double[] qty = {1.0};

        TextView title=dialog_price_chage.findViewById(R.id.dgtitle);
        title.setText("Fuel by Price/Qty");
        TextView tv_pro_name=dialog_price_chage.findViewById(R.id.tv_product_name);
        et_qty=dialog_price_chage.findViewById(R.id.et_fuel_qty);
        et_qty.setText("1.00");
        et_qty.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits made while this field has focus are handled. When the amount watcher
                // writes into et_qty, this logic does not run again, so the two watchers do not
                // feed each other.
                if(et_qty.hasFocus()){

                    // Text that is not a plain or comma-grouped number with an optional two
                    // decimals is rebuilt from its digits, with the last two taken as decimals.
                    // Typing 5 after "1.00" gives "1.005", digits "1005", shown as "10.05".
                    // Deleting to "1.0" gives "10", padded to "010", shown as "0.10".
                    if(!s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")){
                        String userInput= s.toString().replaceAll("[^\\d]", "");
                        StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                        // Leading zeros are stripped while more than three digits remain, then
                        // padding restores at least three, so there is always one integer digit
                        // and two decimals.
                        while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                            cashAmountBuilder.deleteCharAt(0);
                        }
                        while (cashAmountBuilder.length() < 3) {
                            cashAmountBuilder.insert(0, '0');
                        }
                        cashAmountBuilder.insert(cashAmountBuilder.length()-2, '.');

                        // This setText runs while the watcher is still attached, so it re-enters
                        // onTextChanged. The new text now matches the pattern and takes the other
                        // branch.
                        et_qty.setText(cashAmountBuilder.toString());
                        Selection.setSelection(et_qty.getText(), cashAmountBuilder.toString().length());

                    }
                    else{
                        // Matching text is reformatted with the watcher detached, so its own
                        // setText does not fire it again. Separators are dropped and the digits
                        // divided by 100: "1,234.56" becomes "1234.56", but a plain "12" becomes
                        // "0.12".
                        et_qty.removeTextChangedListener(this);
                        String cleanString = s.toString().replaceAll("[^\\d]", "");

                        cleanString = cleanString.replaceAll("[,.]", "");

                        DecimalFormat dff = new DecimalFormat("0.00");
                        et_qty.setText(dff.format(Double.parseDouble(cleanString) /100.00));
                        et_qty.setSelection(et_qty.getText().toString().length());
                        et_qty.addTextChangedListener(this);
                    }

                    // pPrice already holds its tax, e.g. 2.50 × 1.50 = 3.75.
                    Double total= Double.parseDouble(et_qty.getText().toString())*pPrice;
                    // The quantity kept for the process button is the parsed field value, not a
                    // value rounded through the formatter.
                    qty[0] = Double.parseDouble(et_qty.getText().toString());
                    FuelAmount.setText(formatter.format(total));

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                if(s.toString().equals("")){
                }


            }
        });
        tax_change=dialog_price_chage.findViewById(R.id.tv_fuel_tax_change);
        FuelAmount=dialog_price_chage.findViewById(R.id.et_fuel_amount);
        unit_price_tv=dialog_price_chage.findViewById(R.id.tv_fuel_unit_price);
        unit_price_tv.setText(formatter.format(pPrice));

        tv_pro_name.setText(pName);
        pin_price=dialog_price_chage.findViewById(R.id.et_pin_price);
        error_msg=dialog_price_chage.findViewById(R.id.tv_error_price);
        tax_change.setText(formatter.format(tax));
        // The amount starts at one unit's price, matching the quantity preset to 1.00, and the
        // cursor is placed at its end.
        FuelAmount.setText(formatter.format(pPrice));
        FuelAmount.setSelection(FuelAmount.getText().length());


        FuelAmount.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same focus guard and digit rebuilding as the quantity watcher, but here
                // the amount drives the quantity.
                if(FuelAmount.hasFocus()){

                    if(!s.toString().matches("^(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")){
                        String userInput= s.toString().replaceAll("[^\\d]", "");
                        StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                        while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                            cashAmountBuilder.deleteCharAt(0);
                        }
                        while (cashAmountBuilder.length() < 3) {
                            cashAmountBuilder.insert(0, '0');
                        }
                        cashAmountBuilder.insert(cashAmountBuilder.length()-2, '.');

                        FuelAmount.setText(cashAmountBuilder.toString());
                        Selection.setSelection(FuelAmount.getText(), cashAmountBuilder.toString().length());

                    }
                    else{
                        FuelAmount.removeTextChangedListener(this);
                        String cleanString = s.toString().replaceAll("[^\\d]", "");

                        cleanString = cleanString.replaceAll("[,.]", "");

                        DecimalFormat dff = new DecimalFormat("0.00");
                        FuelAmount.setText(dff.format(Double.parseDouble(cleanString) /100.00));
                        FuelAmount.setSelection(FuelAmount.getText().toString().length());
                        FuelAmount.addTextChangedListener(this);
                    }

                    // Requires pPrice to be nonzero. Otherwise the quotient is Infinity or
                    // NaN. Example: 30.00 / 1.50 = 20.
                    Double fuelQty= Double.parseDouble(FuelAmount.getText().toString())/pPrice;
                    // The unrounded quotient is kept as the quantity while the field shows two
                    // decimals, e.g. 10.00 / 3.00 is stored as 3.333… and shown as 3.33.
                    qty[0] =fuelQty;
                    // Writing et_qty does not recompute the amount, because FuelAmount holds the
                    // focus and et_qty's watcher ignores unfocused changes.
                    et_qty.setText(formatter.format(fuelQty));

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        Button bt_process=dialog_price_chage.findViewById(R.id.bt_process_fuel);
        bt_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lines from this dialog are added with empty serial lists. The quantity is
                // whatever the last edit left in qty[0], or 1.0 if nothing was edited.
                ArrayList<String> serial_pro_list=new ArrayList<>();
                ArrayList<String> serial_pro_key=new ArrayList<>();

                ((Sales_Activity)activity).populateList(pName,pro_description,qty[0],pPrice,pcode,actprice,tax,breakup_quantity,discount,act_discount,dis_manual,controlled,serialised,serialnumberscount,salescategoryName,serial_pro_list,serial_pro_key);
                Log.i("ISANI","RECYCLER Calling animate");
                dialog_price_chage.dismiss();
            }
        });

        Button bt_cancel=dialog_price_chage.findViewById(R.id.bt_fuel_price_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without adding a line.
                dialog_price_chage.dismiss();
            }
        });

        dialog_price_chage.show();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Button btnProductName;

        /**
         * The whole row and the product button have separate click handlers. The row's handler
         * forwards the adapter position to mClickListener only when one has been set.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            btnProductName = itemView.findViewById(R.id.bt_product);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Example with factor 0.7: #FF8000 gives red 255×0.7 = 178.5 → 178 and green 128×0.7 = 89.6 →
     * 89, blue stays 0, so the result is #B25900.
     */
    public static int darker(int color, float factor) {
        int
                a = Color.alpha( color ),
                r = Color.red( color ),
                g = Color.green( color ),
                b = Color.blue( color );
        // Alpha is kept. Each color channel is truncated after scaling by the factor.
        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }
    /**
     * Hides the keyboard using the given view's window token, then gives focus to the static
     * Sales_Activity.edSearchQuery. A null view does neither.
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            Sales_Activity.edSearchQuery.requestFocus();
        }
    }


    /**
     * Loads the serial numbers for one product code. The progress dialog shown in onPreExecute
     * ignores outside touches until onPostExecute dismisses it, and onPostExecute builds the
     * checklist from the response.
     */
    private class GetSerialListItem extends AsyncTask<String, String, String> {
        String pcode;
        ProgressDialog progressDialog;
        MainActivityModel objModel;

        private GetSerialListItem(String pcode, MainActivityModel objModel) {
            this.pcode=pcode;
            this.objModel=objModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog =new ProgressDialog(activity);

            progressDialog.setMessage("Loading... ");

            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request carries command listserialnumber and stockid set to the product code,
            // plus api and username from the settings table when those are non-empty. The database
            // is closed before the network call, and the raw response string is returned for
            // parsing.
            HashMap<String, String> postDataParams = new HashMap<>();
            DBHelper dbhelper = new DBHelper(activity);
            postDataParams.put("command", "listserialnumber");
            if (!dbhelper.show_setting("name ='api'").equals("")) {
                postDataParams.put("api", dbhelper.show_setting("name ='api'"));
            }
            if (!dbhelper.show_setting("name ='username'").equals("")) {
                postDataParams.put("username", dbhelper.show_setting("name ='username'"));
            }
            postDataParams.put("stockid", pcode);
            dbhelper.close();
            return new ServiceHandler().makeServiceCall(Constant.api_v2, postDataParams);
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                progressDialog.dismiss();
                ArrayList<SerialNumberModel> pro_list = new ArrayList<>();
                ArrayList<String> pro_list_key = new ArrayList<>();
                // Expects {"data": {"status": …, "serialnumberlist": […]}}. A missing key or an
                // unparseable body raises JSONException and ends in the "NO Serial Number" alert.
                // Any status other than "success" shows nothing more.
                JSONObject jsonObject = new JSONObject(result);
                jsonObject = jsonObject.getJSONObject("data");

                String status = jsonObject.getString("status");
                if (status.equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("serialnumberlist");
                    pro_list.clear();
                    pro_list_key.clear();
                    // An empty list shows the alert, and the loop below never runs, so no serial
                    // dialog opens.
                    if(jsonArray.length()>0){

                    } else {
                        showAlertDialog("No Serial Number");
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objserial = jsonArray.getJSONObject(i);
                        Iterator iterator = objserial.keys();

                        // Every key/value pair of every entry becomes one unticked row, and its
                        // key is appended to pro_list_key, so the two lists grow in step. An entry
                        // with two pairs yields two rows.
                        while (iterator.hasNext()) {
                            String currentDynamicKey = (String) iterator.next();
                            String currentDynamicValue = objserial.get(currentDynamicKey).toString();
                            pro_list.add(new SerialNumberModel(currentDynamicKey,currentDynamicValue,false));
                            pro_list_key.add(currentDynamicKey);
                        }

                        // The dialog is built once, after the last entry has been added, so the
                        // adapter gets the full list. bt_done is set before the adapter is created
                        // because the adapter's getView attaches the done listener to it.
                        if (i == jsonArray.length() - 1) {
                            Serial_pro_dialog = new Dialog(activity);
                            Serial_pro_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            Serial_pro_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            Serial_pro_dialog.setContentView(R.layout.list_serial_product_screen);

                            bt_done=Serial_pro_dialog.findViewById(R.id.bt_cancel_dialog);
                            ListView listView  = Serial_pro_dialog.findViewById(R.id.list_serial_pro);

                            Serial_Product_Adpter1 adpter = new Serial_Product_Adpter1(activity, pro_list,pro_list_key,objModel);

                            listView.setAdapter(adpter);
                            // Row taps are ignored; selection happens through each row's checkbox.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                }
                            });
                            adpter.notifyDataSetChanged();

                            Serial_pro_dialog.show();
                        }

                    }
                }
            } catch (JSONException e) {
                showAlertDialog("NO Serial Number");
                e.printStackTrace();
            }

        }

    }


    /**
     * Shows s in a Simple_alert whose OK button dismisses it. An exception while dismissing is
     * printed and swallowed.
     */
    private void showAlertDialog(final String s){
        Simple_alert smd=new Simple_alert(activity,false,true);

        smd.btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    smd.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(s);
    }
}
