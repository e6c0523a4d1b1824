/*
 * Binds a list of CustomerModel entries to list rows, showing each customer's name, email and
 * phone. getCount and getItem read straight from the list given to the constructor, so rows
 * reflect whatever that list holds when the widget asks. getView inflates list_data_cust only when
 * no recycled row is supplied. It caches the three text views in a ViewHolder stored as the row's
 * tag, then refills them from the customer at the requested position.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Model.CustomerModel;
import com.Welrolix.invoice_fuel.R;

import java.util.ArrayList;

//-------------------------------------------------------------------+
//                  Customer_list_adpter                              |
//                                                                    |
//    Using  for show Customer list  in adpter                        |
//--------------------------------------------------------------------+

public class Customer_list_adpter extends BaseAdapter {
    //Defining variables
    private final ArrayList<CustomerModel> customerModels;
    /**
     * Used only to get the LayoutInflater in getView.
     */
    private final Activity activity;
    /**
     * Overwritten on every getView call, so it refers only to the row currently being bound.
     */
    private Customer_list_adpter.ViewHolder holder;

    //Constructor to initialize values
    public Customer_list_adpter(Activity activity, ArrayList<CustomerModel> customerModels) {
        // The caller's list is kept by reference, so later changes to it appear on the next
        // getCount or getView.
        this.customerModels = customerModels;
        this.activity = activity;
    }

    @Override
    public int getCount() {

        return customerModels.size();
    }

    @Override
    public Object getItem(int position) {

        // Position must lie in 0..size-1, or ArrayList.get throws IndexOutOfBoundsException.
        return customerModels.get(position);
    }

    /**
     * The ID is just the position, so an item's ID changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        //Return item ID
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Getting inflater Object
        LayoutInflater inflater = activity.getLayoutInflater();

        //Using ViewHolder class to optimize performance
        if (convertView == null) {
            // Inflating only when no row is recycled lets the list reuse rows that scroll off
            // screen.
            convertView = inflater.inflate(R.layout.list_data_cust, null);
            //Initiating Views using holder object
            holder = new Customer_list_adpter.ViewHolder();
            holder.cust_name = convertView.findViewById(R.id.tv_cust_name);
            holder.cust_email = convertView.findViewById(R.id.tv_cust_email);
            holder.cust_phone = convertView.findViewById(R.id.tv_cust_phone);
            // Keeping the holder as the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            // The cast assumes the recycled row was inflated by this adapter and carries its
            // ViewHolder tag.
            holder = (Customer_list_adpter.ViewHolder) convertView.getTag();
        }
        // All three fields are set on every call because a recycled row still shows the previous
        // customer's text.
        CustomerModel customer = customerModels.get(position);
        //Assigning values to views.
        holder.cust_name.setText(customer.getCustomerName());
        holder.cust_email.setText(customer.getCustomerEmail());
        holder.cust_phone.setText(customer.getCustomerPhone());
        return convertView;
    }

    //Defining views to instantiate
    static class ViewHolder {
        TextView cust_name;
        TextView cust_email;
        TextView cust_phone;
    }
}
