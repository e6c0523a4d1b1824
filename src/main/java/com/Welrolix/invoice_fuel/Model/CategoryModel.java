/*
 * Immutable category record: a code, a display name, a category colour and a text colour, all
 * strings read back through getters.
 */
package com.Welrolix.invoice_fuel.Model;

public class CategoryModel {
    private final String categoryCode;
    private final String categoryName;

    private final String category_color;
    private final String cat_color_text;


    /**
     * Arguments are stored as given with no checks, so null or empty values pass straight through
     * to the getters.
     */
    public CategoryModel (String categoryCode, String categoryName, String category_color, String cat_color_text){
        this.categoryCode = categoryCode;
        this.categoryName = categoryName;
        this.category_color = category_color;
        this.cat_color_text = cat_color_text;
    }

    public String getCategoryCode(){
        return categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategory_color() {
        return category_color;
    }

    public String getcat_color_text() {
        return cat_color_text;
    }
}
