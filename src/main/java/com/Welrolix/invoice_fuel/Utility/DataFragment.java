package com.Welrolix.invoice_fuel.Utility;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment kept across activity recreation. It holds the running task, so a recreated
 * activity can find it by tag and attach itself to it again.
 */
public class DataFragment extends Fragment {

    private Object data;

    public DataFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void removeData() {
        data = null;
    }
}
