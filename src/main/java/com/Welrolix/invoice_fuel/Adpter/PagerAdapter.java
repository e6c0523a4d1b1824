/*
 * Gives a ViewPager a fixed number of pages, set at construction. Each requested position gets a
 * new TabFragment_recycler built with no arguments, so the position is not passed to it.
 */
package com.Welrolix.invoice_fuel.Adpter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.Welrolix.invoice_fuel.Utility.TabFragment_recycler;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private final int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return new TabFragment_recycler();
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
