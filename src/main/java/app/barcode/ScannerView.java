/*
 * Hosts a barcode scan as a ViewGroup. contentLayout holds the camera preview, logo and status
 * views; the viewfinder overlays the scan area, and the cancel button sits beside it or below it.
 * The constructor opens the camera and wires a CaptureHandler to it. Each camera callback arrives
 * as a CameraListener method that posts a ScannerAction, which changes the UI and starts or stops
 * scanning. Posts made before the view is attached are queued and run on attach, and onLayout
 * splits the view using the preview aspect ratio, when known, and the landscape flag.
 */
package app.barcode;

import com.teltaria.engine.R;

import app.dialog.AppUtils;
import app.http.TaggedHolder;
import app.photo.CameraController;
import app.photo.CameraListener;
import app.photo.CameraOverlay;
import app.photo.RotatableIconView;
import app.survey.widget.ClickActionListener;
import app.font.CapturedImage;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltaria.engine.widget.barcode2.BarcodeViewFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ScannerView extends ViewGroup implements CameraListener {

    public CameraController cameraManager;
    public final CaptureHandler decodeHandler;
    public final CameraOverlay cameraPreview;
    public final LinearLayout statusLayout;
    public final BarcodeViewFinder viewfinder;
    public final FrameLayout contentLayout;
    public final ImageView logoView;
    public final RotatableIconView cancelButton;

    /**
     * Area given to contentLayout; viewfinderRect and buttonRect are derived from it in onLayout.
     */
    public final Rect framingRect;
    public final Rect viewfinderRect;
    public final Rect buttonRect;
    public ScanResultListener listener = null;

    /**
     * Set by ScannerAction step 0; while it is null, onLayout uses the fixed 15% button split.
     */
    public Double scanRatio = null;
    /**
     * Set when size, ratio or orientation change; onLayout recomputes the three rectangles only
     * while it is true.
     */
    public boolean layoutDirty = true;
    /**
     * Selects a button at the side (true) or at the bottom (false).
     */
    public boolean landscape = false;

    public boolean attachedToWindow;
    /**
     * Runnables posted while detached, run in posting order on attach.
     */
    public final ArrayList pendingPosts = new ArrayList<>();
    public final TaggedHolder beepManager;

    public ScannerView(Context context, int cameraFacing) {
        super(context);

        View.OnClickListener cancelButtonClick = new ClickActionListener(1, this);
        setBackgroundColor(context.getResources().getColor(R.color.overlay_alpha));

        contentLayout = (FrameLayout) View.inflate(context, R.layout.view_scanner, null);
        addView(contentLayout);

        cancelButton = new RotatableIconView(context);
        cancelButton.setEnabled(false);
        cancelButton.setIconDrawable(R.drawable.supplier_quit);
        cancelButton.setBackgroundResource(R.drawable.button_cancel);
        cancelButton.setIconScaleHeight(80);
        cancelButton.setOnClickListener(cancelButtonClick);
        cancelButton.setContentDescription("Cancel Scan");
        addView(cancelButton);

        logoView = contentLayout.findViewById(R.id.scannerLogoImageView);
        logoView.setVisibility(View.VISIBLE);

        viewfinder = new BarcodeViewFinder(getContext(), null);
        viewfinder.setVisibility(View.INVISIBLE);
        addView(viewfinder);

        statusLayout = contentLayout.findViewById(R.id.cameraStatusLayout);
        statusLayout.setVisibility(View.GONE);

        cameraPreview = new CameraOverlay(getContext());

        cameraManager = new CameraController(context);
        cameraManager.cameraView = this;
        cameraManager.attachSurface(cameraPreview);
        cameraManager.settings.facing = cameraFacing;
        // Camera callbacks reach the UI only through post, which queues them until the view is
        // attached.
        cameraManager.open();

        CaptureHandler decodeHandler = new CaptureHandler();
        // Left null while the handler is built; it is pointed at this view once the handler is
        // stored.
        decodeHandler.scannerView = null;
        decodeHandler.scanning = false;
        decodeHandler.cameraManager = cameraManager;
        decodeHandler.viewfinder = viewfinder;
        decodeHandler.decodeMessage = new DecodeMessage();
        decodeHandler.restartMessage = new DecodeMessage();
        // Created but not started; startScanning starts the thread.
        decodeHandler.decodeThread = new DecodeThread(decodeHandler);

        this.decodeHandler = decodeHandler;
        this.decodeHandler.scannerView = this;

        framingRect = new Rect();
        viewfinderRect = new Rect();
        buttonRect = new Rect();

        TaggedHolder beepManager = new TaggedHolder(15);
        MediaPlayer player = (MediaPlayer) beepManager.target;
        // A new player is built only if the holder has none.
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(new RewindOnCompletionListener());

            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // Plays at a tenth of full volume on both channels.
                player.setVolume(0.1f, 0.1f);
                player.prepare();
            } catch (IOException ioe) {
                // On failure the holder gets null, and CaptureHandler then skips the beep.
                player = null;
            }
            beepManager.target = player;
        }

        this.beepManager = beepManager;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        // Queued runnables go to super.post so they are scheduled directly, in order, and the
        // queue is emptied along the way.
        Iterator iterator = pendingPosts.iterator();
        while (iterator.hasNext()) {
            super.post((Runnable) iterator.next());
            iterator.remove();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A change in size or position forces the rectangles to be recomputed.
        if (changed) {
            layoutDirty = true;
        }

        Rect bindingTargetRect;

        if (layoutDirty) {
            final int previewWidth = getWidth();
            final int previewHeight = getHeight();

            // With a zero size nothing is computed and layoutDirty stays true, so the next pass
            // tries again; the children are still laid out with the previous rectangles.
            if (previewWidth != 0 && previewHeight != 0) {
                if (scanRatio != null) {
                    // Fit the preview to the camera aspect ratio; the cancel button gets the rest,
                    // but at least 15% of the view.
                    if (landscape) {
                        int height = previewHeight;
                        int width = (int) Math.ceil(scanRatio * (double) height);
                        bindingTargetRect = framingRect;
                        bindingTargetRect.set(0, 0, width, height);
                        // Example: a 1920x1080 view with ratio 1.333 gives width ceil(1.333*1080)
                        // = 1440 and a required button width of round(19.2*15) = 288; the
                        // remaining 480 is at least 288, so the button spans 1440..1920. With a
                        // preview 1800 wide, the remaining 120 is below 288, so the button starts
                        // at 1632, over the preview, and the viewfinder stops at 1632.
                        int requiredBtnWidth = Math.round((((float) previewWidth) / 100.0f) * 15.0f);
                        int remainingWidth = previewWidth - width;
                        int buttonLeft = previewWidth - (remainingWidth >= requiredBtnWidth ? remainingWidth : requiredBtnWidth);
                        int buttonRight = previewWidth;
                        bindingTargetRect = buttonRect;
                        bindingTargetRect.set(buttonLeft, 0, buttonRight, previewHeight);
                        bindingTargetRect = viewfinderRect;
                        bindingTargetRect.set(framingRect.left, framingRect.top, buttonRect.left, framingRect.bottom);
                    } else {
                        // !landscape
                        int height = (int) Math.ceil(scanRatio * (double) previewWidth);
                        bindingTargetRect = framingRect;
                        bindingTargetRect.set(0, 0, previewWidth, height);
                        // Example: a 1080x1920 view with ratio 1.333 gives height 1440 and a
                        // required height of round(19.2*15) = 288; the leftover 480 is at least
                        // 288, so the button takes rows 1440..1920 and the viewfinder rows
                        // 0..1440.
                        int requiredBtnHeight = Math.round((((float) previewHeight) / 100.0f) * 15.0f);
                        if (previewHeight - height >= requiredBtnHeight) {
                            requiredBtnHeight = previewHeight - height;
                        }
                        buttonRect.set(0, previewHeight - requiredBtnHeight, previewWidth, previewHeight);
                        bindingTargetRect = viewfinderRect;
                        bindingTargetRect.set(framingRect.left, framingRect.top, framingRect.right, buttonRect.top);
                    }
                } else if (landscape) {
                    // scanRatio is null...
                    bindingTargetRect = framingRect;
                    // Without a ratio the preview gets the width minus 15%: a view 1920 wide gives
                    // 1920 - 288 = 1632, and the button starts one pixel later at 1633.
                    bindingTargetRect.set(0, 0, previewWidth - Math.round((((float) previewWidth) / 100.0f) * 15.0f), previewHeight);
                    int buttonLeft = framingRect.right + 1;
                    bindingTargetRect = buttonRect;
                    bindingTargetRect.set(buttonLeft, 0, previewWidth, previewHeight);
                    bindingTargetRect = viewfinderRect;
                    bindingTargetRect.set(framingRect.left, framingRect.top, buttonRect.left, framingRect.bottom);
                } else {
                    bindingTargetRect = framingRect;
                    // Same split on the height: a view 1920 high gives a preview of 0..1632 and a
                    // button of 1633..1920.
                    bindingTargetRect.set(0, 0, previewWidth, previewHeight - Math.round((((float) previewHeight) / 100.0f) * 15.0f));
                    int buttonTop = framingRect.bottom + 1;
                    bindingTargetRect = buttonRect;
                    bindingTargetRect.set(0, buttonTop, previewWidth, previewHeight);
                    bindingTargetRect = viewfinderRect;
                    bindingTargetRect.set(framingRect.left, framingRect.top, framingRect.right, buttonRect.top);
                }

                // Cleared only after a full computation.
                layoutDirty = false;
            }
        }

        // 0x40000000 is MeasureSpec.EXACTLY; contentLayout is measured to exactly the framing size
        // before layout, so its children are sized to it.
        int widthSpec = MeasureSpec.makeMeasureSpec(framingRect.width(), 0x40000000);
        int heightSpec = MeasureSpec.makeMeasureSpec(framingRect.height(), 0x40000000);
        contentLayout.measure(widthSpec, heightSpec);
        FrameLayout splashLayout = contentLayout;
        splashLayout.layout(framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
        // Now viewfinder
        int viewfinderLeft = viewfinderRect.left;
        int viewfinderTop = viewfinderRect.top;
        int viewfinderRight = viewfinderRect.right;
        int viewfinderBottom = viewfinderRect.bottom;
        viewfinder.layout(viewfinderLeft, viewfinderTop, viewfinderRight, viewfinderBottom);
        int closeButtonLeft = buttonRect.left;
        int closeButtonTop = buttonRect.top;
        int closeButtonRight = buttonRect.right;
        int closeButtonbBttom = buttonRect.bottom;
        cancelButton.layout(closeButtonLeft, closeButtonTop, closeButtonRight, closeButtonbBttom);
    }

    @Override
    public void onOrientationChanged(int rotation, float angle) {

    }

    @Override
    public boolean post(Runnable runnable) {
        // Returns true even when the runnable is only queued; onDetachedFromWindow clears the
        // flag, so later posts queue again until the next attach.
        if (attachedToWindow) {
            return super.post(runnable);
        }
        pendingPosts.add(runnable);
        return true;
    }

    @Override
    public void onCameraOpened() {
        // Each callback posts instead of acting directly, so the UI changes run on the view's
        // thread.
        post(new ScannerAction(this, 2));
    }

    @Override
    public void onCameraReady() {
        post(new ScannerAction(this, 0));
    }

    @Override
    public void onCameraStarted() {
        post(new ScannerAction(this, 3));
    }

    @Override
    public void onCameraClosed() {
        post(new ScannerAction(this, 1));
    }

    @Override
    public void onCameraError() {
        post(new ScannerAction(this, 4));
    }

    @Override
    public void onImageCaptured(CapturedImage image) {
    }

    public void release() {
        try {
            // A failure while releasing child views is printed and does not stop the camera
            // release.
            AppUtils.releaseViewGroup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cameraManager.cameraView = null;
        cameraManager.release();
        // After this, setFocusMode and setLandscapeMode would dereference a null cameraManager.
        cameraManager = null;
    }

    public void setBarcodeScannerV2Listener(ScanResultListener listener) {
        this.listener = listener;
    }

    public void setFocusMode(int focusMode) {
        cameraManager.settings.focusMode = focusMode;
    }

    public void setLandscapeMode(boolean isLandscape) {
        cameraManager.setMirrored(isLandscape);
        viewfinder.setLandscape(isLandscape);
        landscape = isLandscape;
        // Marks the layout dirty so the button moves between the side and the bottom on the next
        // layout pass.
        layoutDirty = true;
        requestLayout();
    }
}
