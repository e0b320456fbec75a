/*
 * A check box that draws a background drawable, an image area at the top and a centered, wrapped
 * text block below it. setImageResourceBitmap fixes the bitmap size in pixels and the image area
 * size. onMeasure sizes the view from the wider of text and image plus the checked drawable's
 * padding, and it and onSizeChanged rebuild the StaticLayout for the inner width. onDraw then
 * places the bitmap and text inside that padding. Padding is always read from checkedDrawable, so
 * it must be set before measuring or drawing, and density should be set before
 * setImageResourceBitmap.
 */
package app.survey.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.widget.TextView;

import app.font.FileBitmapLoader;
import app.survey.export.SurveyException;

public final class ImageTextCheckBox extends TypefaceCompoundButton {
    /**
     * Floor for the image area in pixels, so an absent or small image still takes 80×40.
     */
    private static final int MIN_IMAGE_HEIGHT = 40;
    private static final int MIN_IMAGE_WIDTH = 80;
    public BitmapDrawable bitmap;
    public int bitmapHeight;
    public int bitmapWidth;
    public Drawable checkedDrawable;
    public float density;
    public FileBitmapLoader image;
    public int imageHeight;
    public int imageWidth;
    public boolean hideText;
    public int padding;
    public StaticLayout textLayout;
    public Drawable uncheckedDrawable;

    public ImageTextCheckBox(Context context) {
        super(context);
    }

    /**
     * Only the checked drawable's padding is read, and it is used while the unchecked drawable is
     * shown too.
     */
    private Rect getBackgroundPadding() {
        Rect rect = new Rect(0, 0, 0, 0);
        checkedDrawable.getPadding(rect);
        return rect;
    }

    private int getTextWidth() {
        String str;
        // Hidden text measures as empty, so the measured width falls back to the image width.
        if (hideText) {
            str = "";
        } else {
            str = getText().toString();
        }
        return (int) getPaint().measureText(str, 0, str.length());
    }

    public final void layoutText(int i) {
        String str = hideText ? "" : getText().toString();
        // Empty or hidden text leaves no layout, so it adds nothing to the height or the drawing.
        if (str.length() == 0) {
            textLayout = null;
        } else {
            textLayout = new StaticLayout(str, getPaint(), i, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        }
    }

    public int getImageHeight() {
        return Math.max(this.bitmapHeight, MIN_IMAGE_HEIGHT);
    }

    public int getImageWidth() {
        return Math.max(this.bitmapWidth, MIN_IMAGE_WIDTH);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Rect backgroundPadding = getBackgroundPadding();
        if (isChecked()) {
            checkedDrawable.setBounds(0, 0, getWidth(), getHeight());
            checkedDrawable.draw(canvas);
        } else {
            uncheckedDrawable.setBounds(0, 0, getWidth(), getHeight());
            uncheckedDrawable.draw(canvas);
        }
        int width = getWidth();
        // Horizontal offset of the image area: inner width minus image width, halved only when
        // above 2. Width 200, padding 10 + 10 and image 80 give 100, then 50. Values of 2 or less,
        // negative ones included, are used as they are.
        int dx = (width - (backgroundPadding.left + backgroundPadding.right)) - this.imageWidth;
        if (dx > 2) {
            dx /= 2;
        }
        if (this.bitmap != null) {
            // Center the bitmap inside the image area
            int i = this.bitmapWidth;
            int dx2 = 0;
            int dx1 = 0;
            int dy5 = this.imageWidth;
            // Bitmaps smaller than the area are centered in it; larger ones start at the area's
            // corner and spill past it.
            if (i < dy5) {
                dx1 = (dy5 - i) / 2;
            }
            int i2 = this.bitmapHeight;
            int i3 = this.imageHeight;
            if (i2 < i3) {
                dx2 = (i3 - i2) / 2;
            }
            int left = backgroundPadding.left;
            int top = backgroundPadding.top;
            this.bitmap.setBounds(dx + dx1 + left, dx2 + top, i + dx + dx1 + left, i2 + dx2 + top);
            this.bitmap.draw(canvas);
        }
        if (this.textLayout != null) {
            canvas.save();
            // Text starts right below the image area at the left padding, wrapped to the width
            // last given to layoutText.
            canvas.translate(backgroundPadding.left, backgroundPadding.top + this.imageHeight);
            this.textLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int paddingLeft;
        int i3;
        int min;
        int textWidth = getTextWidth();
        Rect backgroundPadding = getBackgroundPadding();
        // Desired width is the horizontal padding plus the wider of text and image. Padding 20,
        // text 150 and image 80 give 170.
        int paddingLeft3 = backgroundPadding.left + backgroundPadding.right;
        int i4 = this.imageWidth;
        if (textWidth > i4) {
            paddingLeft = textWidth;
        } else {
            paddingLeft = i4;
        }
        int i5 = paddingLeft3 + paddingLeft;
        int mode = View.MeasureSpec.getMode(i);
        int size = View.MeasureSpec.getSize(i);
        int mode2 = View.MeasureSpec.getMode(i2);
        int size2 = View.MeasureSpec.getSize(i2);
        // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is AT_MOST. Exact takes the
        // parent's size, at-most caps the desired size, and unspecified takes it whole.
        if (mode == 1073741824) {
            i3 = size;
        } else if (mode == Integer.MIN_VALUE) {
            i3 = Math.min(i5, size);
        } else {
            i3 = i5;
        }
        int i6 = i3;
        int i7 = backgroundPadding.left;
        int i8 = backgroundPadding.right;
        // Text is laid out for the chosen width before the height is computed, because the height
        // depends on the number of wrapped lines.
        layoutText(i6 - (i7 + i8));
        int i9 = backgroundPadding.top;
        int i10 = backgroundPadding.bottom;
        // getImageHeight reads bitmapHeight with the 40 px floor rather than the imageHeight
        // field.
        int i11 = i9 + i10 + getImageHeight() + (textLayout == null ? 0 : textLayout.getHeight());
        if (mode2 == 1073741824) {
            min = size2;
        } else if (mode2 == Integer.MIN_VALUE) {
            min = Math.min(i11, size2);
        } else {
            min = i11;
        }
        setMeasuredDimension(i6, min);
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        Rect backgroundPadding = getBackgroundPadding();
        int i5 = i - (backgroundPadding.left + backgroundPadding.right);
        layoutText(i5);
        super.onSizeChanged(i, i2, i3, i4);
        postInvalidate();
    }

    @Override
    public void setChecked(boolean z) {
        // Redraws only on a real change, since onDraw picks the drawable from isChecked.
        if (z != isChecked()) {
            super.setChecked(z);
            postInvalidate();
        }
    }

    public void setHideText(boolean z) {
        // Takes effect at the next measure or layoutText; no relayout is requested here.
        this.hideText = z;
    }

    public void setImageResourceBitmap(FileBitmapLoader entry) {
        float f = this.density;
        this.image = entry;
        this.bitmap = null;
        if (entry == null) {
            this.bitmapWidth = MIN_IMAGE_WIDTH;
            this.bitmapHeight = MIN_IMAGE_HEIGHT;
        } else {
            try {
                FileBitmapLoader imageResourceEntry = this.image;
                Integer num = imageResourceEntry.width;
                // A cached size is used when present. Otherwise loadSizing is tried, and a false
                // result gives 0, which the floors later raise to 80×40.
                if (num == null) {
                    num = Integer.valueOf(imageResourceEntry.loadSizing() ? imageResourceEntry.width.intValue() : 0);
                }
                // Sizes are scaled by density: width 100 at density 2.0 gives 200 px.
                this.bitmapWidth = (int) (((float) num.intValue()) * f);
                FileBitmapLoader imageResourceEntry2 = this.image;
                Integer num2 = imageResourceEntry2.height;
                if (num2 == null) {
                    num2 = Integer.valueOf(imageResourceEntry2.loadSizing() ? imageResourceEntry2.height.intValue() : 0);
                }
                this.bitmapHeight = (int) (((float) num2.intValue()) * f);
            } catch (SurveyException e) {
                this.bitmapWidth = MIN_IMAGE_WIDTH;
                this.bitmapHeight = MIN_IMAGE_HEIGHT;
            }
        }
        // The image area is the bitmap size raised to the floors, and requestLayout remeasures
        // with it.
        this.imageWidth = getImageWidth();
        this.imageHeight = getImageHeight();
        requestLayout();
    }

    @Override
    public final void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        // New text can change the measured size, so a relayout is requested.
        super.setText(charSequence, bufferType);
        requestLayout();
    }

    @Override
    public void setTextSize(float f) {
        super.setTextSize(f);
        requestLayout();
    }

    @Override
    public final void setTextSize(int i, float f) {
        super.setTextSize(i, f);
        requestLayout();
    }
}
