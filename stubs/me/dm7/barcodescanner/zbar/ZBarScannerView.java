// Stand-in for the barcodescanner library's me.dm7.barcodescanner.zbar.ZBarScannerView: the camera is a device,
// so this plain view decodes nothing; deliver(Result) hands a scan to the registered handler.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.View;

public class ZBarScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void deliver(Result result) {
        resultHandler.handleResult(result);
    }
}
