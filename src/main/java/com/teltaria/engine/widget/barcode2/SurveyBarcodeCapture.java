/*
 * Lays out a barcode input row: a text area that shows the scanned value or a tap prompt, an
 * editable field that replaces it in edit mode, and two icon buttons on the right. layoutChildren
 * computes the child rectangles from the current size, onLayout applies them, and refreshState
 * swaps icons, visibility and click handlers whenever editMode or hasData change. Scan results
 * arrive through onBarcodeResult and onScanStopped, which expect the capture listener to be a
 * BarcodeSurveyScreen and use it to commit the value, track the camera state and release the
 * scanner.
 */
package com.teltaria.engine.widget.barcode2;

import app.admin.ViewTaskRunnable;

import app.barcode.ScanResultListener;
import app.barcode.ScannerView;
import app.barcode.ButtonClickListener;
import app.barcode.CaptureListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltaria.engine.R;
import com.teltaria.engine.surveyscreen.BarcodeSurveyScreen;

import app.photo.RotatableIconView;

public class SurveyBarcodeCapture extends ViewGroup implements ScanResultListener {

    /**
     * Each listener gets this view and a distinct index; refreshState decides which pair is
     * attached to the buttons for the current mode.
     */
    public final ButtonClickListener rightClickListener = new ButtonClickListener(this, 0);
    public final ButtonClickListener rightEditListener = new ButtonClickListener(this, 1);
    public final ButtonClickListener leftEditListener = new ButtonClickListener(this, 2);
    public final ButtonClickListener leftClickListener = new ButtonClickListener(this, 3);
    public boolean editMode;
    /**
     * Set once a value has been scanned or supplied, and no method in this class resets it; while
     * true, the text area no longer acts as a tap-to-scan target.
     */
    public boolean hasData;
    public ScannerView scanner;
    public CaptureListener captureListener;
    public final Paint backgroundPaint;
    public final Rect bounds;
    public final int maxInset;
    public final boolean measureOnDraw;
    public final RotatableIconView leftButton;
    public final Rect leftButtonBounds;
    public final RotatableIconView rightButton;
    public final Rect rightButtonBounds;
    public final TextView textView;
    public final EditText editText;
    public final Rect inputRect;

    public SurveyBarcodeCapture(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Always true, so onDraw recomputes the child rectangles on every draw.
        measureOnDraw = true;
        captureListener = null;
        scanner = null;
        hasData = false;
        editMode = false;
        setWillNotDraw(false);
        bounds = new Rect();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(224, 224, 224));
        inputRect = new Rect();
        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.generic_input_text_size));
        textView.setTextColor(context.getResources().getColor(R.color.app_white_text));
        textView.setBackgroundColor(context.getResources().getColor(R.color.app_theme_grayscale_11));
        textView.setText(R.string.barcode_tap_to_scan);
        textView.setGravity(Gravity.CENTER);
        textView.setMovementMethod(new ScrollingMovementMethod());
        addView(textView);
        editText = new EditText(getContext());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.generic_input_text_size));
        editText.setTextColor(context.getResources().getColor(R.color.app_white_text));
        editText.setBackgroundColor(context.getResources().getColor(R.color.app_theme_grayscale_11));
        editText.setInputType(524289);
        editText.setSingleLine(false);
        editText.setGravity(Gravity.CENTER);
        editText.setContentDescription("Barcode Entry");
        addView(editText);
        maxInset = context.getResources().getDimensionPixelSize(R.dimen.button_max_inset);
        leftButtonBounds = new Rect();
        leftButton = new RotatableIconView(context);
        leftButton.setIconDrawable(R.drawable.barcode_scan_icon);
        leftButton.setIconScaleHeight(90);
        leftButton.setContentDescription("Left Button");
        addView(leftButton);
        rightButtonBounds = new Rect();
        rightButton = new RotatableIconView(context);
        rightButton.setIconDrawable(R.drawable.barcode_cancel_icon);
        rightButton.setIconScaleHeight(90);
        rightButton.setContentDescription("Right Button");
        addView(rightButton);
        // Applies the scan-mode state, so the initial icons and handlers match the default flags.
        refreshState();
    }

    /** Splits the view into the text area and the two square buttons on the right. */
    public final void layoutChildren(final int width, final int height) {
        bounds.set(0, 0, width, height);
        // Example with width 1000 and a maxInset of 150: the button side of 200 is capped at 150,
        // and the left button starts at 1000 - 300 - 3 = 697. A height of 200 centres a 150 px
        // button band at y 25..175. The right button then spans 850..1000, also 150 wide, and the
        // text area is (3, 3, 697, 197).
        final int left = Math.round((float) width / 100f * 20f);
        final int right = left > maxInset ? maxInset : left;
        final int top = Math.round((float) width - (float) right * 2) - 3;
        final int bottomAndTop;
        int top3;
        // When the view is no taller than maxInset, the buttons take its full height instead of
        // being centred.
        if (height > maxInset) {
            bottomAndTop = 0 + (height - maxInset) / 2;
            top3 = maxInset;
        } else {
            bottomAndTop = 0;
            top3 = height;
        }
        final int rTop = bottomAndTop + top3;
        leftButtonBounds.set(top, bottomAndTop, top + right, rTop);
        rightButtonBounds.set(3 + leftButtonBounds.right,
                bottomAndTop,
                width,
                rTop);
        inputRect.set(bounds.left + 3, bounds.top + 3,
                top,
                bounds.bottom - 3);
        // The text view is measured again to exactly fill the text area, because onLayout places
        // it at these bounds.
        textView.measure(MeasureSpec.makeMeasureSpec(inputRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(inputRect.height(), MeasureSpec.EXACTLY));
    }

    public final void setButtonsEnabled(final boolean enable) {
        leftButton.setEnabled(enable);
        rightButton.setEnabled(enable);
    }

    /** Switches icons, visibility and click handlers between edit and scan mode. */
    public final void refreshState() {
        if (editMode) {
            editText.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            leftButton.setIconDrawable(R.drawable.barcode_commit_icon);
            leftButton.setOnClickListener(leftEditListener);
            rightButton.setIconDrawable(R.drawable.barcode_close_window_icon);
            rightButton.setOnClickListener(rightEditListener);
            textView.setOnClickListener(null);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        leftButton.setIconDrawable(R.drawable.barcode_scan_icon);
        leftButton.setOnClickListener(leftClickListener);
        rightButton.setIconDrawable(R.drawable.barcode_cancel_icon);
        rightButton.setOnClickListener(rightClickListener);
        // Once data is present, tapping the text no longer starts a scan; only the left button
        // does.
        if (hasData) {
            textView.setOnClickListener(null);
            return;
        }
        textView.setOnClickListener(leftClickListener);
    }

    @Override
    public final void onBarcodeResult(final String barcodeType, final String barcodeData) {
        hasData = true;
        textView.setText(barcodeData);
        refreshState();
        invalidate();
        if (captureListener != null) {
            ((BarcodeSurveyScreen) captureListener).commitBarcode();
        }
    }

    @Override
    public final void onScanStopped() {
        // No active scanner means there is nothing to tear down.
        if (scanner == null)
            return;
        // Detaches first; every path that keeps the scanner reattaches this view before returning.
        scanner.setBarcodeScannerV2Listener(null);
        if (captureListener != null) {
            final BarcodeSurveyScreen screen = (BarcodeSurveyScreen) captureListener;
            // If the screen does not consider the camera open, the scanner is kept and keeps
            // listening.
            if (!screen.cameraOpened) {
                scanner.setBarcodeScannerV2Listener(this);
                return;
            }
            screen.cameraOpened = false;
            screen.showInfoPopup(null, null);
            // A pending action is posted to run later on the screen; otherwise audio resumes only
            // for a linked border.
            if (screen.actionPending)
                screen.post(new ViewTaskRunnable(23, screen));
            else if (screen.isLinkedBorder())
                screen.resumeAudio();
            // Releasing and nulling the scanner makes later calls return early, and the buttons
            // are enabled again for the next scan.
            scanner.release();
            scanner = null;
            setButtonsEnabled(true);
            return;
        }
        scanner.setBarcodeScannerV2Listener(this);
    }

    public void setSurveyBarcodeCaptureListener(final CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public String getBarcodeData() {
        return textView.getText().toString();
    }

    public void setBarcodeData(final String barcodeData) {
        hasData = true;
        textView.setText(barcodeData);
        refreshState();
        invalidate();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // onSizeChanged already ran layoutChildren, so this repeats the same computation for the
        // current size before the background is painted.
        if (measureOnDraw)
            layoutChildren(getWidth(), getHeight());
        canvas.drawRect(bounds, backgroundPaint);
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Relies on rectangles set by layoutChildren; the framework calls onSizeChanged before
        // onLayout when the size changes, so they match the new size.
        textView.layout(inputRect.left, inputRect.top, inputRect.right, inputRect.bottom);
        editText.layout(inputRect.left, inputRect.top, inputRect.right, inputRect.bottom);
        leftButton.layout(leftButtonBounds.left, leftButtonBounds.top, leftButtonBounds.right, leftButtonBounds.bottom);
        rightButton.layout(rightButtonBounds.left, rightButtonBounds.top, rightButtonBounds.right, rightButtonBounds.bottom);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final float widthF = MeasureSpec.getSize(widthMeasureSpec);
        final float heightF = MeasureSpec.getSize(heightMeasureSpec);
        // Mirrors layoutChildren: with width 1000 and maxInset 150, the text gets 700 - 6 = 694
        // px, the same width as the text area there.
        final int left = Math.round(widthF / 100.0F * 20.0F);
        final int right = Math.round(widthF - (left > maxInset ? maxInset : left) * 2);
        final int topAndBottom = 6;
        final int height = (int) (heightF - 6f);
        textView.measure(MeasureSpec.makeMeasureSpec(right - topAndBottom, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // The row height is the text height plus 6, raised to at least maxInset, plus another 6.
        // Text 80 px tall gives 86, which is raised to 150, so the row is 156 px.
        final float desiredHeight = (textView.getMeasuredHeight() + 6);
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(widthF), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        Math.round(6f + (desiredHeight < (float) maxInset ? (float) maxInset : desiredHeight)),
                        MeasureSpec.EXACTLY));
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding the rectangles here keeps them ready before onLayout uses them.
        layoutChildren(w, h);
    }
}
