/*
 * Shows a photo-capture panel. With no photo it paints a grey frame with a dark preview area, a
 * hint text and a load button; with a photo it shows the photo view and a clear button instead.
 * Sizes come from a 640 by 480 design box scaled by screen density. onMeasure picks the panel size
 * from the photo's orientation, updateBounds rebuilds the shared rectangles (called from
 * onSizeChanged, or from onDraw when layoutDirty is set), and onLayout places the children in
 * those rectangles. setPhoto sets photoPending, so the next bounds pass posts a CaptureAction, and
 * releaseCamera shuts down the CapturePreview held in cameraController.
 */
package com.teltaria.engine.widget.media2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.barcode.ButtonClickListener;
import app.photo.CameraController;
import app.photo.CaptureAction;
import app.photo.CapturePreview;
import app.photo.PhotoCaptureHost;
import app.photo.PhotoView;
import app.photo.RotatableIconView;
import app.photo.SurveyImageCaptureListener;

import app.diagnostics.DiagnosticsLogger;

import mapping.JobTypeMapper;

import app.survey.export.SurveyException;

import app.font.CapturedImage;

public class SurveyImageCapture extends ViewGroup implements PhotoCaptureHost {
	private static final int DESIGN_WIDTH = 640;
	private static final int DESIGN_HEIGHT = 480;
	public final Rect bottomRect;
	public final Rect buttonRect;
	public final Paint backgroundPaint;
	public int designHeight;
	public int designWidth;
	/**
	 * True until updateBounds has run for the current size or photo; onDraw checks it so the
	 * rectangles are rebuilt before painting.
	 */
	public boolean layoutDirty;
	public final RotatableIconView loadButton;
	public final Rect boundsRect;
	public final Paint placeholderPaint;
	public final PhotoView photoView;
	public final RotatableIconView clearButton;
	public final TextView hintText;
	public final RectF previewRectF;
	public final Rect textRect;
	public SurveyImageCaptureListener listener = null;
	public CapturePreview cameraController = null;
	/**
	 * Set by setPhoto and cleared by updateBounds, which then posts a CaptureAction, so the action
	 * runs only after the rectangles match the new photo layout.
	 */
	public boolean photoPending = false;
	public boolean photoTaken = false;
	public boolean storeGpsLocation = false;

	/**
	 * Builds the four children in a fixed order (photo view, load button, clear button, hint) and
	 * then applies visibility, which starts in the no-photo state because photoView.photo is null.
	 */
	public SurveyImageCapture(Context context, AttributeSet attrs) {
		super(context, attrs);
		designWidth = DESIGN_WIDTH;
		designHeight = DESIGN_HEIGHT;
		layoutDirty = true;
		ButtonClickListener loadClickListener = new ButtonClickListener(this, 0);
		ButtonClickListener clearClickListener = new ButtonClickListener(this, 1);
		// A ViewGroup skips onDraw by default; this call is needed for the placeholder painting
		// and for the lazy updateBounds call in onDraw.
		setWillNotDraw(false);
		Resources resources = Resources.getSystem();
		float density;
		density = resources.getDisplayMetrics().density;
		// Uses the system density, so 640 design units become 1280 pixels at density 2.0;
		// onMeasure uses both scaled sizes for the aspect ratio and the size cap.
		designWidth = (int) (640 * density);
		resources = Resources.getSystem();
		density = resources.getDisplayMetrics().density;
		designHeight = (int) (480 * density);
		boundsRect = new Rect();
		previewRectF = new RectF();
		bottomRect = new Rect();
		buttonRect = new Rect();
		textRect = new Rect();
		placeholderPaint = new Paint();
		placeholderPaint.setColor(Color.rgb(224, 224, 224));
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.rgb(51, 51, 50));
		photoView = new PhotoView(getContext());
		photoView.bitmap = null;
		photoView.rotation = 1;
		photoView.photo = null;
		photoView.srcRect = new Rect();
		photoView.dstRect = new Rect();
		this.photoView.setBackgroundColor(getResources().getColor(2131099745));
		addView(this.photoView);
		loadButton = new RotatableIconView(getContext());
		loadButton.setIconDrawable(2131231470);
		loadButton.setIconScaleHeight(80);
		loadButton.setOnClickListener(loadClickListener);
		loadButton.setContentDescription("Load Camera");
		addView(loadButton);
		clearButton = new RotatableIconView(getContext());
		clearButton.setIconDrawable(2131231473);
		clearButton.setBackgroundResource(2131231474);
		clearButton.setIconScaleHeight(80);
		clearButton.setOnClickListener(clearClickListener);
		clearButton.setContentDescription("Clear Photo");
		addView(clearButton);
		hintText = new TextView(getContext());
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131166095));
		hintText.setTextColor(getResources().getColor(2131099750));
		hintText.setText(2131820967);
		hintText.setGravity(17);
		addView(hintText);
		updateViewVisibility();
	}

	/**
	 * Derives every layout rectangle from the view size. The preview is inset by 6.25% of the
	 * width on the left, top and right, and ends 17.12% of the height above the bottom. The button
	 * area spans the preview's width inside the bottom strip, padded vertically by 3% of the
	 * preview width. For 640 by 480 this gives preview (40, 40, 600, 397.824), bottom (0, 398,
	 * 640, 480), padding round(16.8) = 17, button (40, 415, 600, 463) and text (40, 40, 600, 397).
	 */
	public final void updateBounds(int w, int h) {
		boundsRect.set(0, 0, w, h);
		previewRectF.set(w / 100.0F * 6.25F, w / 100.0F * 6.25F, w - w / 100.0F * 6.25F,
				h - h / 100.0F * 17.12F);
		bottomRect.set(boundsRect.left, Math.round(previewRectF.bottom), boundsRect.right, boundsRect.bottom);
		int vertPadding = Math.round(previewRectF.width() / 100.0F * 3.0F);
		buttonRect.set(Math.round(previewRectF.left), bottomRect.top + vertPadding, Math.round(previewRectF.right),
				bottomRect.bottom - vertPadding);
		Rect rect = textRect;
		RectF rectF = previewRectF;
		// The hint covers the preview area, truncated to whole pixels, and is measured here so its
		// size is ready before onLayout.
		rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
		hintText.measure(MeasureSpec.makeMeasureSpec(textRect.width(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(textRect.height(), MeasureSpec.EXACTLY));
		layoutDirty = false;

		// Posting defers the CaptureAction until after the current layout or draw pass; clearing
		// the flag first keeps later bounds passes from posting it again.
		if (photoPending) {
			photoPending = false;
			post(new CaptureAction(this, 0));
		}
	}

	/**
	 * Does nothing when no controller is set. Otherwise it marks the preview as closing and stops
	 * orientation updates, then hands the close task to the camera lock. If the task cannot start,
	 * only a warning is logged, and cameraController stays set either way.
	 */
	public final void releaseCamera() {
		CapturePreview controller = cameraController;
		if (controller != null) {
			controller.closing = true;
			CameraController camera = controller.controller;
			camera.orientationListener.listener.disable();
			// closing runs on the camera's worker thread
			if (!camera.cameraLock.startTask(camera.closeTask)) {
				DiagnosticsLogger.logWarning(CameraController.class, "Failed to start camera close thread");
			}
		}
	}

	/**
	 * The two states are exclusive: with no photo the load button and hint show while the photo
	 * view and clear button are GONE, and with a photo the reverse.
	 */
	public final void updateViewVisibility() {
		if (photoView.photo == null) {
			photoView.setVisibility(View.GONE);
			loadButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
		} else {
			photoView.setVisibility(View.VISIBLE);
			loadButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.GONE);
		}

	}

	public CapturedImage getPhoto() {
		return photoView.getPhoto();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (layoutDirty) {
			updateBounds(getWidth(), getHeight());
		}

		if (photoView.photo == null) {
			canvas.drawRect(boundsRect, placeholderPaint);
			canvas.drawRect(previewRectF, backgroundPaint);
		}
	}

	@Override
	public final void onLayout(boolean c, int l, int t, int r, int b) {
		photoView.layout(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom);
		loadButton.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
		hintText.measure(MeasureSpec.makeMeasureSpec(textRect.width(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(textRect.height(), MeasureSpec.EXACTLY));
		hintText.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);
		clearButton.layout(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = MeasureSpec.getSize(widthMeasureSpec);
		float height = MeasureSpec.getSize(heightMeasureSpec);
		// With density 1, proportion_design is 640 / 480 = 1.333 and proportion is 0.75.
		float proportion_design = designWidth / (float) designHeight;
		float proportion = designHeight / (float) designWidth;
		boolean vertical = false;
		// vertical stays false with no photo. With a photo it starts true when the photo is wider
		// than tall, and a failure while reading the photo is logged, leaving the value reached so
		// far.
		if (photoView.photo != null) {
			try {
				if (photoView.photo.getWidth() > photoView.photo.getHeight()) {
					vertical = true;
				} else {
					vertical = false;
				}
				// the photo's stored orientation may swap its layout direction
				if (photoView.rotation != 1) {
					switch (JobTypeMapper.ordinal(photoView.rotation)) {
						case 1:
							vertical = !vertical;
							break;
						case 2:
							break;
						case 3:
							vertical = !vertical;
							break;
						default:
							vertical = false;
					}
				}
			} catch (RuntimeException e) {
				DiagnosticsLogger.logThrowable(PhotoView.class, e);
			}
		}

		// The height is capped at designHeight and the width follows the ratio, unless the width
		// spec is EXACTLY, or AT_MOST and too small; then the height follows the width. Example at
		// density 1: AT_MOST 600 by 1000 gives height 480 and scaled width 640 > 600, so the
		// height becomes 450 and the width stays 600.
		if (vertical) {
			if (height > designHeight) {
				height = designHeight;
			}
			float scaledWidth = proportion_design * height;
			if ((MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && scaledWidth > width)
					|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
				height = width * proportion;
			} else {
				width = scaledWidth;
			}
		} else {
			// The width is capped at designHeight and the height becomes 1.333 times it, unless
			// the height spec is EXACTLY, or AT_MOST and too small; then the width becomes 0.75
			// times the height. Example: width 1000 with an UNSPECIFIED height gives width 480 and
			// height 640.
			if (width > designHeight) {
				width = designHeight;
			}
			float scaledHeight = proportion_design * width;
			if ((MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && scaledHeight > height)
					|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				width = height * proportion;
			} else {
				height = scaledHeight;
			}
		}

		// Both results are passed on as EXACTLY and truncated to whole pixels, so this panel is
		// measured at exactly this size.
		super.onMeasure(MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBounds(w, h);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (photoView.photo == null) {
			if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP
					&& event.getAction() != 3) {
				return false;
			}
			event.offsetLocation(loadButton.getLeft(), loadButton.getTop());
			loadButton.onTouchEvent(event);
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Visibility switches at once. layoutDirty and photoPending are set so that the next onDraw,
	 * scheduled by invalidate, rebuilds the rectangles and then posts the CaptureAction.
	 */
	public void setPhoto(CapturedImage image) {
		photoView.setPhoto(image);
		photoPending = true;
		updateViewVisibility();
		layoutDirty = true;
		invalidate();
	}

	/**
	 * Same as setPhoto, but also records that the photo was taken; nothing in this class clears
	 * the flag again.
	 */
	public void setPhotoTaken(CapturedImage image) {
		setPhoto(image);
		photoTaken = true;
	}

	public void setStoreGpsLocation(boolean enabled) {
		storeGpsLocation = enabled;
	}

	public void setSurveyImageCaptureListener(SurveyImageCaptureListener listener) {
		this.listener = listener;
	}
}
