package app.barcode;

/**
 * Told about the delete button of a scanned value's row. Its one implementation is
 * BarcodeListAdapter, which the row's click action casts to.
 */
public interface BarcodeItemListener {
}
