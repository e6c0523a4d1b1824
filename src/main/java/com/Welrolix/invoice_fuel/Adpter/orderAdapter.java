/*
 * Shows a driver's orders as expandable cards, each with the customer, payment type, status,
 * address, note, order lines, a map-directions button and accept/deny radio buttons. Accepting
 * sends the new status at once through the driverorderstatus background task. Denying first asks
 * for confirmation and sends only on yes. When the server confirms a denial, every row with that
 * order's filename is removed from the shared list. The process button appears only for accepted
 * orders and opens a dialog that starts Sales_Activity for invoicing. The expandedPosition field
 * ensures that only one card is open at a time across binds.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.Welrolix.invoice_fuel.Activity.Sales_Activity;
import com.Welrolix.invoice_fuel.Model.orderLines;
import com.Welrolix.invoice_fuel.Model.orderModel;
import com.Welrolix.invoice_fuel.R;
import com.Welrolix.invoice_fuel.Utility.Constant;
import com.Welrolix.invoice_fuel.Utility.ServiceHandler;
import com.Welrolix.invoice_fuel.Utility.Simple_alert;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONObject;

public class orderAdapter extends RecyclerView.Adapter<orderAdapter.ViewHolder> {
    private ArrayList<orderModel> mData = new ArrayList<orderModel>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;
    /**
     * Adapter position of the one open card, or -1 when no card is open; each bind compares its
     * position against it.
     */
    private int expandedPosition = -1;
    /**
     * Holds the most recent process dialog; each press of the process button builds a new dialog
     * and overwrites this field, and the close button dismisses whichever dialog is stored here.
     */
    private Dialog confirmDialog;
    public Activity activity;
    public static Button bt_done;
    public static Dialog Serial_pro_dialog;


    /**
     * The tasks and intents read api and username when the user taps, not when the row is bound,
     * so they must be set before any accept, deny or process action.
     */
    public String command,api,username;


    // data is passed into the constructor
    public orderAdapter(Activity a, Context ctx,ArrayList<orderModel> data) {
        this.activity = a;
        this.mInflater = LayoutInflater.from(ctx);
        // Keeps the caller's list itself rather than a copy, so removeItem and the denial cleanup
        // also shrink the caller's list.
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.order_tracking_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the order data to the views of each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final orderModel objModel = mData.get(position);
        holder.tvCustomName.setText(objModel.getCustomerName());
        holder.tvPaymentType.setText(objModel.getPayment_type());
        holder.tvStatus.setText(objModel.getStatus());

        // detach listeners of a recycled row before restoring the radio state
        holder.rdAccepted.setOnCheckedChangeListener(null);
        holder.rdDeny.setOnCheckedChangeListener(null);

        // Restores the radio pair from the model. "initiated" leaves both unchecked, "accepted"
        // checks accept and shows the process button, and any other value is shown as denied.
        if (objModel.getStatus().equals("initiated")){
            holder.rdAccepted.setChecked(false);
            holder.rdDeny.setChecked(false);
            holder.btnprocess.setVisibility(View.GONE);
        } else if (objModel.getStatus().equals("accepted")){
            holder.rdAccepted.setChecked(true);
            holder.rdDeny.setChecked(false);
            holder.btnprocess.setVisibility(View.VISIBLE);
        }else{
            holder.rdAccepted.setChecked(false);
            holder.rdDeny.setChecked(true);
            holder.btnprocess.setVisibility(View.GONE);
        }

        holder.rdAccepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking accept unchecks deny, which runs the deny listener with false and so
                // does nothing. The model is updated before the request, so the task sends
                // "accepted". Unchecking accept, as happens when deny is chosen, only hides the
                // process button.
                if (b){
                    holder.rdDeny.setChecked(false);
                    objModel.setStatus("accepted");
                    mData.get(position).setStatus("accepted");
                    holder.btnprocess.setVisibility(View.VISIBLE);
                    new driverorderstatus(api, username,objModel.getFilename(),objModel.getStatus()).execute();
                }else{
                    holder.btnprocess.setVisibility(View.GONE);
                }
            }
        });
        holder.rdDeny.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The status stays as the server has it until the user confirms. The request is
                // sent only if they press yes. Pressing no binds the row again from that status and
                // sends nothing.
                if (b){
                    holder.rdAccepted.setChecked(false);
                    holder.btnprocess.setVisibility(View.GONE);
                    showADenyConfirmation("Do you want to Deny this order?", api,username,objModel.getFilename(),"denied");
                }
            }
        });

        // Strips "n/a" placeholders and breaks the address after each comma. For example, "n/a,12
        // Main St,Town" becomes "12 Main St,\nTown".
        holder.tvAdress.setText(objModel.getCustaddress().replace("n/a,","").replace("n/a","").replace(",", ",\n"));
        holder.tv_orderNote.setText(objModel.getOrderNote());

        holder.showDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a Google Maps directions URL with the cleaned address as the destination
                // and driving mode, then hands it to any app that handles ACTION_VIEW.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority("www.google.com")
                        .appendPath("maps")
                        .appendPath("dir")
                        .appendPath("")
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", objModel.getCustaddress().replace("n/a,","").replace("n/a",""))
                        .appendQueryParameter("travelmode", "driving");
                String url = builder.build().toString();
                Log.d("Directions", url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });


        // Two fixed decimals, so a quantity of 3 shows as "3.00" and a price of 2.5 shows as
        // "2.50".
        NumberFormat formatter = new DecimalFormat("#0.00");
        // A recycled holder still holds the line rows from its previous order, so they are cleared
        // before this order's lines are added.
        holder.lstorderline.removeAllViews();
        for (int i = 0; i < objModel.getOrderln().size(); i++) {
            LinearLayout ll = new LinearLayout(activity);
            LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(5, 5, 5, 5);
            ll.setLayoutParams(row_params);
            orderLines ol = objModel.getOrderln().get(i);
            TextView tv_description = new TextView(activity);
            tv_description.setText(ol.getDescription());
            tv_description.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            tv_description.setEllipsize(TextUtils.TruncateAt.END);
            // Width 0 with weights 2:1:1 splits each row so the description gets half the width
            // and the quantity and price get a quarter each.
            LinearLayout.LayoutParams lp_tv_description = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_tv_description.weight = 2;
            ll.addView(tv_description,lp_tv_description);
            TextView tv_qty = new TextView(activity);
            tv_qty.setText(formatter.format(ol.getQuantity()));
            tv_qty.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams lp_tv_qty = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_qty.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            lp_tv_qty.weight = 1;
            ll.addView(tv_qty,lp_tv_qty);
            TextView tvSubtotal = new TextView(activity);
            tvSubtotal.setText(formatter.format(((ol.getPrice()))));
            tvSubtotal.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            tvSubtotal.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams lp_tvSubTotal = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_tvSubTotal.weight = 1;
            ll.addView(tvSubtotal, lp_tvSubTotal);
            holder.lstorderline.addView(ll);


        }



        final boolean isExpanded = position==expandedPosition;
        if (isExpanded==true){
            holder.llExpandArea.setVisibility(View.VISIBLE);
        }else{
            holder.llExpandArea.setVisibility(View.GONE);
        }

        // Notifies the old open position so it rebinds collapsed, then records and rebinds the
        // tapped one. Tapping the card that is already open leaves it open, because
        // expandedPosition does not change.
        holder.llCardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandedPosition >= 0) {
                    notifyItemChanged(expandedPosition);
                }
                expandedPosition = holder.getPosition();
                notifyItemChanged(expandedPosition);
            }
        });

        holder.btnprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog = new Dialog(activity);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                confirmDialog.setContentView(R.layout.process_confirmation);

                TextView tvcust = confirmDialog.findViewById(R.id.tvCustomerName);
                TextView tvcuAddress = confirmDialog.findViewById(R.id.tvAddress);
                final Button invoiceonly = confirmDialog.findViewById(R.id.invoiceonly);
                final Button invoiceandpay = confirmDialog.findViewById(R.id.invoiceandpay);
                Button close_confirmation = confirmDialog.findViewById(R.id.close_confirm);

                tvcust.setText(objModel.getCustomerName());
                tvcuAddress.setText(objModel.getCustaddress().replace("n/a,","").replace("n/a",""));

                close_confirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                });

                invoiceonly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 1001 marks invoice-only and 1002 marks invoice-and-pay when
                        // the result comes back to the activity. Passing orderModel as an extra
                        // requires it to be Serializable or Parcelable.
                        Intent mIntent = new Intent(activity, Sales_Activity.class);
                        mIntent.putExtra("action", "INVOICE_ONLY");
                        mIntent.putExtra("api", api);
                        mIntent.putExtra("username", username);
                        mIntent.putExtra("useremail", "");
                        mIntent.putExtra("companyemail", "");
                        mIntent.putExtra("orderModel",objModel);
                        mIntent.putExtra("comman","");
                        activity.startActivityForResult(mIntent, 1001);
                    }
                });

                invoiceandpay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(activity, Sales_Activity.class);
                        mIntent.putExtra("action", "INVOICE_AND_PAY");
                        mIntent.putExtra("api", api);
                        mIntent.putExtra("username", username);
                        mIntent.putExtra("useremail", "");
                        mIntent.putExtra("companyemail", "");
                        mIntent.putExtra("orderModel",objModel);
                        mIntent.putExtra("comman","");
                        activity.startActivityForResult(mIntent, 1002);
                    }
                });

                // Showing a dialog on an activity that is finishing can throw a window token
                // error, so the show is skipped in that case.
                if (!activity.isFinishing()) {
                    confirmDialog.show();
                }

            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    public orderModel getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns false instead of throwing when the position is out of range. It does not notify the
     * RecyclerView, so the caller must do that.
     */
    public boolean removeItem(int position) {
        boolean status = false;
        try {
            mData.remove(position);
            status = true;
        }catch (Exception e){
            status = false;
        }

        return status;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvCustomName,tvPaymentType,tvStatus,tvAdress;
        public LinearLayout llExpandArea;
        public LinearLayout llCardBack;
        public LinearLayout lstorderline;
        public RadioButton rdAccepted,rdDeny;
        public Button btnprocess;
        public ImageButton showDirection;
        public TextView tv_orderNote;



        public ViewHolder(View itemView) {
            super(itemView);

            tvCustomName = itemView.findViewById(R.id.tvCustomerName);
            tvPaymentType = itemView.findViewById(R.id.tvPaymentType);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvAdress = itemView.findViewById(R.id.tvaddress);
            llExpandArea = itemView.findViewById(R.id.llExpandArea);
            lstorderline = itemView.findViewById(R.id.lstorder);
            rdAccepted = itemView.findViewById(R.id.rdAccepted);
            rdDeny = itemView.findViewById(R.id.rdRejected);
            llCardBack = itemView.findViewById(R.id.llCardBack);
            btnprocess = itemView.findViewById(R.id.btnprocess);
            showDirection = itemView.findViewById(R.id.showdirection);
            tv_orderNote = itemView.findViewById(R.id.tv_orderNote);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the tap with the holder's current adapter position, and only if a listener
            // has been set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }





    /**
     * Shows str in a Simple_alert whose ok button dismisses it.
     */
    private void showAlertDialog(String str) {
        final Simple_alert smd = new Simple_alert(activity,false,true);
        smd.btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    smd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(str);
    }

    /**
     * Yes sends the request with the values captured at call time, then dismisses. No dismisses
     * and binds the rows again from their unchanged status.
     */
    private void showADenyConfirmation(String str,String api, String username, final String Filename, String status) {
        final Simple_alert smd = new Simple_alert(activity,true,false);
        Button btnyes = smd.btnyes;
        Button btnno = smd.btnno;
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new driverorderstatus(api, username,Filename,status).execute();
                    smd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    smd.dismiss();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smd.showDialog(str);
    }


    /**
     * Sends one status change for one order and updates the list from the reply on the UI thread.
     * The values are copied into final fields at construction, so later changes to the adapter's
     * api or username do not affect a request already started.
     */
    public class driverorderstatus extends AsyncTask<String, String, String> {
        final String api, filename, username,status;

        public driverorderstatus(String api, String username, String filename, String status) {
            this.api = api;
            this.filename = filename;
            this.username = username;
            this.status = status;
        }


        @Override
        protected String doInBackground(String... params) {
            // Sends five parameters to Constant.api_v2. A null reply becomes an empty string,
            // which then fails JSON parsing in onPostExecute and shows the failure toast.
            HashMap<String, String> req_param = new HashMap<>();
            req_param.put("api", api);
            req_param.put("command", "driverorderstatus");
            req_param.put("username", username);
            req_param.put("filename", filename);
            req_param.put("status", status);
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = sh.makeServiceCall(Constant.api_v2,req_param);
            if (jsonStr == null) {
                return "";
            }else{
                Log.i("driverstatusudpate "+filename,jsonStr);
            }
            return jsonStr;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // A reply counts as success only if it has a "data" object whose "status" is
                    // "success". A missing key, another value or unparseable text all give the
                    // same failure toast.
                    if (jsonObject.has("data")) {
                        JSONObject jobj = jsonObject.getJSONObject("data");
                        String status = jobj.getString("status");
                        if (status.equals("success")) {
                            // Here this.status is the status that was requested, while the local
                            // status is the server's answer.
                            if (this.status.equals("denied")){
                                for (int i = 0; i < getItemCount(); i++){
                                    if (getItem(i).getFilename().equals(filename)){
                                        removeItem(i);
                                        // Stepping back after a removal rechecks the index that
                                        // the next row has shifted into. For example, with rows
                                        // [A,B,B] and filename B, the row at 1 is removed, i
                                        // returns to 1, and the second B is removed too.
                                        i--;
                                        notifyDataSetChanged();
                                    }
                                }
                                Toast.makeText(activity, "Order Denied Successfully", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(activity, "Order Accepted Successfully", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(activity, "Order Accept / Deny failed , Try again Later!", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(activity, "Order Accept / Deny failed , Try again Later!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    Toast.makeText(activity, "Order Accept / Deny failed , Try again Later!", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

}
