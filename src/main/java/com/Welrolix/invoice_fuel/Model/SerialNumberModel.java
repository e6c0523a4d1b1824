package com.Welrolix.invoice_fuel.Model;

/**
 * One serial number of the pick dialog: the key and value from the server's serialnumberlist,
 * and whether it starts ticked.
 */
public class SerialNumberModel {
    public String key;
    public String value;
    public boolean checked;

    public SerialNumberModel(String key, String value, boolean checked) {
        this.key = key;
        this.value = value;
        this.checked = checked;
    }
}
