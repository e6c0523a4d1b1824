/*
 * Shows file entries as rows with an icon and a name, each entry being a map read by the keys
 * "icon" and "name". Data enters only through setFileListInfo, which replaces the internal list's
 * contents and tells the widget to redraw. Until then the list is empty and no rows appear.
 * getView inflates file_item when no row is recycled, sets an inner layout's height to the value
 * given at construction, and caches the icon and name views in a holder tag.
 */
package com.Welrolix.invoice_fuel.Adpter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Welrolix.invoice_fuel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileManagerAdapter extends BaseAdapter
  {
    private final Context mContext;
    /**
     * Height in pixels given to every row's inner layout, e.g. 120 makes each row's adjustable
     * layout 120 px tall.
     */
    private final int mScreenHeight;

    /**
     * Owned by the adapter: setFileListInfo copies entries into it, so later edits to the caller's
     * list do not change the rows.
     */
    private final List<Map<String, Object>> list = new ArrayList<>();

    public FileManagerAdapter(Context context, int screenHeight)
      {
        this.mContext = context;
        mScreenHeight = screenHeight;
      }

    static class FileMangerHolder
      {
        public ImageView icon;
        public TextView name;
      }

    @Override
    public int getCount()
      {
        return list.size();
      }

    @Override
    public Object getItem(int position)
      {
        return list.get(position);
      }

    @Override
    public long getItemId(int position)
      {
        return position;
      }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
      {
        FileMangerHolder holder;
        View view;
        if (convertView == null)
          {
            holder = new FileMangerHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.file_item, null);
            // The cast to LinearLayout.LayoutParams holds only if this layout's parent in
            // file_item is a LinearLayout.
            LinearLayout layout =  view.findViewById(R.id.for_adjust_listview_item_height);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams();
            param.height = mScreenHeight;
            layout.setLayoutParams(param);

            holder.icon = view.findViewById(R.id.file_item_icon);
            holder.name = view.findViewById(R.id.file_item_name);
            // TextView.setTextSize(float) takes the size in sp.
            holder.name.setTextSize(20);
            holder.name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            view.setTag(holder);
          }
        else
          {
            view = convertView;
            holder = (FileMangerHolder) view.getTag();
          }

        // "icon" must map to an Integer drawable resource ID. A missing key gives null, and
        // unboxing it throws NullPointerException; a value of another type throws
        // ClassCastException.
        holder.icon.setImageResource((Integer) list.get(position).get("icon"));
        holder.name.setText((String) list.get(position).get("name"));
        return view;
      }

    public void setFileListInfo(List<Map<String, Object>> data)
      {
        // Clearing first makes this a full replace rather than an append. If data is null, addAll
        // throws after the list has already been emptied.
        list.clear();
        list.addAll(data);
        // Makes the widget call getCount and getView again so the new entries are drawn.
        notifyDataSetChanged();
      }
  }
