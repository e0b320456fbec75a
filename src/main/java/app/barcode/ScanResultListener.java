/*
 * Receives a scan's barcode format and text, or notice that scanning stopped.
 */
package app.barcode;

public interface ScanResultListener {

    void onBarcodeResult(String type, String value);

    void onScanStopped();

}
