/*
 * Lists fetched serial numbers as checkbox rows and collects the ticked ones into two static
 * parallel lists, values and keys, which the done button sends to Sales_Activity. Each constructor
 * call replaces both lists and seeds them from models already marked checked. getView binds each
 * row's checkbox to its model and also wires Recycler_view_adpter.bt_done, so that static button
 * must be set before the list is drawn. Pressing done adds one order line whose quantity is the
 * number of ticked serials, then closes Recycler_view_adpter.Serial_pro_dialog.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Activity.Sales_Activity;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.Model.SerialNumberModel;
import com.Welrolix.invoice_fuel.R;

import java.util.ArrayList;

public class Serial_Product_Adpter1 extends ArrayAdapter {

    Activity activity;
    ArrayList<SerialNumberModel> pro_list;
    ArrayList<String> pro_list_key;
    /**
     * Static, so the done listener and every row share one pair of lists. Creating another adapter
     * discards the previous selection.
     */
    public static ArrayList<String> serial_pro_value_list, serial_pro_value_key;
    MainActivityModel objModel;
    public Serial_Product_Adpter1(Activity activity, ArrayList<SerialNumberModel> list, ArrayList<String> pro_list_key, MainActivityModel objModel) {
        super(activity, R.layout.serial_pro_list, list);
        this.pro_list = list;
        this.activity = activity;
        this.objModel=objModel;
        this.pro_list_key=pro_list_key;
        serial_pro_value_list = new ArrayList<>();
        serial_pro_value_key = new ArrayList<>();
        for (SerialNumberModel serial : list) {
            if (serial.checked) {
                serial_pro_value_list.add(serial.value);
                serial_pro_value_key.add(serial.key);
            }
        }
    }

    @Override
    public int getCount() {
        return pro_list.size();
    }

    @Override
    public SerialNumberModel getItem(int position) {
        return pro_list.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each bind starts
        // with a checkbox that has no listener.
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        convertView = inflater.inflate(R.layout.serial_pro_list, parent, false);
        viewHolder.textView = convertView.findViewById(R.id.tv_serial_list);
        viewHolder.checkBox = convertView.findViewById(R.id.rowTextView);
        final SerialNumberModel serialNumberModel = getItem(position);
        viewHolder.textView.setText(serialNumberModel.value);
        // The saved tick is applied before the listener is attached, so restoring it does not add
        // the serial to the lists a second time.
        viewHolder.checkBox.setChecked(serialNumberModel.checked);

        // Both lists are shared by every row and by the done button; the constructor starts them
        // with the serials already ticked. Keys and values are added and removed together so the
        // two lists stay parallel, and the tick is kept on the model for the row's next bind.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    serialNumberModel.checked = isChecked;
                    if (isChecked) {
                        serial_pro_value_list.add(serialNumberModel.value);
                        serial_pro_value_key.add(serialNumberModel.key);
                    } else {
                        // ArrayList.remove(Object) drops only the first equal element, so with
                        // duplicate values or keys one copy each is removed.
                        serial_pro_value_list.remove(serialNumberModel.value);
                        serial_pro_value_key.remove(serialNumberModel.key);
                    }
            }
        });

        final String pName=objModel.getProductName();
        final double pPrice=objModel.getProdcutPrice();
        final double actprice=objModel.getActualPrice();
        final String pcode=objModel.getProductCode();
        final double tax_amt=objModel.getProductTaxAmt();
        final String pro_descriptiom=objModel.getpDescrpiton();
        final double breakup_quantity =objModel.getP_quantity_breakup();
        final double discount=objModel.getProductDiscount();
        final double act_discount=objModel.getActual_discount();
        final double dis_manual =objModel.getManual_discount();
        final Integer controlled=objModel.getControlled();
        final Integer serialised=objModel.getSerialised();
        final Integer serialnumberscount=objModel.getSerialnumberscount();
        final String salescategoryName=objModel.getSalescategoryName();

        // Reassigned on every getView. Each assignment carries the same objModel fields, so
        // whichever row binds last supplies the listener.
        Recycler_view_adpter.bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With nothing ticked the dialog just closes and no line is added. Otherwise the
                // quantity passed is the count of ticked serials, e.g. three ticks give quantity
                // 3.
                if(serial_pro_value_list.size()>0){

                    ((Sales_Activity)activity).populateList(pName,pro_descriptiom,serial_pro_value_list.size(),pPrice,pcode,actprice,tax_amt,breakup_quantity,discount,act_discount,dis_manual,controlled,serialised,serialnumberscount,salescategoryName,serial_pro_value_list,serial_pro_value_key);

                    Recycler_view_adpter.Serial_pro_dialog.dismiss();
                }
                else{
                    Recycler_view_adpter.Serial_pro_dialog.dismiss();

                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        CheckBox checkBox;
    }
}
