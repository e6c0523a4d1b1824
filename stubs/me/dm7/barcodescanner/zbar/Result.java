// Stand-in for the barcodescanner library's me.dm7.barcodescanner.zbar.Result: a plain replacement holding a scan's contents and format.
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String contents;
    private final BarcodeFormat barcodeFormat;

    public Result(String contents, String formatName) {
        this.contents = contents;
        this.barcodeFormat = new BarcodeFormat(formatName);
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
