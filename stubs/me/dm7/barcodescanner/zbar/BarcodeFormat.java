// Stand-in for the barcodescanner library's me.dm7.barcodescanner.zbar.BarcodeFormat: a plain replacement holding the format's name.
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {
    private final String name;

    public BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
