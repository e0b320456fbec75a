/*
 * Owns the decode thread. run() prepares a looper on the new thread, builds the DecodeHandler
 * there so its messages are handled on that thread, counts down handlerReady, then loops until the
 * handler quits the looper. Callers must wait on handlerReady before reading decodeHandler. The
 * hints limit ZXing to the nine one-dimensional formats plus QR Code and Data Matrix.
 */
package app.barcode;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {

    public static final EnumSet<BarcodeFormat> QR_FORMATS = EnumSet.<BarcodeFormat>of(
            BarcodeFormat.QR_CODE);
    public static final EnumSet<BarcodeFormat> DATA_MATRIX_FORMATS = EnumSet.<BarcodeFormat>of(
            BarcodeFormat.DATA_MATRIX);
    public static final EnumSet<BarcodeFormat> ONE_D_FORMATS;

    static {
        // PDF 417 formats are built but not decoded
        EnumSet.<BarcodeFormat>of(BarcodeFormat.PDF_417);
        EnumSet<BarcodeFormat> productFormats = EnumSet.<BarcodeFormat>of(
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.RSS_14);
        ONE_D_FORMATS = EnumSet.<BarcodeFormat>of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128, BarcodeFormat.ITF);
        // ONE_D_FORMATS ends with four code formats plus five product formats, nine in all.
        ONE_D_FORMATS.addAll(productFormats);
    }

    public DecodeHandler decodeHandler;
    public final CaptureHandler resultHandler;
    public final CountDownLatch handlerReady;
    public final EnumMap<DecodeHintType, Object> hints;

    public DecodeThread(CaptureHandler resultHandler) {
        this.resultHandler = resultHandler;
        handlerReady = new CountDownLatch(1);
        hints = new EnumMap<>(DecodeHintType.class);
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        decodeFormats.addAll(ONE_D_FORMATS);
        decodeFormats.addAll(QR_FORMATS);
        decodeFormats.addAll(DATA_MATRIX_FORMATS);
        // POSSIBLE_FORMATS holds eleven formats; the map goes to the DecodeHandler's reader.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }

    @Override
    public void run() {
        Looper.prepare();
        decodeHandler = new DecodeHandler(resultHandler, hints);
        // Counted down only after decodeHandler is assigned, so a thread that passes await sees
        // the handler set.
        handlerReady.countDown();
        Looper.loop();
    }
}
