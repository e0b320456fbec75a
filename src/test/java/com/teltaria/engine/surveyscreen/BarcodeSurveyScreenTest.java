package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.barcode.ScannerView;
import com.teltaria.engine.widget.barcode2.SurveyBarcodeCapture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeSurveyScreenTest.KeptOpenAssetFd.class)
public class BarcodeSurveyScreenTest {

    /**
     * Closing a descriptor makes Robolectric reach into java.io.FileDescriptor, which JDK 17 refuses
     * without --add-opens java.base/java.io; the beep's descriptor stays open in the test.
     */
    @Implements(AssetFileDescriptor.class)
    public static class KeptOpenAssetFd {
        @Implementation
        protected void close() {
        }
    }

    private static final String BARCODE = "ScreenTypeRefCode:'barcode',ScreenText:'Scan the tag',Attributes:["
            + "{AttributeRefCode:'MinAnswers',AttributeValue:'1'}]";

    private static void await(BooleanSupplier done, String what) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** An NV21 preview frame of a white scene with the QR code of text in its middle. */
    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        int size = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    frame[(top + y) * width + left + x] = 16;
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedAndTypedCodesAreStoredAsJsonArray() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        ScreenHost host = new ScreenHost(BARCODE);
        shadowOf((Application) host.context).grantPermissions(Manifest.permission.CAMERA);
        BarcodeSurveyScreen screen = host.screen(BarcodeSurveyScreen.class);
        SurveyBarcodeCapture capture = screen.barcodeCapture;
        // Required and empty: refused.
        assertFalse(host.activity.header.nextButton.isEnabled());

        capture.leftButton.performClick();
        ScannerView scanner = capture.scanner;
        assertNotNull(scanner);
        await(() -> scanner.cameraPreview.previewView.getParent() != null, "camera opened");
        // The platform hands the preview's texture over once the view is drawn.
        scanner.cameraPreview.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        await(() -> scanner.decodeHandler.scanning, "scanning");
        Camera camera = scanner.cameraManager.cameraHolder.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameWithQrCode("PARCEL-4711", size.width, size.height));
        await(() -> capture.scanner == null, "scan finished and camera closed");
        MediaPlayer beep = (MediaPlayer) scanner.beepManager.target;
        assertTrue(shadowOf(beep).getState() == ShadowMediaPlayer.State.STARTED
                || shadowOf(beep).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        assertEquals(Collections.singletonList("PARCEL-4711"), screen.listAdapter.items);
        assertTrue(host.activity.header.nextButton.isEnabled());

        // Typed by hand: the right button switches to typing, the left one takes the value.
        capture.rightButton.performClick();
        capture.editText.setText(" BOX 9 ");
        capture.leftButton.performClick();
        assertEquals(Arrays.asList("PARCEL-4711", "BOX 9"), screen.listAdapter.items);

        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(BarcodeSurveyScreen.class);
        assertEquals(Collections.singletonList("[\"PARCEL-4711\",\"BOX 9\"]"), host.stored(screen));
        assertEquals(Arrays.asList("PARCEL-4711", "BOX 9"), screen.listAdapter.items);
        assertNull(screen.barcodeCapture.scanner);
    }
    @Test
    public void singleCodeIsStoredAsOneElementArrayAndEmptyEntryClearsIt() throws Exception {
        ScreenHost host = new ScreenHost("ScreenTypeRefCode:'barcode',ScreenText:'One code',Attributes:["
                + "{AttributeRefCode:'MinAnswers',AttributeValue:'1'},{AttributeRefCode:'MaxAnswers',AttributeValue:'1'}]");
        BarcodeSurveyScreen screen = host.screen(BarcodeSurveyScreen.class);
        // A maximum of one takes a single code, here a required one.
        assertFalse(host.activity.header.nextButton.isEnabled());
        screen.barcodeCapture.rightButton.performClick();
        screen.barcodeCapture.editText.setText("SN-001");
        screen.barcodeCapture.leftButton.performClick();
        assertTrue(host.activity.header.nextButton.isEnabled());
        assertTrue(screen.listAdapter.isEmpty());

        host.next();
        host.back();
        screen = host.screen(BarcodeSurveyScreen.class);
        assertEquals(Collections.singletonList("[\"SN-001\"]"), host.stored(screen));
        assertEquals("SN-001", screen.barcodeCapture.getBarcodeData());

        // Typing starts from the stored code; taking an empty entry clears it.
        screen.barcodeCapture.rightButton.performClick();
        assertEquals("SN-001", screen.barcodeCapture.editText.getText().toString());
        screen.barcodeCapture.editText.setText("  ");
        screen.barcodeCapture.leftButton.performClick();
        assertFalse(screen.barcodeCapture.hasData);
        assertFalse(host.activity.header.nextButton.isEnabled());
    }
}
