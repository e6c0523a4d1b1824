/*
 * Stores key/value settings in two places: SharedPreferences named PREF_NAME and a text file
 * "setting.dat" in the app's files directory, which holds one "key=value" line per entry. Each
 * setter writes both stores. Each getter reads only the file, through readSettings, so the
 * SharedPreferences copy is never read back here. writeSettings rewrites the whole file, replacing
 * the line for an existing key or appending a new one. A missing file, a missing key or a read
 * error all come back as "", which getBoolean and getInt turn into false and 0.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PrefUtils {

    public static final String PREF_NAME = "config";

    /**
     * Reads the file twice, once for the empty check and once to parse. Boolean.parseBoolean gives
     * true only for "true" in any letter case, so any other stored text reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        if (readSettings(context, key).equals("")) {
            return false;
        } else {
            return Boolean.parseBoolean(readSettings(context, key));
        }
    }

    /**
     * apply() saves the SharedPreferences copy asynchronously, while the file is written at once.
     * The boolean returned by writeSettings is dropped, so a failed file write goes unnoticed
     * here.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
        writeSettings(context, key, String.valueOf(value));
    }

    public static String getString(Context context, String key) {

        return readSettings(context, key);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
        writeSettings(context, key, String.valueOf(value));
    }

    /**
     * Empty text maps to 0, but non-numeric text such as "abc" makes Integer.parseInt throw
     * NumberFormatException out to the caller.
     */
    public static int getInt(Context context, String key) {
        if (readSettings(context, key).equals("")) {
            return 0;
        } else {
            return Integer.parseInt(readSettings(context, key));
        }
    }

    public static void setInt(Context context, String key, int value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
        writeSettings(context, key, String.valueOf(value));
    }

    /**
     * Same storage steps as setString. The toast is shown whether or not the file write succeeded.
     */
    public static void saveWifiAddress(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
        writeSettings(context, key, String.valueOf(value));
        Toast.makeText(context, "Saved Successfully", Toast.LENGTH_SHORT).show();
    }

    public static String getWifiAddress(Context context, String key) {
        return readSettings(context, key);
    }


    /**
     * Loads every line of the file into contents, swaps in the new value on each line whose key
     * matches, appends the pair if no line matched, then overwrites the file. For example, with
     * "a=1\r\nb=2\r\n" on disk, writeSettings(ctx, "b", "3") writes "a=1\r\nb=3\r\n". Any
     * exception makes it return false.
     */
    public static boolean writeSettings(Context parentContext, String field, String value) {
        boolean writeSuccessfull = true;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            File setting;
            setting = new File(parentContext.getFilesDir() + "/" + "setting.dat");
            // Creating an empty file first lets the reader below open it on the very first write
            // instead of failing.
            if (!setting.exists()) {
                setting.createNewFile();
            }
            reader = new BufferedReader(new FileReader(setting));
            String contents = "";
            String line;
            String values[];
            boolean alreadyExists = false;
            while ((line = reader.readLine()) != null) {
                // The key is the text before the first '=', the same key readSettings compares
                // against.
                values = line.split("=");
                if (values[0].equals(field)) {
                    line = field + "=" + value;
                    Log.d("File writer", line);
                    alreadyExists = true;
                }
                // Each kept line is re-terminated with "\r\n". readLine strips either ending, so
                // the file stays readable line by line.
                contents += line + "\r\n";
            }
            if (!alreadyExists) {
                // When the file was empty, the first pair is written without a trailing line
                // break. The next rewrite adds one, because each line read back gets "\r\n"
                // appended.
                if (contents.equals("")) {
                    contents = field + "=" + value;
                } else {
                    contents += field + "=" + value + "\r\n";
                }
            }
            // FileWriter without append truncates the file, so contents must already hold every
            // line to keep.
            writer = new BufferedWriter(new FileWriter(setting));
            writer.write(contents);
        } catch (Exception e) {
            writeSuccessfull = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        return writeSuccessfull;
    }

    /**
     * Returns the trimmed value of the first line whose key equals field, or "" when the file or
     * key is missing. The trim also strips any stray '\r'.
     */
    public static String readSettings(Context parentContext, String field) {
        BufferedReader reader = null;
        try {
            File setting;
            setting = new File(parentContext.getFilesDir() + "/" + "setting.dat");
            if (!setting.exists()) {
                return "";
            }

            reader = new BufferedReader(new FileReader(setting));
            String line;
            String elements[];
            while ((line = reader.readLine()) != null) {
                // A limit of 2 keeps '=' inside values, so "url=a=b" yields "a=b", and "key="
                // yields "". A line that is only the key with no '=' gives one element, so
                // elements[1] throws, and the catch below turns that into "".
                elements = line.split("=", 2);
                if (elements[0].equals(field)) {
                    Log.d("File Reader", elements[1]);
                    return elements[1].trim();
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }
}
