/*
 * Static helpers that send print jobs to a PrinterInstance from the printer SDK. printNote prints
 * a receipt-style note built from string resources: a title, header lines, the three-row table
 * from printTable1, a footer block and closing lines. printTest prints a sample sheet of
 * alignment, bold, underline and size settings. Both start with initPrinter and end by restoring
 * the font and setPrinter values they began with, and readFromStream reads a whole stream into a
 * String.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.content.res.Resources;

import com.Welrolix.invoice_fuel.R;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.Table;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XTUtils {

    /**
     * Static, so it holds the result of the latest printNote call; printNote also passes it to
     * printTable1 as a parameter.
     */
    private static boolean is58mm;

    public static void printNote(Resources resources, PrinterInstance myPrinter) {
        // Recomputed on each call, so the next note picks up any change to the SDK's paperWidth.
        is58mm = PrinterConstants.paperWidth == 384;
        myPrinter.initPrinter();
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 0);
        myPrinter.printText(resources.getString(R.string.str_note));
        myPrinter.setPrinter(1, 2);

        StringBuffer sb=new StringBuffer();


        myPrinter.setPrinter(13, 1);
        myPrinter.setFont(0, 1, 1, 0, 0);
        myPrinter.printText(resources.getString(R.string.shop_company_title)+"\n");
        myPrinter.setPrinter(13, 0);
        myPrinter.setFont(0, 0, 0, 0, 0);
        // The empty appends add nothing, so the five header resources go out back to back in one
        // printText call, separated only by whatever line breaks the strings themselves contain.
        myPrinter.printText(sb
                .append(resources.getString(R.string.shop_num)).append("")
                .append(resources.getString(R.string.shop_receipt_num)).append("")
                .append(resources.getString(R.string.shop_cashier_num)).append("")
                .append(resources.getString(R.string.shop_receipt_date)).append("")
                .append(resources.getString(R.string.shop_print_time)).append("").toString());

        // The item table sits between the header and the totals.
        printTable1(resources, myPrinter, is58mm);



        // New buffer for the footer: count, total, payment and change, then company name, site,
        // address, telephone and service line. Newlines come only after the name and the address,
        // and both is58mm branches append the same strings.
        sb=new StringBuffer();
        if (is58mm) {
            sb.append(resources.getString(R.string.shop_goods_number));
            sb.append("");
            sb.append(resources.getString(R.string.shop_goods_total_price));
            sb.append("");
            sb.append(resources.getString(R.string.shop_payment));
            sb.append("");
            sb.append(resources.getString(R.string.shop_change));
            sb.append("");
        } else {
            sb.append(resources.getString(R.string.shop_goods_number));
            sb.append("");
            sb.append(resources.getString(R.string.shop_goods_total_price));
            sb.append("");
            sb.append(resources.getString(R.string.shop_payment));
            sb.append("");
            sb.append(resources.getString(R.string.shop_change));
            sb.append("");
        }
        sb.append(resources.getString(R.string.shop_company_name));
        sb.append("\n");
        sb.append(resources.getString(R.string.shop_company_site));
        sb.append("");
        sb.append(resources.getString(R.string.shop_company_address));
        sb.append("\n");
        sb.append(resources.getString(R.string.shop_company_tel));
        sb.append("");
        sb.append(resources.getString(R.string.shop_Service_Line));
        sb.append("");


        if (is58mm) {
            sb.append("");
        } else {
            sb.append("");
        }
        // The whole footer goes out in a single printText call.
        myPrinter.printText(sb.toString());
        myPrinter.setPrinter(13, 1);
        myPrinter.setFont(0, 0, 1, 0, 0);
        myPrinter.printText(resources.getString(R.string.shop_thanks)+"\n");
        // The three trailing newlines feed blank lines after the last text.
        myPrinter.printText(resources.getString(R.string.shop_demo)+"\n\n\n");

        // Font and setPrinter values return to those set at the start of the note, so the next job
        // begins from the same settings.
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 0);

        myPrinter.setPrinter(1, 3);
    }


    /**
     * Builds a Table from the note_title string, an empty second argument and an empty int array
     * for either paper width, adds the bags, hook and umbrella rows, and prints it in one
     * printTable call. Both branches assign the table, so its null initial value is always
     * replaced.
     */
    private static void printTable1(Resources resources, PrinterInstance myPrinter, boolean is58mm) {
        final String title=resources.getString(R.string.note_title);
        Table table = null;

        if (is58mm) {
            table = new Table(title, "", new int[] {});
        } else
        {
            table = new Table(title, "", new int[] {});

        }

            table.addRow(resources.getString(R.string.bags)+"");

            table.addRow(resources.getString(R.string.hook)+"");

            table.addRow(resources.getString(R.string.umbrella)+"");

        myPrinter.printTable(table);
    }

    public static void printTest(Resources resources, PrinterInstance myPrinter) {
        //1.init
        myPrinter.initPrinter();

        //2.print text
        myPrinter.printText(resources.getString(R.string.str_text));
        myPrinter.setPrinter(1, 2);

        //3.align
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 0);
        myPrinter.printText(resources.getString(R.string.str_text_left));
        myPrinter.setPrinter(1, 2);
        myPrinter.setPrinter(13, 1);
        myPrinter.printText(resources.getString(R.string.str_text_center));
        myPrinter.setPrinter(1, 2);
        myPrinter.setPrinter(13, 2);
        myPrinter.printText(resources.getString(R.string.str_text_right));
        myPrinter.setPrinter(1, 3);
        myPrinter.setPrinter(13, 0);

        //4.strong
        myPrinter.setFont(0, 0, 0, 1, 0);
        myPrinter.printText(resources.getString(R.string.str_text_strong));
        myPrinter.setPrinter(1, 2);

        //5.underline
        myPrinter.setFont(0, 0, 0, 0, 1);
        myPrinter.sendBytesData(new byte[]{});
        myPrinter.printText(resources.getString(R.string.str_text_underline));
        myPrinter.sendBytesData(new byte[]{});
        myPrinter.setPrinter(1, 2);

        //6.height
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.printText(resources.getString(R.string.str_text_height));
        // i runs from 0 to 3 and is passed as setFont's second and third arguments, and each line
        // is labelled i + 1, so i = 2 prints "3" followed by the times string.
        for (int i = 0; i < 4; i++) {
            myPrinter.setFont(0, i, i, 0, 0);
            myPrinter.printText((i+1) + resources.getString(R.string.times));
        }

        myPrinter.setPrinter(1, 1);

        //7.bigger
        myPrinter.setPrinter(1, 3);
        // Applies the same four settings, with each line reading bigger, the count and bigger1,
        // and setPrinter(1, 3) after each line.
        for (int i = 0; i < 4; i++) {
            myPrinter.setFont(0, i, i, 0, 0);
            myPrinter.printText( resources.getString(R.string.bigger) +(i + 1) +resources.getString(R.string.bigger1));
            myPrinter.setPrinter(1, 3);
        }
        // Restores the font and setPrinter values used at the start of the sheet.
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 0);
        myPrinter.setPrinter(1, 3);
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes the input and
     * decodes the bytes with the platform default charset. An IOException from read propagates to
     * the caller.
     */
    public static String readFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while((len=in.read(buffer)) != -1){
            bos.write(buffer, 0, len);
        }
        in.close();
        String result = bos.toString();
        bos.close();
        return result;
    }

}
