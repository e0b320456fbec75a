package com.teltaria.engine.surveyscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.font.TypefaceProvider;
import app.photo.CapturePreview;
import app.survey.model.Attachment;
import app.survey.model.AttachmentFile;
import app.survey.model.FileFormat;
import app.view.SurveyHelper;
import com.teltaria.engine.widget.media2.SurveyImageCapture;
import work.runtime.WorkSpecDao;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoSurveyScreenTest.JpegCamera.class)
public class PhotoSurveyScreenTest {

    private static final String PHOTO = "ScreenTypeRefCode:'media',ScreenText:'Take a photo',Attributes:["
            + "{AttributeRefCode:'MinAnswers',AttributeValue:'1'}]";

    /** The picture the camera takes: a real 64x48 JPEG. */
    static byte[] jpeg;

    /** Robolectric's camera hands an empty picture to the JPEG callback; this one hands in jpeg. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback picture) {
            if (shutter != null) {
                shutter.onShutter();
            }
            picture.onPictureTaken(jpeg, null);
        }
    }

    private static void await(BooleanSupplier done, String what) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** Opens the camera from the load button and waits until its preview runs. */
    private static CapturePreview startCamera(SurveyImageCapture capture) throws Exception {
        capture.loadButton.performClick();
        CapturePreview preview = capture.cameraController;
        assertNotNull(preview);
        await(() -> preview.overlay.previewView.getParent() != null, "camera opened");
        // The platform hands the preview's texture over once the view is drawn.
        preview.overlay.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        await(preview.orientationIcon::isEnabled, "preview started");
        return preview;
    }

    /** Takes the picture with the shutter and waits for the camera to close. */
    private static void takePhoto(SurveyImageCapture capture) throws Exception {
        startCamera(capture).orientationIcon.performClick();
        await(() -> capture.cameraController == null, "camera closed");
        assertNotNull(capture.getPhoto());
    }

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        jpeg = out.toByteArray();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void takenPhotoIsStoredAsJpegFileShownAgainAndCleared() throws Exception {
        ScreenHost host = new ScreenHost(PHOTO);
        PhotoSurveyScreen screen = host.screen(PhotoSurveyScreen.class);
        // Required and empty: refused.
        assertFalse(host.activity.header.nextButton.isEnabled());

        takePhoto(screen.imageCapture);
        assertTrue(host.activity.header.nextButton.isEnabled());

        host.next();
        host.screen(ResultScreen.class);
        host.back();
        screen = host.screen(PhotoSurveyScreen.class);
        assertNotNull(screen.imageCapture.getPhoto());
        Attachment[] rows = WorkSpecDao.queryUnsentResults(host.context, screen.answerRecord);
        assertEquals(1, rows.length);
        assertTrue(rows[0].enabled);
        assertEquals(FileFormat.ImageJPG, rows[0].getContentType());
        AttachmentFile file = SurveyHelper.findSurveyRecord(host.context, rows[0]);
        assertArrayEquals(jpeg, Files.readAllBytes(TypefaceProvider.getResourceFile(host.context, file).toPath()));

        screen.imageCapture.clearButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.imageCapture.getPhoto());
        assertFalse(host.activity.header.nextButton.isEnabled());
    }

    @Test
    public void keptPhotoStaysStoredAndClearedPhotoIsDropped() throws Exception {
        ScreenHost host = new ScreenHost("ScreenTypeRefCode:'media',ScreenText:'Photo if you like'");
        takePhoto(host.screen(PhotoSurveyScreen.class).imageCapture);
        host.next();
        host.back();
        // Shown again and left unchanged: the stored photo stays the answer.
        host.next();
        host.back();
        PhotoSurveyScreen screen = host.screen(PhotoSurveyScreen.class);
        assertEquals(1, host.stored(screen).size());
        Attachment row = WorkSpecDao.queryUnsentResults(host.context, screen.answerRecord)[0];
        assertNotNull(SurveyHelper.findSurveyRecord(host.context, row));

        screen.imageCapture.clearButton.performClick();
        host.next();
        host.back();
        screen = host.screen(PhotoSurveyScreen.class);
        assertNull(screen.imageCapture.getPhoto());
        assertTrue(host.stored(screen).isEmpty());
        assertNull(SurveyHelper.findSurveyRecord(host.context, row));
    }

    @Test
    public void pictureTheCameraFailsToDeliverShowsStatusAndBackClosesCamera() throws Exception {
        jpeg = new byte[0]; // an empty picture, as Robolectric's own camera gives
        ScreenHost host = new ScreenHost(PHOTO);
        SurveyImageCapture capture = host.screen(PhotoSurveyScreen.class).imageCapture;
        CapturePreview preview = startCamera(capture);
        preview.orientationIcon.performClick();
        await(() -> preview.controls.getVisibility() == View.VISIBLE, "camera status shown");
        assertNull(capture.getPhoto());

        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> capture.cameraController == null, "camera closed");
        assertNull(host.activity.overlayView);
        assertTrue(capture.loadButton.isEnabled());
        assertFalse(host.activity.header.nextButton.isEnabled());
    }
}
