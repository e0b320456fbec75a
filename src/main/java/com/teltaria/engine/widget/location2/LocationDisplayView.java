/*
 * Draws a location readout over a rounded background. On the left is a marker icon whose signal
 * overlay follows displayMode. On the right are four labelled values (Latitude, Longitude,
 * Altitude, Accuracy), joined by dashed lines to a small square on the marker. Every size and
 * position is a fixed percentage of the view width, and text sizes are fitted by fitTextSize.
 * onMeasure picks a width and asks computeHeight for the matching height. onLayout fills the
 * shared Rect, Point and Path fields and clears layoutInvalid, and onDraw only reads those fields.
 */
package com.teltaria.engine.widget.location2;

import app.admin.ViewTaskRunnable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.teltaria.engine.R;

import app.diagnostics.DiagnosticsLogger;

import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;

public class LocationDisplayView extends View {
    /**
     * Serves as both the dash and the gap length of the connector lines, in pixels, with no
     * density scaling.
     */
    private static final float DASH_LENGTH = 10.0F;
    /**
     * Stroke width in dp; the constructor multiplies it by display density, so at density 2.0 the
     * stroke is 5 px.
     */
    private static final float STROKE_WIDTH_PIXELS = 2.5F;

    /* displayMode is the fix status: 1 no usable fix, 2 a fix short of the required accuracy, 3 a fix within it */
    private static final int DISPLAY_MODE_ACCURATE_FIX = 3;
    private static final int DISPLAY_MODE_INACCURATE_FIX = 2;


    /**
     * Layout results are written by onLayout and read by onDraw; the same objects are reused on
     * every layout pass.
     */
    public final Rect markerBounds;
    public final Point latitudeLabelPos;
    public final Point longitudeLabelPos;
    public final Point altitudeLabelPos;
    public final Point accuracyLabelPos;


    public final Paint linePaint;
    public final Paint debugPaint;

    /**
     * Each value is drawn at its label's x, one text line below the label's baseline.
     */
    public final Point latitudeValuePos;
    public final Point longitudeValuePos;
    public final Point altitudeValuePos;
    public final Point accuracyValuePos;

    /**
     * Holds four dashed segments, one from the callout square to each label, rebuilt from scratch
     * on each layout pass.
     */
    public final Path connectorPath;

    public final TextPaint labelPaint;
    public final TextPaint valuePaint;

    public final Drawable backgroundMarker;
    public final Drawable signalMarkerStrong;
    public final Drawable signalMarkerWeak;
    public final Drawable signalMarkerNone;

    public final Rect bounds;
    /**
     * A small square inside the marker box where the connector lines start.
     */
    public final Rect calloutBounds;

    public final ShapeDrawable backgroundShape;

    /**
     * Selects the signal marker's alpha from alphaSteps. It must stay within 0 to 11, the 12
     * entries of alphaSteps; at 0 or 1 the signal marker is fully transparent.
     */
    public int alphaIndex = 0;
    /**
     * Stays true until onLayout sees a positive size, and is set again for a zero size; while it
     * is true, onDraw paints only the background.
     */
    public boolean layoutInvalid = true;
    public int zoomLevel = 1;

    public int displayMode = 1;
    /**
     * Drawn as-is under each label; no formatting is applied in this view.
     */
    public String latitudeValue = "0.0";
    public String longitudeValue = "0.0";
    public String altitudeValue = "0 meters";
    public String accuracyValue = "0.0 meters";

    /**
     * Set by onSizeChanged so that the next onLayout recomputes positions even when the framework
     * reports no change.
     */
    public boolean needsLayout = true;

    /**
     * Alpha rises from 0 to 252 in steps of 28, with the first and last values repeated.
     */
    public final int[] alphaSteps = new int[]{0, 0, 28, 56, 84, 112, 140, 168, 196, 224, 252, 252};


    public final ViewTaskRunnable updateTask = new ViewTaskRunnable(22, this);

    public LocationDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The three signal markers are drawn over the same markerBounds as this background marker.
        this.backgroundMarker = context.getResources().getDrawable(R.drawable.location_marker);
        this.signalMarkerStrong = context.getResources().getDrawable(R.drawable.signal_strong);
        this.signalMarkerWeak = context.getResources().getDrawable(R.drawable.signal_weak);
        this.signalMarkerNone = context.getResources().getDrawable(R.drawable.signal_none);

        // Eight radii (an x and a y for each corner) round all four corners by 6 px; a null inset
        // and null inner radii make a filled rectangle.
        float[] radii = new float[]{6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F, 6.0F};
        this.backgroundShape = new ShapeDrawable(new RoundRectShape(radii, null, null));
        this.backgroundShape.getPaint().setColor(context.getResources().getColor(R.color.location_callout_bar));

        this.labelPaint = new TextPaint();
        // In edit mode the engine is not consulted, and the platform bold typeface is used
        // instead.
        if (this.isInEditMode()) {
            this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {

            try {
                // The label typeface is the engine's fontInfo field cast to Typeface. If
                // getInstance throws SurveyException, the error is logged and the paint keeps its
                // default typeface.
                this.labelPaint.setTypeface((Typeface) SurveyEngine.getInstance(context).fontInfo);
            } catch (SurveyException ex) {
                DiagnosticsLogger.logAppException(LocationDisplayView.class, ex);
            }
        }

        this.labelPaint.setColor(context.getResources().getColor(R.color.location_label_text));
        this.labelPaint.setAntiAlias(true);
        this.valuePaint = new TextPaint();
        if (this.isInEditMode()) {
            this.valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            try {
                // Values take the engine's dispatcher field as their typeface, with the same
                // fallback as the labels.
                this.valuePaint.setTypeface((Typeface) SurveyEngine.getInstance(context).dispatcher);
            } catch (SurveyException ex) {
                DiagnosticsLogger.logAppException(LocationDisplayView.class, ex);
            }
        }

        this.valuePaint.setColor(context.getResources().getColor(R.color.location_label_text));
        this.valuePaint.setAntiAlias(true);

        this.linePaint = new Paint();
        this.linePaint.setColor(context.getResources().getColor(R.color.location_label_text));
        this.linePaint.setStyle(Paint.Style.STROKE);
        try {
            // density turns the dp width into pixels; on any exception the width falls back to a
            // fixed 3 px.
            this.linePaint.setStrokeWidth(STROKE_WIDTH_PIXELS * context.getResources().getDisplayMetrics().density);
        } catch (Exception ex) {
            DiagnosticsLogger.logThrowable(LocationDisplayView.class, ex);
            this.linePaint.setStrokeWidth(3.0F);
        }
        this.linePaint.setAntiAlias(true);

        // Four equal intervals give 10 px on and 10 px off, repeated; phase 0 starts on a dash.
        this.linePaint.setPathEffect(new DashPathEffect(new float[]{DASH_LENGTH, DASH_LENGTH, DASH_LENGTH, DASH_LENGTH}, 0.0F));

        this.debugPaint = new Paint();
        this.debugPaint.setColor(-65536);
        this.debugPaint.setStyle(Paint.Style.STROKE);


        this.bounds = new Rect();
        this.markerBounds = new Rect();
        this.calloutBounds = new Rect();
        this.latitudeLabelPos = new Point();
        this.longitudeLabelPos = new Point();
        this.altitudeLabelPos = new Point();
        this.accuracyLabelPos = new Point();
        this.latitudeValuePos = new Point();
        this.longitudeValuePos = new Point();
        this.altitudeValuePos = new Point();
        this.accuracyValuePos = new Point();
        this.connectorPath = new Path();

    }

    /**
     * Predicts the height for a width, using the same percentages and text fitting as onLayout. It
     * leaves both paints at the fitted sizes, which are the sizes onLayout computes for the same
     * width.
     */
    public final int computeHeight(int parentWidth) {
        float viewWidthAsPrecent = (float) parentWidth / 100.0F;
        float viewMargin = (float) Math.floor(3.0F * viewWidthAsPrecent);
        float markerHeight = (float) Math.floor(34.0F * viewWidthAsPrecent);
        float viewWidthFraction = (float) Math.floor(30.0F * viewWidthAsPrecent);
        float labelWidth = fitTextSize("Longitude", this.labelPaint, (int) viewWidthFraction);
        // Values get seven eighths of the label width budget, in integer math: a 120 px budget
        // gives 120 / 8 * 7 = 105.
        float valueWidth = fitTextSize("000.000000000", this.valuePaint, (int) viewWidthFraction / 8 * 7);
        this.labelPaint.setTextSize(labelWidth);
        this.valuePaint.setTextSize(valueWidth);
        float labelAscent = this.labelPaint.getFontMetrics().ascent;
        float bottomY = this.labelPaint.getFontMetrics().descent;
        float leading = this.valuePaint.getFontMetrics().leading;
        float valueAscent = this.valuePaint.getFontMetrics().ascent;
        float valueDescent = this.valuePaint.getFontMetrics().descent;
        // Example: parentWidth 400 gives a unit of 4 and markerHeight 136, so markerEOffset = 136
        // / 4 + 136 = 170, and valueTextYOffset adds markerBounds' 5 px top to reach 175.
        int markerEOffset = (int) Math.floor((int) markerHeight / 4 + markerHeight);
        int valueTextYOffset = markerEOffset + 5;

        // This mirrors the Accuracy row in onLayout. The first step gives the Accuracy label's
        // baseline, and the second adds one value line to reach its value's baseline. The return
        // adds the value descent plus a 5 px bottom gap.
        int latitudeValueTop = valueTextYOffset + Math.round(-labelAscent);
        int longitudeValueTop = latitudeValueTop + Math.round(bottomY + leading + -valueAscent);
        return longitudeValueTop + (5 + Math.round(valueDescent));
    }

    /**
     * Starts at size 30 and steps one whole size at a time until sampleText fits width. When
     * growing, the loop stops at the first size that reaches width and returns one less, the
     * largest size still narrower. When shrinking, it returns the first size that fits. The paint
     * is left at the last size tried, so callers set the returned size themselves. Example: if
     * size 30 measures 100 px against a 120 px budget and size 37 first reaches 120, the method
     * returns 36.
     */
    public static float fitTextSize(String sampleText, TextPaint paintBash, int width) {
        float textSize = 30.0F;
        paintBash.setTextSize(textSize);
        float currentWidth = paintBash.measureText(sampleText);
        float desiredWidth;
        if (currentWidth < (float) width) {
            desiredWidth = (float) width;

            for (; currentWidth < desiredWidth; currentWidth = paintBash.measureText(sampleText)) {
                ++textSize;

                paintBash.setTextSize(textSize);
            }

            return textSize - 1.0F;
        } else if (currentWidth > (float) width) {
            desiredWidth = (float) width;

            for (; currentWidth > desiredWidth; currentWidth = paintBash.measureText(sampleText)) {
                --textSize;

                paintBash.setTextSize(textSize);
            }

            return textSize;
        } else {
            return textSize;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // bounds stays empty until the first valid layout, so the background shows nothing before
        // then.
        this.backgroundShape.setBounds(this.bounds);
        this.backgroundShape.draw(canvas);

        if (!this.layoutInvalid) {
            // A fix within the required accuracy draws the strong marker over the background
            // marker, faded by alphaSteps; a less accurate fix does the same with the weak marker;
            // any other mode shows only the no-signal marker.
            if (this.displayMode == DISPLAY_MODE_ACCURATE_FIX) {
                this.backgroundMarker.setBounds(this.markerBounds);
                this.backgroundMarker.draw(canvas);
                this.signalMarkerStrong.setBounds(this.markerBounds);
                this.signalMarkerStrong.setAlpha(this.alphaSteps[this.alphaIndex]);
                this.signalMarkerStrong.draw(canvas);

            } else if (this.displayMode == DISPLAY_MODE_INACCURATE_FIX) {
                this.backgroundMarker.setBounds(this.markerBounds);
                this.backgroundMarker.draw(canvas);
                this.signalMarkerWeak.setBounds(this.markerBounds);
                this.signalMarkerWeak.setAlpha(this.alphaSteps[this.alphaIndex]);
                this.signalMarkerWeak.draw(canvas);
            } else {
                this.signalMarkerNone.setBounds(this.markerBounds);
                this.signalMarkerNone.draw(canvas);
            }

            // Connectors and text are drawn after the marker so they sit on top of it; the labels
            // are fixed strings, while the values come from the public fields.
            canvas.drawPath(this.connectorPath, this.linePaint);
            canvas.drawText("Latitude", (float) this.latitudeLabelPos.x, (float) this.latitudeLabelPos.y, this.labelPaint);
            canvas.drawText("Longitude", (float) this.longitudeLabelPos.x, (float) this.longitudeLabelPos.y, this.labelPaint);
            canvas.drawText("Altitude", (float) this.altitudeLabelPos.x, (float) this.altitudeLabelPos.y, this.labelPaint);
            canvas.drawText("Accuracy", (float) this.accuracyLabelPos.x, (float) this.accuracyLabelPos.y, this.labelPaint);
            canvas.drawText(this.latitudeValue, (float) this.latitudeValuePos.x, (float) this.latitudeValuePos.y, this.valuePaint);
            canvas.drawText(this.longitudeValue, (float) this.longitudeValuePos.x, (float) this.longitudeValuePos.y, this.valuePaint);
            canvas.drawText(this.altitudeValue, (float) this.altitudeValuePos.x, (float) this.altitudeValuePos.y, this.valuePaint);
            canvas.drawText(this.accuracyValue, (float) this.accuracyValuePos.x, (float) this.accuracyValuePos.y, this.valuePaint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes only when the frame changed or onSizeChanged flagged a new size; otherwise
        // the previous positions stay in use.
        if (changed || this.needsLayout) {
            // paddedLeft is the view width and paddedBottom its height; no padding is subtracted.
            int paddedLeft = right - left;
            int paddedBottom = bottom - top;
            if (paddedLeft > 0 && paddedBottom > 0) {
                this.layoutInvalid = false;
                this.bounds.set(0, 0, paddedLeft, paddedBottom);
                // Every horizontal measure is a percentage of the width: at width 400 the unit is
                // 4, the margin 12 and markerHeight 136.
                float viewWidthAsPrecent = (float) paddedLeft / 100.0F;
                float viewMargin = (float) Math.floor(3.0F * viewWidthAsPrecent);
                float markerHeight = (float) Math.floor(34.0F * viewWidthAsPrecent);
                // The box starts 5 px down but ends at markerHeight, so it is markerHeight wide
                // and markerHeight - 5 high; at width 400 it is (12, 5, 148, 136).
                this.markerBounds.set((int) viewMargin, (int) 5.0F, (int) viewMargin + (int) markerHeight, (int) markerHeight);
                // The callout square is placed in hundredths of markerHeight, measured from the
                // view's left margin and from the view top rather than markerBounds.top. At
                // markerHeight 136 the unit is 1.36, which gives left 78 + 12 = 90, top 41 and
                // side 27.
                float markerHeightAsPrecent = markerHeight / 100.0F;
                float markerCalloutLeft = (float) Math.floor(57.5F * markerHeightAsPrecent);
                float markerCalloutTop = (float) Math.floor(30.5F * markerHeightAsPrecent);
                float markerCalloutWidth = (float) Math.floor(20.0F * markerHeightAsPrecent);
                this.calloutBounds.set((int) markerCalloutLeft + (int) viewMargin, (int) markerCalloutTop, (int) markerCalloutLeft + (int) viewMargin + (int) markerCalloutWidth, (int) markerCalloutTop + (int) markerCalloutWidth);
                float viewWidthFraction = (float) Math.floor(30.0F * viewWidthAsPrecent);
                float labelWidth = fitTextSize("Longitude", this.labelPaint, (int) viewWidthFraction);
                float valueWidth = fitTextSize("000.000000000", this.valuePaint, (int) viewWidthFraction / 8 * 7);
                this.labelPaint.setTextSize(labelWidth);
                this.valuePaint.setTextSize(valueWidth);
                float labelAscent = this.labelPaint.getFontMetrics().ascent;
                float bottomY = this.labelPaint.getFontMetrics().descent;
                float leading = this.valuePaint.getFontMetrics().leading;
                float valueAscent = this.valuePaint.getFontMetrics().ascent;
                // Labels are right-aligned against insets from the right edge, each 9% plus a
                // row-specific share. At width 400, Latitude ends 36 px from the right, Longitude
                // 52, Altitude 116 and Accuracy 216, so the rows fan out toward the marker.
                float fromRight = (float) Math.floor(9.0F * viewWidthAsPrecent);
                Rect latitudeBounds = new Rect();
                this.labelPaint.getTextBounds("Latitude", 0, 8, latitudeBounds);
                int labelXPos = (int) ((float) paddedLeft - fromRight) - latitudeBounds.width();
                // A baseline at -ascent puts the top of the Latitude text at the view's top edge.
                this.latitudeLabelPos.set(labelXPos, Math.round(-labelAscent));
                this.latitudeValuePos.x = this.latitudeLabelPos.x;
                // One value line is the label descent plus the value leading and ascent; the other
                // three rows step down by the same amount.
                this.latitudeValuePos.y = this.latitudeLabelPos.y + Math.round(bottomY + leading + -valueAscent);
                Rect longitudeBounds = new Rect();
                this.labelPaint.getTextBounds("Longitude", 0, 9, longitudeBounds);
                // Adding the bounds' left offset to the width puts the glyphs' right edge exactly
                // at the target x.
                int longitudeLabelWidth = longitudeBounds.left + longitudeBounds.width();
                float longitudeFromRight = (float) Math.floor(4.0F * viewWidthAsPrecent);
                // Rows step down beside the marker: Longitude at 3/7 of markerHeight, Altitude at
                // 6/7, Accuracy at 5/4, each from markerBounds.top, with integer division first.
                // At markerHeight 136 these are 57, 114 and 170.
                float longitudeLabelTopOffset = (float) Math.floor((int) markerHeight / 7 * 3);
                float longitudeValueTopOffset = this.markerBounds.top + (int) longitudeLabelTopOffset + Math.round(-labelAscent);
                this.longitudeLabelPos.set((int) ((float) paddedLeft - (longitudeFromRight + fromRight)) - longitudeLabelWidth, (int) longitudeValueTopOffset);
                this.longitudeValuePos.x = this.longitudeLabelPos.x;
                this.longitudeValuePos.y = this.longitudeLabelPos.y + Math.round(bottomY + leading + -valueAscent);
                Rect altitudeBounds = new Rect();
                this.labelPaint.getTextBounds("Altitude", 0, 8, altitudeBounds);
                int altitudeLabelWidth = altitudeBounds.left + altitudeBounds.width();
                float altitudeFromRight = (float) Math.floor(20.0F * viewWidthAsPrecent);
                float altitudeLabelTopOffset = (float) Math.floor((int) markerHeight / 7 * 6);
                float altitudeValueTopOffset = this.markerBounds.top + (int) altitudeLabelTopOffset + Math.round(-labelAscent);
                this.altitudeLabelPos.set((int) ((float) paddedLeft - (altitudeFromRight + fromRight)) - altitudeLabelWidth, (int) altitudeValueTopOffset);
                this.altitudeValuePos.x = this.altitudeLabelPos.x;
                this.altitudeValuePos.y = this.altitudeLabelPos.y + Math.round(bottomY + leading + -valueAscent);
                Rect accuracyBounds = new Rect();
                this.labelPaint.getTextBounds("Accuracy", 0, 8, accuracyBounds);
                int accuracyLabelWidth = accuracyBounds.left + accuracyBounds.width();
                float accuracyFromRight = (float) Math.floor(45.0F * viewWidthAsPrecent);
                float accuracyLabelTopOffset = (float) Math.floor((int) markerHeight / 4 + markerHeight);
                float accuracyValueTopOffset = this.markerBounds.top + (int) accuracyLabelTopOffset + Math.round(-labelAscent);
                this.accuracyLabelPos.set((int) ((float) paddedLeft - (fromRight + accuracyFromRight)) - accuracyLabelWidth, (int) accuracyValueTopOffset);
                this.accuracyValuePos.x = this.accuracyLabelPos.x;
                this.accuracyValuePos.y = this.accuracyLabelPos.y + Math.round(bottomY + leading + -valueAscent);
                // lineOffset is 1% of the width (4 px at width 400). It leaves small gaps between
                // each connector and the callout square or its label.
                int lineOffset = (int) Math.floor((viewWidthAsPrecent * 1.0F));
                this.connectorPath.reset();
                // The Latitude line runs from the square's top-right corner to the left of the
                // Latitude label's baseline.
                this.connectorPath.moveTo((float) (this.calloutBounds.right + lineOffset * 2), (float) this.calloutBounds.top);
                this.connectorPath.lineTo((float) (this.latitudeLabelPos.x - lineOffset * 2), (float) this.latitudeLabelPos.y);
                // The Longitude line starts at the middle of the square's right edge.
                this.connectorPath.moveTo((float) (this.calloutBounds.right + lineOffset), (float) (this.calloutBounds.top + this.calloutBounds.height() / 2));
                this.connectorPath.lineTo((float) (this.longitudeLabelPos.x - lineOffset), (float) this.longitudeLabelPos.y);
                // The Altitude line starts at the square's bottom-right corner and ends at the
                // Altitude label, one label descent above its baseline.
                this.connectorPath.moveTo((float) this.calloutBounds.right, (float) this.calloutBounds.bottom);
                this.connectorPath.lineTo((float) (this.altitudeLabelPos.x - lineOffset * 2), (float) (this.altitudeLabelPos.y - Math.round(bottomY)));
                // The Accuracy line drops from below the middle of the square to the horizontal
                // centre of the Accuracy label. It ends one value-line step plus lineOffset above
                // that label's baseline.
                this.connectorPath.moveTo((float) (this.calloutBounds.left + this.calloutBounds.width() / 2), (float) (this.calloutBounds.bottom + lineOffset * 2));
                this.connectorPath.lineTo((float) (this.accuracyLabelPos.x + accuracyLabelWidth / 2), (float) (this.accuracyLabelPos.y - Math.round(bottomY + leading + -valueAscent) - lineOffset));
            } else {
                // A zero size marks the layout invalid so onDraw skips all but the background; the
                // fields keep their previous values.
                this.layoutInvalid = true;
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY and -2147483648 is MeasureSpec.AT_MOST. A width not
        // fixed by the parent is capped at 100 under AT_MOST and set to 100 otherwise. Any height
        // that is not exact comes from computeHeight for the chosen width.
        if (widthMode != 1073741824) {
            if (widthMode == -2147483648) {
                width = Math.min(100, width);
            } else {
                width = 100;
            }
        }

        if (heightMode != 1073741824) {
            if (heightMode == -2147483648) {
                height = this.computeHeight(width);
            } else {
                height = this.computeHeight(width);
            }
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only flags the change; positions are recomputed in the next onLayout.
        if (w != oldw || h != oldh) {
            this.needsLayout = true;
        }

    }

}
