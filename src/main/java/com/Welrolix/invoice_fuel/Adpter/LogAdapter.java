/*
 * Shows a list of LogModel records, each row with post date, type, status, reference number,
 * tendered and amount. getView inflates logitem_layout only when no recycled row is given and
 * keeps its six TextViews in a ViewHolder tag. It then fills them from the record at the requested
 * position. The post date is formatted as "MMM-dd-yyyy HH:mm:ss", and every text value is trimmed
 * before display.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.Model.LogModel;
import com.Welrolix.invoice_fuel.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

//-------------------------------------------------------------------+
//                  LogAdapter.java                                   |
//                                                                    |
//    Using  for show Logs list  in adpter                            |
//--------------------------------------------------------------------+

public class LogAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor; getCount and getView read it live.
     */
    private final ArrayList<LogModel> LogModels;
    private final Activity activity;
    /**
     * Overwritten on each getView call; it refers only to the row being bound.
     */
    private ViewHolder holder;

    public LogAdapter(Activity activity, ArrayList<LogModel> LogModels) {
        this.LogModels = LogModels;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return LogModels.size();
    }

    @Override
    public Object getItem(int position) {
        return LogModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated only when none is recycled; otherwise its cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.logitem_layout, null);
            holder = new ViewHolder();
            holder.postDate = convertView.findViewById(R.id.postDate);
            holder.Type = convertView.findViewById(R.id.type);
            holder.Status = convertView.findViewById(R.id.Status);
            holder.Refno = convertView.findViewById(R.id.refno);
            holder.Tendered = convertView.findViewById(R.id.Tendered);
            holder.Amount = convertView.findViewById(R.id.amount);

            // Storing the holder as the tag lets recycled rows skip the six findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call because a recycled row still holds the previous record's
        // text.
        LogModel log = LogModels.get(position);
        // Uses the default locale and time zone, so the month abbreviation follows the device
        // locale. HH is the 24-hour clock.
        DateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
        // DateFormat.format(Object) accepts a Date or Number; any other type throws
        // IllegalArgumentException.
        holder.postDate.setText(sdf.format(log.getPostdate()).trim());
        // Each getter must return non-null, or trim throws NullPointerException.
        holder.Status.setText(log.getStatus().trim());
        holder.Type.setText(log.getType().trim());
        holder.Refno.setText(log.getRefNo().trim());
        holder.Tendered.setText(log.getTendered().trim());
        holder.Amount.setText(log.getAmount().trim());

        return convertView;
    }

    //Defining views to instantiate
    static class ViewHolder {
        TextView postDate;
        TextView Type;
        TextView Status;
        TextView Refno;
        TextView Tendered;
        TextView Amount;
    }
}
