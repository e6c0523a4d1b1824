// Stand-in for the receipt printer SDK's Table: a column title line and rows, printed as lines of text.
package com.printer.sdk;

import java.util.ArrayList;
import java.util.List;

public class Table {

    final String column;
    final List<String> rows = new ArrayList<String>();

    public Table(String column, String regularExpression, int[] columnWidth) {
        this.column = column;
    }

    public void addRow(String row) {
        rows.add(row);
    }
}
