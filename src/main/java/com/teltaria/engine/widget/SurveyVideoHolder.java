package com.teltaria.engine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.player.VideoContainer;
import app.player.VideoController;

import app.diagnostics.DiagnosticsLogger;

/**
 * Frame that sizes itself to the video's aspect ratio. On layout it hands its window position,
 * size and rotation to the controller's decoder, which places the video surface.
 */
public class SurveyVideoHolder extends FrameLayout {

    public boolean pendingLayout = false;
    public boolean rotatedQuarter = false;
    public float rotation = 0;
    public VideoController videoController = null;

    public SurveyVideoHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
        // When the controller is attached, bring its decoder to the front.
        if (videoController != null && videoController.attached) {
            videoController.container.bringToFront();
        }
        // The video is placed over this holder from the next layout on.
        if (videoController != null) {
            videoController.holder = this;
            this.pendingLayout = true;
            requestLayout();
        }
    }

    // On measuring, the holder will attempt to be as large as possible while keeping the
    // same width/height ratio as the video as well.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        float screenHeight = MeasureSpec.getSize(heightMeasureSpec);

        int videoWidth = this.videoController == null? 0 : this.videoController.videoWidth;
        int videoHeight = this.videoController == null? 0 : this.videoController.videoHeight;
        float aspect = 0.5f;

        // Until the video size is known, use an aspect of 1/2.
        if (videoWidth > 0 && videoHeight > 0) {
            // Aspect is height over width. For example, 1920x1080 gives 0.5625, so an 800 px wide
            // holder asks for 450 px of height.
            aspect = videoHeight / (float) videoWidth;
        }

        // Fill the available width, or the available height when rotated a quarter turn
        float desiredHeight = this.rotatedQuarter? screenHeight * aspect : screenWidth * aspect;
        float desiredWidth = this.rotatedQuarter? screenHeight : screenWidth;


        // If our width is larger than the available width, constrain it and recompute
        // the height from the aspect ratio
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && desiredWidth > screenWidth) {
            desiredWidth = screenWidth;
            desiredHeight = desiredWidth * aspect;
        }

        // If our height is larger than the available height, we need to constraint our width to
        // keep the video's width/height ratio
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && desiredHeight > screenHeight) {
            desiredHeight = screenHeight;
            // Width is recomputed from the video ratio. For example, 1920x1080 with the height
            // capped at 540 gives a width of 960.
            desiredWidth = (float) videoWidth / videoHeight * desiredHeight;
        }

        // Both sizes go to the superclass as EXACTLY, so children are measured at the computed
        // box. The int cast drops any fraction.
        super.onMeasure(
             MeasureSpec.makeMeasureSpec((int) desiredWidth, MeasureSpec.EXACTLY),
             MeasureSpec.makeMeasureSpec((int) desiredHeight, MeasureSpec.EXACTLY)
        );
    }

    // Respond to a change in the layout by repositioning the decoder's view
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs on a real change, or after setVideoRotation set pendingLayout. Clearing the flag
        // first means one request produces one decoder update.
        if (this.videoController != null && (changed || this.pendingLayout)) {
            this.pendingLayout = false;
            float rotation = this.rotation;

            DiagnosticsLogger.logDebug(VideoController.class, "layout to " +
                                       (this.videoController.attached ? "attached" : "not attached"));

            VideoContainer decoder = this.videoController.container;
            // The decoder receives this holder's window coordinates and visible size before
            // applyLayout.
            getLocationInWindow(decoder.location);
            decoder.visibleWidth = getWidth();
            decoder.visibleHeight = getHeight();
            // Rotation and pivot are only touched when the value changed. The pivot sits at the
            // surface's top-left corner.
            if (decoder.rotation != rotation) {
                decoder.rotation = rotation;
                decoder.frame.setRotation(rotation);
                decoder.frame.setPivotX(0);
                decoder.frame.setPivotY(0);
            }
            decoder.applyLayout();
        }
    }

    /**
     * Ignored until a controller with a surface view exists, so the rotation is not stored either.
     */
    public final void setVideoRotation(float rotation) {
        // Rotation only applies if we've got a video to rotate.
        if (this.videoController == null || this.videoController.surface == null) {
            return;
        }

        // Store the rotation and apply it to this holder.
        this.rotation = rotation;
        setRotation(rotation);

        // A quarter turn swaps the dimensions used when measuring.
        rotatedQuarter = this.rotation == 90.0f || this.rotation == 270.0f;

        // Request that the scaling runs again.
        this.pendingLayout = true;
        // The pendingLayout flag makes the next onLayout update the decoder even if the bounds end
        // up unchanged.
        requestLayout();
        postInvalidate();
    }

}
