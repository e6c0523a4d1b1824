/*
 * Supplies a ListView or similar AdapterView with order lines, one row per line showing its
 * description, quantity and price. Each row is inflated once and its views are cached in a
 * ViewHolder tag. The rows are filled from the list given to the constructor.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Model.orderLines;
import com.Welrolix.invoice_fuel.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class orderlist_adapter extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only refers to the row currently being filled.
     */
    private ViewHolder holder;
    private final Activity activity;
    private final ArrayList<orderLines> orderlineModels;
    private NumberFormat formatter;


    public orderlist_adapter(final Activity activity, final ArrayList<orderLines> orderlineModels) {

        this.orderlineModels = orderlineModels;


        this.activity = activity;
        // One shared formatter prints quantities and prices with exactly two decimals, for example
        // 4 as "4.00".
        formatter = new DecimalFormat("#0.00");
    }



    @Override
    public int getCount() {
        return orderlineModels.size();
    }

    @Override
    public Object getItem(int position) {

        return orderlineModels.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Uses the position as the id, so ids follow the list order rather than identifying
        // particular lines.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        /** Inflate the row once and keep its views in a ViewHolder */
        if (convertView == null) {
            // Inflated with a null parent, so the row's layout parameters come from the list
            // rather than from the XML root.
            convertView = layoutInflater.inflate(R.layout.orderlist_item, null);
            holder = new ViewHolder();
            holder.itemName = convertView.findViewById(R.id.itemname);
            holder.itemQty = convertView.findViewById(R.id.itemQty);
            holder.itemPrice = convertView.findViewById(R.id.itemPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /** Set the order line values on the held views */
        final orderLines orderLine = orderlineModels.get(position);

        holder.itemName.setText(orderLine.getDescription());
        holder.itemQty.setText(formatter.format(orderLine.getQuantity()));
        holder.itemPrice.setText(formatter.format(orderLine.getPrice()));

        return convertView;
    }


    static class ViewHolder {
        TextView itemName;
        TextView itemQty;
        TextView itemPrice;
    }

}
