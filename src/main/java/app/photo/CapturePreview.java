/*
 * Camera preview container that turns camera callbacks into posted tasks and lays out a preview
 * area beside a controls strip. Its own post holds tasks in pendingTasks while detached and hands
 * them to the view queue, in order, once attached. onLayout recomputes previewBounds and
 * controlBounds only when layoutPending is set, then measures and places the container in the
 * first and the orientation icon in the second. The setters write through to the camera
 * controller's settings or, for landscape mode, change the split and request a new layout.
 */
package app.photo;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.font.CapturedImage;
import app.survey.export.SurveyException;
import mapping.JobTypeMapper;
import survey.SurveyUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Camera preview view. Every camera callback is posted as a PreviewAction or LaunchHolder, so its
 * handling runs from the view's queue rather than inside the callback.
 */
public final class CapturePreview extends ViewGroup implements CameraListener {
    //<editor-fold desc="Public Instance Methods">
    //<editor-fold desc="Overridden Methods">
    @Override
    public final void onCameraReady()
    {
        // Mode 0 sets the picture size, derives aspectRatio and adds the overlay's preview view.
        this.post(new PreviewAction(this, 0));
    }
    
    @Override
    public final void onCameraOpened()
    {
        // Mode 2 starts the controller's preview.
        this.post(new PreviewAction(this, 2));
    }
    
    @Override
    public final void onCameraClosed()
    {
        // Mode 1 removes the preview view and either reattaches the capture listener or ends a
        // running capture and tears the preview down.
        this.post(new PreviewAction(this, 1));
    }
    
    @Override
    public final void onOrientationChanged(int orientation, float angle)
    {
        int facing;
        try {
            if (false) {
                throw (SurveyException) null;
            }
            getContext();
            // The camera fix mode: 1 portrait, 2 landscape, 0 none.
            facing = SurveyUtils.getCameraFixMode();
        } catch (SurveyException ex) {
            // Without a known fix mode, the icon angle follows the device orientation instead.
            facing = 0;
        }
        // incl is the angle taken off the sensor angle: 0 for fix mode 1, 90 for fix mode 2,
        // otherwise 90, 180 or 270 for mapped ordinals 1, 2 and 3, and 0 for any other ordinal.
        float incl = 0;
        switch(facing)
        {
        case 1: 
            incl = 0F;
            break;

        case 2: 
            incl = 90F;
            break;

        default:
            switch(JobTypeMapper.toOrdinal(orientation))
            {
            case 1:
                incl = 90F;
                break;

            case 2:
                incl = 180F;
                break;

            case 3:
                incl = 270F;
                break;
            }
            break;
        }
        // Adding 360 before the modulo keeps the result non-negative when angle - incl is no lower
        // than -360; for angle 30 and incl 90, (30 - 90 + 360) % 360 = 300.
        float iconAngle = (angle - incl + 360F) % 360F;
        orientationIcon.setIconRotation(iconAngle);
    }

    @Override
    public final void onImageCaptured(CapturedImage photo)
    {
        // Goes through this class's post, so a capture that arrives while detached waits in
        // pendingTasks.
        post(new LaunchHolder(this, photo, 7, false));
    }

    @Override
    public final void onCameraError()
    {
        // Mode 4 has no case of its own in PreviewAction and runs its default branch.
        this.post(new PreviewAction(this, 4));
    }

    @Override
    public final void onCameraStarted()
    {
        // Mode 3 enables the orientation icon.
        this.post(new PreviewAction(this, 3));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before the drain so that any post from here on goes straight to the view queue.
        this.attached = true;
        Runnable task;
        // The update clause posts each task only after it has been removed, so queued tasks run in
        // insertion order and the list ends empty.
        for(Iterator taskIterator = pendingTasks.iterator(); taskIterator.hasNext(); super.post(task)) {
            task = (Runnable) taskIterator.next();
            taskIterator.remove();
        }

    }
    
    @Override
    public final void onDetachedFromWindow() {
        // Cleared first, so tasks posted during and after detachment are held in pendingTasks.
        this.attached = false;
        super.onDetachedFromWindow();
    }
    
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // A size change forces new bounds; otherwise the rects from the last pass are reused.
        if(changed)
            this.layoutPending = true;
        boolean pending = layoutPending;
        Rect controlsRect = controlBounds;
        Rect viewRect = previewBounds;
        int viewWidth;
        int viewHeight;
        int fullControlWidth;
        // Controls take at least 15% of the long side; the preview follows the aspect ratio when known
        if(pending && (viewWidth = getWidth()) != 0 && (viewHeight = getHeight()) != 0)
        {
            if(aspectRatio == null)
            {
                int controlWidth;
                int controlHeight;
                if(landscape)
                {
                    // For a width of 1200, 1200 - round(12 * 15) = 1020, so the preview spans
                    // 0..1020 and the controls 1021..1200.
                    controlWidth = viewWidth - Math.round(((float) viewWidth / 100F) * 15F);
                    viewRect.set(0, 0, controlWidth, viewHeight);
                    controlsRect.set(controlWidth + 1, 0, viewWidth, viewHeight);
                } else
                {
                    // For a height of 1000, 1000 - round(10 * 15) = 850, so the preview spans
                    // 0..850 and the controls 851..1000.
                    controlHeight = viewHeight - Math.round(((float) viewHeight / 100F) * 15F);
                    viewRect.set(0, 0, viewWidth, controlHeight);
                    controlsRect.set(0, controlHeight + 1, viewWidth, viewHeight);
                }
            } else
            if(landscape)
            {
                // The preview width is the height times the ratio, rounded up; height 720 and
                // ratio 1.5 give 1080. The controls, written through controlBounds (the same Rect
                // as controlsRect), take the larger of the leftover width and 15%: with width 1280
                // that is max(200, 192), starting at 1080.
                fullControlWidth = (int) Math.ceil((double) viewHeight * aspectRatio);
                viewRect.set(0, 0, fullControlWidth, viewHeight);
                controlBounds.set(viewWidth - Math.max(viewWidth - fullControlWidth, Math.round(((float) viewWidth / 100F) * 15F)), 0, viewWidth, viewHeight);
            } else
            {
                // Portrait mirrors landscape on the other axis: width 720 and ratio 1.5 give a
                // preview height of 1080, and a view height of 1280 leaves max(200, 192) = 200 for
                // the controls.
                int controlHeight = (int) Math.ceil((double) viewWidth * aspectRatio);
                viewRect.set(0, 0, viewWidth, controlHeight);
                controlBounds.set(0, viewHeight - Math.max(viewHeight - controlHeight, Math.round(((float) viewHeight / 100F) * 15F)), viewWidth, viewHeight);
            }
            // Cleared only when the view has a non-zero size, so a pass at size zero recomputes on
            // the next pass.
            layoutPending = false;
        }
        viewWidth = viewRect.width();
        // 0x40000000 is MeasureSpec.EXACTLY, which forces the container to the preview rect's
        // exact size.
        int viewRectWidthSpec = MeasureSpec.makeMeasureSpec(viewWidth, 0x40000000);
        // The variable is reused here to hold the preview height.
        fullControlWidth = viewRect.height();
        int viewRectHeightSpec = MeasureSpec.makeMeasureSpec(fullControlWidth, 0x40000000);
        container.measure(viewRectWidthSpec, viewRectHeightSpec);
        container.layout(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        orientationIcon.layout(controlsRect.left, controlsRect.top, controlsRect.right, controlsRect.bottom);
    }
    //</editor-fold>

    // Tasks posted while detached are queued and posted once the view is attached
    @Override
    public final boolean post(Runnable r) {
        if(this.attached)
            return super.post(r);
        this.pendingTasks.add(r);
        return true;
    }
    //</editor-fold>
    
    public void setPhotoCaptureV2Listener(PhotoCaptureHost captureListener) {
        this.captureListener = captureListener;
    }

    public float getCurrentOrientation() {
        return controller.orientationListener.angle;
    }

    public void setStoreLocation(boolean storeLocation) {
        this.storeLocation = storeLocation;
    }

    public float getInternalOrientation() {
        return controller.orientationListener.lastAngle;
    }

    // Flash mode is clamped to 0..2
    public void setFlashMode(int flashMode) {
        // The raw value is written first and replaced only when out of range: -1 becomes 0 and 5
        // becomes 2.
        CameraSettings settings = controller.settings;
        settings.flashMode = flashMode;
        if (flashMode < 0) {
            settings.flashMode = 0;
            return;
        }
        if (flashMode > 2) {
            settings.flashMode = 2;
        }
    }

    public void setFocusMode(int focusMode) {
        controller.settings.focusMode = focusMode;
    }

    public void setLandscapeMode(boolean b){
        // layoutPending is set because requestLayout alone reaches onLayout with changed false and
        // would keep the old split.
        controller.setMirrored(b);
        this.landscape = b;
        layoutPending = true;
        requestLayout();
    }

    public CapturePreview(Context context) {
        super(context);
    }

    //<editor-fold desc="Instance Variables">
    public FrameLayout container;
    public LinearLayout controls;
    public ImageView thumbnail;
    public RotatableIconView orientationIcon;
    public CameraOverlay overlay;
    public CameraController controller;
    public Rect previewBounds;
    public Rect controlBounds;
    /**
     * Null selects the fixed 15% split in onLayout; PreviewAction mode 0 sets it from the
     * controller.
     */
    public Double aspectRatio;
    public PhotoCaptureHost captureListener;
    /**
     * Set on size change, by setLandscapeMode and by PreviewAction mode 0; onLayout clears it once
     * bounds are computed.
     */
    public boolean layoutPending;
    public boolean closing;
    public boolean landscape;
    public boolean storeLocation;
    /**
     * Holds Runnables posted while detached until onAttachedToWindow drains them.
     */
    public ArrayList pendingTasks;
    public boolean attached;
    //</editor-fold>
}
