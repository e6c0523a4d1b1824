package com.Welrolix.invoice_fuel.Utility;

import android.widget.EditText;

/**
 * Small helpers shared by the payment terminal screens.
 */
public class Util {

    /**
     * The text of the field, or def when the field is empty.
     */
    public static String getStringFromEdit(EditText edit, String def) {
        String text = edit.getText().toString();
        if (text.length() == 0) {
            return def;
        }
        return text;
    }

    /**
     * One receipt table row: left text on the left, right text on the right.
     */
    public static String paddingLine(String left, String right) {
        return "<tr><td align=\"left\">" + left + "</td><td align=\"right\">" + right + "</td></tr>";
    }

    /**
     * One receipt table row with the text centred across both columns.
     */
    public static String paddingLine(String text) {
        return "<tr><td colspan=\"2\" align=\"center\">" + text + "</td></tr>";
    }

    /**
     * The text between &lt;tag&gt; and &lt;/tag&gt; in xml, or "" when the tag is not there.
     */
    public static String findXMl(String xml, String tag) {
        String open = "<" + tag + ">";
        int start = xml.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        int end = xml.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return "";
        }
        return xml.substring(start, end);
    }
}
