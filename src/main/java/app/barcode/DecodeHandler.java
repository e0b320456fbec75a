/*
 * Decodes camera preview frames on the decode thread and reports each outcome to the
 * CaptureHandler. A decode message carries the frame bytes in obj and the width and height in arg1
 * and arg2. The frame is rotated if its orientation differs from the viewfinder's, cropped to the
 * viewfinder's scan rectangle, binarized and passed to a MultiFormatReader set up with the
 * thread's format hints. A hit goes back as code 2131296808 with the Result and a greyscale bitmap
 * of the crop, and a miss as code 2131296807. The stop code clears running and quits this thread's
 * looper.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltaria.engine.widget.barcode2.BarcodeViewFinder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;

public final class DecodeHandler extends Handler {
    public final CaptureHandler resultHandler;
    public final MultiFormatReader reader;
    /**
     * Cleared by the stop message; any message still queued after that is ignored.
     */
    public boolean running = true;

    public DecodeHandler(CaptureHandler resultHandler, EnumMap<DecodeHintType, Object> hints) {
        this.resultHandler = resultHandler;
        // One reader serves every frame; it is used only on the decode thread, one frame at a
        // time.
        this.reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }

        switch (message.what) {
            case 2131296806: // decode barcode

                byte[] data = (byte[]) message.obj;
                int width = message.arg1;
                int height = message.arg2;
                BarcodeViewFinder viewfinder = resultHandler.viewfinder;
                byte[] frameData;
                int frameWidth;
                int frameHeight;
                // Rotate the frame by 90 degrees when its orientation doesn't match the viewfinder's
                if (viewfinder.landscape ? height > width : width > height) {
                    // Same length as the input, but only the first width*height bytes, the
                    // luminance plane that PlanarYUVLuminanceSource reads, are moved; the rest
                    // stays zero.
                    frameData = new byte[data.length];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // Rotates clockwise: pixel (x, y) lands in row x, column height-1-y of
                            // a frame that is height wide. With width 4 and height 3, pixel (1, 0)
                            // at index 1 goes to 1*3+3-0-1 = 5, which is row 1, column 2, the
                            // right edge.
                            frameData[x * height + height - y - 1] = data[y * width + x];
                        }
                    }
                    frameWidth = height;
                    frameHeight = width;
                } else {
                    frameData = data;
                    frameWidth = width;
                    frameHeight = height;
                }

                // Reuse the scan area while the frame size stays the same
                Rect scanRect = viewfinder.scanRect;
                Rect cropRect;
                if (scanRect != null && scanRect.width() == frameWidth && viewfinder.scanRect.height() == frameHeight) {
                    cropRect = viewfinder.scanRect;
                } else {
                    Rect frameRect = viewfinder.bounds;
                    // Scan height is capped at the viewfinder height.
                    if (frameHeight > frameRect.height()) {
                        // The new rectangle is stored on the viewfinder, where the size check
                        // above reads it for the next frame.
                        viewfinder.scanRect = BarcodeViewFinder.computeFrame(frameWidth, frameRect.height());
                    } else {
                        viewfinder.scanRect = BarcodeViewFinder.computeFrame(frameWidth, frameHeight);
                    }
                    cropRect = viewfinder.scanRect;
                }

                Result rawResult = null;
                PlanarYUVLuminanceSource source = null;
                // If scanRect is still null, no source is built and the frame is reported as a
                // miss.
                if (cropRect != null) {
                    // The final false means the crop is not mirrored horizontally.
                    source = new PlanarYUVLuminanceSource(frameData, frameWidth, frameHeight,
                            cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false);
                }
                if (source != null) {
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    try {
                        // decodeWithState reuses the hints set in the constructor instead of
                        // taking them per call; a ReaderException means no barcode was found in
                        // this crop.
                        rawResult = reader.decodeWithState(bitmap);
                    } catch (ReaderException re) {
                        // continue
                    } finally {
                        // Clears per-decode state in the format readers whether or not decoding
                        // succeeded.
                        reader.reset();
                    }
                }

                // rawResult is non-null only when a source was built, so source is non-null here.
                if (rawResult != null) {
                    // Send result back to creator
                    Message msg = Message.obtain(resultHandler, 2131296808, rawResult);
                    Bundle bundle = new Bundle();
                    int barcodeWidth = source.getWidth();
                    int barcodeHeight = source.getHeight();
                    // One ARGB pixel for each cropped luminance byte.
                    int[] pixels = new int[barcodeWidth * barcodeHeight];

                    // getMatrix holds only the cropped rows, one after another.
                    byte[] barcodeBytes = source.getMatrix();
                    int inputOffset = 0;
                    for (int y = 0; y < barcodeHeight; y++) {
                        int outputOffset = y * barcodeWidth;
                        for (int x = 0; x < barcodeWidth; x++) {
                            int grey = barcodeBytes[inputOffset + x] & 0xff;
                            // The byte is masked to 0..255, then multiplied by 0x010101 to copy it
                            // into red, green and blue, with alpha forced to 0xFF: grey 0x80 gives
                            // 0xFF808080.
                            pixels[outputOffset + x] = (0xFF000000 | (grey * 0x00010101));
                        }
                        // Steps by the crop width to reach the next row.
                        inputOffset += barcodeWidth;
                    }
                    // The receiver owns this bitmap; CaptureHandler recycles it after the beep.
                    Bitmap barcodeBitmap = Bitmap.createBitmap(barcodeWidth, barcodeHeight, Bitmap.Config.ARGB_8888);
                    barcodeBitmap.setPixels(pixels, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeHeight);
                    bundle.putParcelable("barcode_bitmap", barcodeBitmap);
                    msg.setData(bundle);
                    msg.sendToTarget();
                } else {
                    // A miss carries no data; CaptureHandler answers it by requesting a new frame.
                    Message message1 = Message.obtain(resultHandler, 2131296807);
                    message1.sendToTarget();
                }

                break;
            case 2131297019: // stop
                this.running = false;
                // Quitting the looper lets DecodeThread.run return.
                Looper.myLooper().quit();
                break;
        }
    }
}
