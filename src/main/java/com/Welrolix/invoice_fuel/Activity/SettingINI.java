/*
 * Keeps terminal communication settings and log settings together in one Java Properties file, and
 * rebuilds a CommSetting from it. Every public method reads the file through load, which returns
 * empty Properties when the file is missing or unreadable. Each save then merges its own keys into
 * what was read and rewrites the whole file. This lets the comm keys and the log keys survive each
 * other's saves. I/O errors are logged, not thrown.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.util.Log;

import com.pax.poslink.CommSetting;
import com.pax.poslink.LogSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes setting.ini, the key=value file the terminal comm settings and the log
 * settings are kept in.
 */
public class SettingINI {

    private static final String TAG = "SettingINI";

    /**
     * The comm settings saved in the file. Keys missing from the file, or a missing file, keep
     * CommSetting's own defaults.
     */
    public static CommSetting getCommSettingFromFile(String fileName) {
        Properties ini = load(fileName);
        CommSetting commSetting = new CommSetting();
        commSetting.setType(ini.getProperty("CommType", commSetting.getType()));
        commSetting.setTimeOut(ini.getProperty("TimeOut", commSetting.getTimeOut()));
        commSetting.setSerialPort(ini.getProperty("SerialPort", commSetting.getSerialPort()));
        commSetting.setBaudRate(ini.getProperty("BaudRate", commSetting.getBaudRate()));
        commSetting.setDestIP(ini.getProperty("DestIP", commSetting.getDestIP()));
        commSetting.setDestPort(ini.getProperty("DestPort", commSetting.getDestPort()));
        commSetting.setMacAddr(ini.getProperty("MacAddr", commSetting.getMacAddr()));
        return commSetting;
    }

    public static void saveCommSettingToFile(String fileName, CommSetting commSetting) {
        // Loading first keeps keys this method does not set, such as LogMode and LogLevel, in the
        // rewritten file.
        Properties ini = load(fileName);
        // Properties rejects null values, so a null from any getter throws NullPointerException
        // here and nothing is written.
        ini.setProperty("CommType", commSetting.getType());
        ini.setProperty("TimeOut", commSetting.getTimeOut());
        ini.setProperty("SerialPort", commSetting.getSerialPort());
        ini.setProperty("BaudRate", commSetting.getBaudRate());
        ini.setProperty("DestIP", commSetting.getDestIP());
        ini.setProperty("DestPort", commSetting.getDestPort());
        ini.setProperty("MacAddr", commSetting.getMacAddr());
        save(fileName, ini);
    }

    /**
     * Writes LogSetting's current mode and level into the file beside the comm settings.
     */
    public static void saveLogSettingToFile(String fileName) {
        Properties ini = load(fileName);
        // Both values are stored as decimal text from String.valueOf.
        ini.setProperty("LogMode", String.valueOf(LogSetting.getLogMode()));
        ini.setProperty("LogLevel", String.valueOf(LogSetting.getLevel()));
        save(fileName, ini);
    }

    private static Properties load(String fileName) {
        Properties ini = new Properties();
        File file = new File(fileName);
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                // If parsing fails partway, the keys read before the error stay in ini and are
                // returned.
                ini.load(in);
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "read " + fileName, e);
            }
        }
        return ini;
    }

    private static void save(String fileName, Properties ini) {
        try {
            // FileOutputStream truncates the existing file, which is why the full merged
            // Properties is written rather than only the changed keys.
            OutputStream out = new FileOutputStream(fileName);
            ini.store(out, "setting.ini");
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "write " + fileName, e);
        }
    }
}
