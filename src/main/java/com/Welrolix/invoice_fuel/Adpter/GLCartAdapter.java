/*
 * Lists the GL account lines of a cart. Each row shows the account code and type, the amount to
 * two decimals, and a tax section shown only when that line's tax amount is positive. Besides
 * binding its row, every getView call works out a grand total over the whole list and writes it
 * into the host activity's tv_Total view. The activity's total therefore updates whenever any row
 * is drawn. The activity must contain a view with that ID, or setText is called on null.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Model.GLAccountModel;
import com.Welrolix.invoice_fuel.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class GLCartAdapter extends BaseAdapter {
    //Initializing variables
    ArrayList<GLAccountModel> glCartAdapterArrayList = new ArrayList<>();
    /**
     * Sum of the cart's GL amounts plus positive tax amounts, worked out again in getView.
     */
    Double totalAmt = 0.00;
    //Defining variables
    Activity activity;
    /**
     * Overwritten on each getView call; it only refers to the row being bound.
     */
    private ViewHolder holder;

    //Constructor to initialize values
    public GLCartAdapter(Activity activity, ArrayList<GLAccountModel> glCartAdapterArrayList) {
        this.activity = activity;
        // Replaces the field's initial empty list with the caller's list by reference, so the
        // caller's changes show on the next redraw.
        this.glCartAdapterArrayList = glCartAdapterArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Getting inflater Object
        LayoutInflater inflater = activity.getLayoutInflater();

        //Using ViewHolder class to optimize performance
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.glcart_adpter, null);

            //Initiating Views using holder object
            holder = new GLCartAdapter.ViewHolder();

            holder.tv_glCode = convertView.findViewById(R.id.tv_glCode);
            holder.tv_glAmount = convertView.findViewById(R.id.tv_glAmount);
            // The field named layout_taxlayout_tax holds the layout_tax container that wraps the
            // tax code and tax amount.
            holder.layout_taxlayout_tax = convertView.findViewById(R.id.layout_tax);
            holder.tv_gltaxcode = convertView.findViewById(R.id.tv_gltaxcode);
            holder.tv_gltax = convertView.findViewById(R.id.tv_gltax);
            convertView.setTag(holder);
        } else {
            holder = (GLCartAdapter.ViewHolder) convertView.getTag();
        }

            // Hidden first on every call because a recycled row may still show the tax section of
            // a previous line; lines with zero or negative tax keep it hidden.
            holder.layout_taxlayout_tax.setVisibility(View.GONE);


            GLAccountModel glModel = glCartAdapterArrayList.get(position);
            //Assigning values to views.
            holder.tv_glCode.setText(glModel.getAccCode() + " - " + glModel.getAccType());
            // "#0.00" always gives at least one integer digit and exactly two decimals, e.g. 5
            // becomes "5.00" and 12.5 becomes "12.50".
            NumberFormat formatm = new DecimalFormat("#0.00");
            holder.tv_glAmount.setText(formatm.format(glModel.GetGLAmount()));

            if(glModel.GetTaxAmount() > 0.00)
            {
                holder.layout_taxlayout_tax.setVisibility(View.VISIBLE);
                holder.tv_gltaxcode.setText(glModel.getTaxAuth()+"-"+ glModel.getTaxAuthname());
                holder.tv_gltax.setText(formatm.format(glModel.GetTaxAmount()));
            }

            // Reset before summing so repeated getView calls do not pile up. For example, lines of
            // 100.00 with tax 5.00 and 50.00 with tax -2.00 give 100 + 5 + 50 = 155.00, because
            // the negative tax is skipped. The loop runs over the whole list on each row drawn.
            totalAmt = 0.00;
            for (GLAccountModel line : glCartAdapterArrayList) {
                totalAmt = totalAmt + line.GetGLAmount();
                if (line.GetTaxAmount() > 0.00) {
                    totalAmt = totalAmt + line.GetTaxAmount();
                }
            }

            //Total amount view in the activity
            TextView tv_total = this.activity.findViewById(R.id.tv_Total);
            // Same two-decimal pattern as the row amounts, so the total matches their formatting.
            NumberFormat format = new DecimalFormat("#0.00");
            //Assigning total amount
            tv_total.setText(format.format(totalAmt));

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Position must be within 0..size-1, or ArrayList.get throws IndexOutOfBoundsException.
        return glCartAdapterArrayList.get(position);
    }

    @Override
    public int getCount() {
        return glCartAdapterArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it is not stable if the cart is reordered.
        return position;
    }

    //Defining variables to instantiate views
    static class ViewHolder {
        TextView tv_glCode;
        TextView tv_glAmount;
        LinearLayout layout_taxlayout_tax;
        TextView tv_gltaxcode;
        TextView tv_gltax;
    }
}
