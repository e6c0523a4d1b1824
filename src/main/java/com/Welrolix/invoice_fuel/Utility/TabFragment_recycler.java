/*
 * Shows the products of one category tab of Sales_Activity in a two-column RecyclerView grid. A
 * load reads the category code for the pager's current page from Sales_Activity.categori_list_code
 * and the text of Sales_Activity.edSearchQuery. It then queries DBHelper with a WHERE fragment
 * built from them, sending the "all" code through loadAllTab, and hands the resulting list to a
 * new Recycler_view_adpter. setUserVisibleHint loads each time the tab turns visible while
 * attached. onViewCreated loads only when the visible flag is already set and nothing has loaded
 * yet, which covers visibility reported before the view existed. The class also has builders for a
 * four-cells-per-row TableLayout of coloured product buttons, shaded with darker.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Welrolix.invoice_fuel.Activity.Sales_Activity;
import com.Welrolix.invoice_fuel.Adpter.Recycler_view_adpter;
import com.Welrolix.invoice_fuel.Model.MainActivityModel;
import com.Welrolix.invoice_fuel.R;

import java.util.ArrayList;

public class TabFragment_recycler extends Fragment {
    /**
     * Looked up in onCreateView; each load gives it a fresh two-column GridLayoutManager and
     * adapter.
     */
    RecyclerView recyclerView;
    Recycler_view_adpter adapter;
    private View view;
    /**
     * Table that populateMenus clears and refills; AddProducts relies on it already being
     * assigned, since no other shown code sets it.
     */
    private TableLayout tbl_menu_item_list;
    private TableRow tbl_row;
    private Button btnProductName;
    /**
     * Static, so every instance of this fragment shares it; each load overwrites it with the
     * category code of the pager's current page.
     */
    private static String search;
    /**
     * Result of the latest query; each load replaces the list rather than appending to it.
     */
    private ArrayList<MainActivityModel> lstProductData = new ArrayList<MainActivityModel>();
    /**
     * Set only after a load finishes without an exception; onViewCreated skips loading once it is
     * true, while setUserVisibleHint ignores it.
     */
    private boolean isLoaded = false;
    /**
     * Comma-separated category list read from DBHelper.show_favourites inside loadAllTab and
     * cleared again before that method returns.
     */
    private String favouriteCategories = "";
    private NestedScrollView scrollView;
    /**
     * Last value passed to setUserVisibleHint; onViewCreated reads it to decide whether to load.
     */
    private boolean isVisibleToUser;
    /**
     * Search box text, set at the start of each load before the query is built and read again by
     * loadAllTab.
     */
    private String searchTerm;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         // Inflated without attaching, because the fragment manager attaches the returned view
         // itself.
         view = inflater.inflate(R.layout.recycle_view, container, false);
        recyclerView = view.findViewById(R.id.rvNumbers);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a tab reported visible before its view existed; once isLoaded is true, recreating
        // the view does not query again.
        if (isVisibleToUser && !isLoaded) {
        try {
            DBHelper data_Helper = new DBHelper(getContext());
            // The index is the pager's current item, so the code comes from whichever page is
            // showing.
            search = Sales_Activity.categori_list_code.get(Sales_Activity.viewPager.getCurrentItem());
            // Quotes are doubled so the term stays inside the SQL literal
            searchTerm = Sales_Activity.edSearchQuery.getText().toString().replace("'", "''");
            if (search.equals("all")) {
                loadAllTab(data_Helper);
            }  else {
                // Matches the trimmed category code plus a term found in the name, the code or the
                // trimmed sales category name. With an empty term each LIKE '%%' accepts any
                // non-null value, so the whole category is listed.
                lstProductData = data_Helper.show_product_db("trim(p_Category) ='" + search.trim() + "' and ( p_name LIKE '%"+searchTerm+"%' or  p_code LIKE '%"+searchTerm+"%'  or trim(p_salescategoryName) LIKE '%"+searchTerm+"%')");
            }

            // A new layout manager and adapter replace the previous ones, so the grid shows only
            // this query's list.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter = new Recycler_view_adpter(getActivity(), getContext(), lstProductData);
            recyclerView.setAdapter(adapter);

            // Closed after the query, since the adapter works from the list already built.
            data_Helper.closeDb();
            isLoaded = true;

        } catch (Exception e) {
            // Any failure is only printed; isLoaded stays false, so a later onViewCreated retries.
            e.printStackTrace();
        }
    }
    }
    /**
     * Rebuilds the table from scratch. cnt counts the cells in the row being filled; a TableRow
     * starts when cnt is 0 and is added once it holds four cells or the last product has been
     * placed. For example, six products give one row of four buttons and a second row of two
     * buttons plus two empty layouts.
     */
    private void populateMenus(ArrayList<MainActivityModel> lstProductData) {
        try {

            tbl_menu_item_list = view.findViewById(R.id.tabfragment_table_menu_layout);
            tbl_menu_item_list.removeAllViews();
            int cnt = 0;
            for (int i = 0; i < lstProductData.size(); i++) {
                final MainActivityModel model = lstProductData.get(i);
                if (cnt == 0) {
                    tbl_row = new TableRow(getContext());
                    tbl_row.setGravity(Gravity.LEFT);
                }
                if (cnt < lstProductData.size()) {
                    btnProductName = new Button(getContext());
                    String textColor,backgroundColor;
                    // Colours may be stored with or without a leading '#', which is added before
                    // Color.parseColor, so "FF0000" becomes "#FF0000". An empty text colour makes
                    // charAt(0) throw, and the outer catch ends the build, dropping the row in
                    // progress.
                    if(model.getP_category_text_color().charAt(0) == '#'){
                        btnProductName.setTextColor(Color.parseColor(model.getP_category_text_color()));
                    } else{
                        textColor = "#"+model.getP_category_text_color();
                        btnProductName.setTextColor(Color.parseColor(textColor));
                    }
                    btnProductName.setBackgroundResource(R.drawable.button_selector);
                    // Second state of the selector is a layer list whose second layer holds the gradient
                    StateListDrawable states = (StateListDrawable) btnProductName.getBackground();
                    // Any other structure of button_selector raises a ClassCastException or an
                    // index error here, which ends the build through the outer catch.
                    LayerDrawable drawable = (LayerDrawable) ((DrawableContainer.DrawableContainerState) states.getConstantState()).getChildren()[1];
                    GradientDrawable stateDrawable = (GradientDrawable) drawable.getDrawable(1);
                    // An empty category colour swaps in save_order_btn and skips the gradient.
                    // Otherwise mutate() gives this button its own drawable state, so the new
                    // colours do not reach other buttons built from the same selector. The
                    // gradient then runs from the colour to darker(colour, 0.7).
                    if (model.getP_Category_color().equals("")) {
                        btnProductName.setBackgroundResource(R.drawable.save_order_btn);
                    } else if(model.getP_Category_color().charAt(0) == '#') {
                        ((GradientDrawable) stateDrawable.mutate()).setColors(new int[]{Color.parseColor(model.getP_Category_color()),
                                darker(Color.parseColor(model.getP_Category_color()),0.7f)});
                    } else {
                        backgroundColor = "#"+model.getP_Category_color();
                        ((GradientDrawable) stateDrawable.mutate()).setColors(new int[]{Color.parseColor(backgroundColor),
                                darker(Color.parseColor(backgroundColor),0.7f)});
                    }

                    final String name = model.getProductName();
                    model.getProdcutPrice();
                    model.getActualPrice();
                    model.getProductCode();
                    model.getProductTaxAmt();
                    btnProductName.setText(name);

                    model.getP_quantity_breakup();
                    model.getProductDiscount();
                    model.getActual_discount().doubleValue();
                    model.getManual_discount().doubleValue();
                    final Integer controlled = model.getControlled();
                    final Integer serialised = model.getSerialised();
                    model.getSerialnumberscount();
                    model.getSalescategoryName();

                    btnProductName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (controlled==1) {
                                if (serialised == 1) {
                                }
                            }
                       }
                    });
                    // Buttons and filler layouts share MATCH_PARENT params so that each cell fills
                    // its share of the row.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

                    btnProductName.setGravity(Gravity.CENTER);
                    btnProductName.setLayoutParams(params);
                    btnProductName.setTextSize(17);
                    btnProductName.setPadding(10, 10, 10, 10);
                    btnProductName.setMinHeight(180);
                    tbl_row.addView(btnProductName);
                    cnt++;
                    // Rows hold four cells; the last row is padded with empty layouts
                    if (cnt == 4 || (cnt <= 4 && lstProductData.size() - 1 == i)) {
                        if (tbl_row.getChildCount() < 4) {
                            // A last row holding two buttons gets 4 - 2 = 2 empty layouts, so
                            // every row ends with four children.
                            int lessCellCnt = 4 - tbl_row.getChildCount();
                            for (int l = 0; l < lessCellCnt; l++) {
                                LinearLayout linearLayout = new LinearLayout(getContext());
                                linearLayout.setLayoutParams(params);
                                tbl_row.addView(linearLayout);
                            }
                        }
                        // A row enters the table only when it is complete; cnt then resets, so the
                        // next product starts a new row.
                        tbl_menu_item_list.addView(tbl_row);
                        cnt = 0;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills rows already present in tbl_menu_item_list rather than creating them, so populateMenus
     * must have built the table first. start is the index of the first product of row rowsToAdd,
     * counted from 1: rowsToAdd 2 gives 4*2-4 = 4. The bound (rowsToAdd+5)*4 is re-read on each
     * pass and grows as rowsToAdd grows, so the i < list.size() test is what stops work at the end
     * of the list.
     */
    private void AddProducts(ArrayList<MainActivityModel> list, int rowsToAdd) {
        int start = rowsToAdd*4-4;
        try {

            int cnt = 0;

            for (int i = start; i <  (rowsToAdd+5)*4; i++) {
                if(i < list.size()) {
                    final MainActivityModel model = list.get(i);

                    if (cnt == 0) {
                        // Takes the existing row at index rowsToAdd-1; if the table has no such
                        // row this returns null, and the next line throws into the catch.
                        tbl_row = (TableRow) tbl_menu_item_list.getChildAt(rowsToAdd - 1);
                        tbl_row.setGravity(Gravity.LEFT);
                    }
                    if (cnt < list.size()) {
                        btnProductName = new Button(getContext());
                        String textColor, backgroundColor;
                        if (model.getP_category_text_color().charAt(0) == '#') {
                            btnProductName.setTextColor(Color.parseColor(model.getP_category_text_color()));
                        } else {
                            textColor = "#" + model.getP_category_text_color();
                            btnProductName.setTextColor(Color.parseColor(textColor));
                        }
                        btnProductName.setBackgroundResource(R.drawable.button_selector);
                        StateListDrawable states = (StateListDrawable) btnProductName.getBackground();
                        LayerDrawable drawable = (LayerDrawable) ((DrawableContainer.DrawableContainerState) states.getConstantState()).getChildren()[1];
                        GradientDrawable stateDrawable = (GradientDrawable) drawable.getDrawable(1);
                        if (model.getP_Category_color().equals("")) {
                            btnProductName.setBackgroundResource(R.drawable.save_order_btn);
                        } else if (model.getP_Category_color().charAt(0) == '#') {
                            ((GradientDrawable) stateDrawable.mutate()).setColors(new int[]{Color.parseColor(model.getP_Category_color()),
                                    darker(Color.parseColor(model.getP_Category_color()), 0.7f)});
                        } else {
                            backgroundColor = "#" + model.getP_Category_color();
                            ((GradientDrawable) stateDrawable.mutate()).setColors(new int[]{Color.parseColor(backgroundColor),
                                    darker(Color.parseColor(backgroundColor), 0.7f)});
                        }

                        final String name = model.getProductName();
                        model.getProdcutPrice();
                        model.getActualPrice();
                        model.getProductCode();
                        model.getProductTaxAmt();
                        btnProductName.setText(name);

                        model.getP_quantity_breakup();
                        model.getProductDiscount();
                        model.getActual_discount().doubleValue();
                        model.getManual_discount().doubleValue();

                        btnProductName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        TableRow.LayoutParams params = new TableRow.LayoutParams(
                                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

                        btnProductName.setGravity(Gravity.CENTER);

                        btnProductName.setLayoutParams(params);
                        btnProductName.setTextSize(17);
                        btnProductName.setPadding(10, 10, 10, 10);
                        btnProductName.setMinHeight(180);
                        // A button is appended only while the row holds exactly cnt children, so
                        // rows that already have their cells are left unchanged.
                        if (tbl_row.getChildCount() == cnt) {
                            tbl_row.addView(btnProductName);
                        }
                        cnt++;
                        // Advancing rowsToAdd selects the next existing row on the following cnt
                        // == 0 pass and moves the loop bound four further.
                        if (cnt == 4 ) {
                            rowsToAdd++;
                        }
                        if (cnt == 4 || (cnt <= 4 && list.size() - 1 == i)) {
                            if (tbl_row.getChildCount() < 4) {
                                int lessCellCnt = 4 - tbl_row.getChildCount();
                                for (int l = 0; l < lessCellCnt; l++) {
                                    LinearLayout linearLayout = new LinearLayout(getContext());
                                    linearLayout.setLayoutParams(params);
                                    tbl_row.addView(linearLayout);
                                }
                            }


                            // Unlike populateMenus, the row is not added to the table here,
                            // because it was taken from the table.
                            cnt = 0;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Scales each colour channel by factor and keeps alpha. The int cast truncates, so a factor of
     * 0.7 turns #FF8000 into red 178 (from 178.5), green 89 (from 89.6) and blue 0. Math.max keeps
     * a channel from going below 0 when the factor is negative.
     */
    public static int darker (int color, float factor) {
        int a = Color.alpha( color );
        int r = Color.red( color );
        int g = Color.green( color );
        int b = Color.blue( color );

        return Color.argb( a,
                Math.max( (int)(r * factor), 0 ),
                Math.max( (int)(g * factor), 0 ),
                Math.max( (int)(b * factor), 0 ) );
    }

    /** The "all" tab: the products matching the typed term, or with none typed, the favourite categories' products. */
    private void loadAllTab(DBHelper data_Helper) {
        // Read on every call, so a change to the favourites shows on the next load of the "all"
        // tab.
        favouriteCategories = data_Helper.show_favourites();
        if (!searchTerm.equals("")) {
            // With a term, products of every category can match on name, code or sales category
            // name.
            lstProductData = data_Helper.show_product_db("trim(p_name) LIKE '%" + searchTerm + "%' or trim(p_code) LIKE '%" + searchTerm + "%' or trim(p_salescategoryName) LIKE '%" + searchTerm + "%'");
        } else {
            // Turns the comma list into quoted IN items: "A,B" becomes ('A','B').
            lstProductData = data_Helper.show_product_db("p_Category in ('" + favouriteCategories.replace(",", "','") + "')");
        }
        // Cleared so that no list carries over between loads.
        favouriteCategories = "";
    }

    /**
     * Called when the pager shows or hides this tab. It records the flag for onViewCreated and,
     * when the tab turns visible while attached, reloads every time regardless of isLoaded. Unlike
     * onViewCreated, it is not wrapped in a try, so a failure propagates to the caller.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;
            if (isVisibleToUser && isAdded()) {
                DBHelper data_Helper = new DBHelper(getContext());
                search = Sales_Activity.categori_list_code.get(Sales_Activity.viewPager.getCurrentItem());
                // Quotes are doubled so the term stays inside the SQL literal
                searchTerm = Sales_Activity.edSearchQuery.getText().toString().replace("'", "''");
                if (search.equals("all")) {
                    loadAllTab(data_Helper);
                }  else if(searchTerm.equals("")) {
                    // With no term, the whole category is listed, matched on the trimmed code.
                    lstProductData = data_Helper.show_product_db("trim(p_Category) ='" + search.trim() + "'");
                }else{
                    // With a term, matches on name or code within the category; unlike
                    // onViewCreated, it does not search the sales category name.
                    lstProductData = data_Helper.show_product_db("(trim(p_Category) ='" + search.trim() + "' and p_name like '%"+searchTerm+"%') or (trim(p_Category) ='" + search.trim() + "' and p_code like '%"+searchTerm+"%')  ");
                }

                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                adapter = new Recycler_view_adpter(getActivity(), getContext(), lstProductData);
                recyclerView.setAdapter(adapter);
                data_Helper.closeDb();
                isLoaded = true;

        }
    }


}
