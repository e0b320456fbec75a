package app.survey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Flow layout that arranges children in a row, wrapping to a new row when the
 * current line was filled. All children of a row get the same cell size and
 * image size, and each row is centered horizontally.
 */
public final class FlowLayout extends ViewGroup {

    // spacing between the children of a row and between rows, in pixels
    public int horizontalSpacing;
    public int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * Invalidates after every add so the new child shows up in the next draw.
     */
    @Override
    public final void addView(View child) {
        super.addView(child);
        invalidate();
    }

    /**
     * Returns the horizontal padding.
     *
     * @return the sum of left and right padding in pixel
     */
    public int getHorizontalPadding() {
        return this.getPaddingLeft() + this.getPaddingRight();
    }

    /**
     * Returns the vertical padding.
     *
     * @return the sum of top and bottom padding in pixel
     */
    public int getVerticalPadding() {
       return this.getPaddingTop() + this.getPaddingBottom();
    }


    @Override
    public final void onLayout(boolean changes, int l, int t, int r, int b) {
        int width = getMeasuredWidth() - getHorizontalPadding();
        int y = getPaddingTop();
        int rowHeight = 0;
        int rowWidth = 0;
        int rowDx = 0;
        int rowDy = 0;
        Vector<ImageTextCheckBox> row = new Vector<ImageTextCheckBox>();

        ImageTextCheckBox child;
        int vw, vh;
        // The loop update adds the child to the row only after the body runs. The wrap test
        // therefore sees the row without the current child, and a row flushed in the body never
        // holds it; that child starts the next row.
        for (Iterator<ImageTextCheckBox> iter = getLayoutChildren().iterator(); iter.hasNext(); row.add(child)) {
            child = iter.next();
            vw = child.getMeasuredWidth();
            vh = child.getMeasuredHeight();
            int dx = child.getImageWidth();
            int dy = child.getImageHeight();
            // cell width of the row if this child were added to it
            int newWidth = vw > rowWidth ? vw : rowWidth;
            // Wraps when the row's n cells and n gaps plus one more cell, all at the widened cell
            // width, exceed the width. With width 300, spacing 10, two cells and a new child 100
            // wide: 2 * 110 + 100 = 320 > 300, so it wraps. The first child of a row never wraps,
            // even when it is wider than the width.
            if (row.size() != 0 && row.size() * (newWidth + horizontalSpacing) + newWidth > width) {
                // n cells and n - 1 gaps. Three cells of 80 with spacing 10 give 260.
                int rowX = row.size() * (horizontalSpacing + rowWidth) - horizontalSpacing;
                int rowY = y;
                // Centers the row: (300 - 260) / 2 = 20, plus the left padding.
                int x = (width - rowX) / 2 + getPaddingLeft();

                // re-layout entire row now
                for (Iterator<ImageTextCheckBox> iterRow = row.iterator(); iterRow.hasNext(); ) {
                    ImageTextCheckBox entry = iterRow.next();
                    // Every entry of a row gets the row's largest image size, so the images line
                    // up.
                    if (entry.imageWidth != rowDx || entry.imageHeight != rowDy) {
                        entry.imageWidth = rowDx;
                        entry.imageHeight = rowDy;
                    }
                    // Asks the child for a new layout so it picks up the changed target image
                    // size.
                    entry.requestLayout();
                    entry.layout(x, rowY, x + rowWidth, rowY + rowHeight);
                    x += horizontalSpacing + rowWidth;
                }
                row.clear();
                y += rowHeight + verticalSpacing;
                // The maxima are reset here and then raised by the current child, which opens the
                // new row.
                rowWidth = rowHeight = 0;
                rowDx = rowDy = 0;
            }
            if (vw > rowWidth)
                rowWidth = vw;
            if (vh > rowHeight)
                rowHeight = vh;
            if (dx > rowDx)
                rowDx = dx;
            if (dy > rowDy)
                rowDy = dy;
        }

        // The last row is placed the same way as a wrapped row.
        if (row.size() > 0) {
            int rowX = row.size() * (horizontalSpacing + rowWidth) - horizontalSpacing;
            int rowY = y;
            int x = (width - rowX) / 2 + getPaddingLeft();

            // render the last incomplete row
            for (Iterator<ImageTextCheckBox> iterRow2 = row.iterator(); iterRow2.hasNext(); ) {
                ImageTextCheckBox entry = iterRow2.next();
                if (entry.imageWidth != rowDx || entry.imageHeight != rowDy) {
                    entry.imageWidth = rowDx;
                    entry.imageHeight = rowDy;
                }
                entry.requestLayout();
                entry.layout(x, rowY, x + rowWidth, rowY + rowHeight);
                x += horizontalSpacing + rowWidth;
            }
            row.clear();
        }
    }

    /**
     * Returns the children that are not gone, in child order.
     *
     * @return A list of the visible children.
     */
    private List<ImageTextCheckBox> getLayoutChildren() {
        ArrayList<ImageTextCheckBox> layoutChildren = new ArrayList<ImageTextCheckBox>();
        for (int i = 0; i < getChildCount(); i += 1) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Every child that is not GONE must be an ImageTextCheckBox, or this cast throws
                // ClassCastException.
                layoutChildren.add((ImageTextCheckBox) child);
            }
        }
        return layoutChildren;
    }

    /**
     * Measures the children and determines the width of the widest row and
     * the summed height of all wrapped rows.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        width -= getHorizontalPadding();
        height -= getVerticalPadding();
        int maxWidth = 0;
        int lineHeight = 0;
        int lineWidth = 0;
        // widest child of the current line
        int cellWidth = 0;
        int maxHeight = 0;
        int maxDx = 0;
        int maxDy = 0;
        int lineCount = 0;
        ImageTextCheckBox childView;

        LayoutParams childParams;
        int vw;
        int vh;
        int cw;
        int ch;
        for (Iterator<ImageTextCheckBox> iter = getLayoutChildren().iterator(); iter.hasNext();)
        {
            childView = iter.next();
            childParams = childView.getLayoutParams();
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; any other value is an exact size in
            // pixels.
            if (childParams.width == -1)
                cw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            else
            if (childParams.width == -2)
                cw = MeasureSpec.makeMeasureSpec(width, widthMode != 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
            else
                cw = MeasureSpec.makeMeasureSpec(childParams.width, MeasureSpec.EXACTLY);

            if (childParams.height == -1)
                ch = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            else
            if (childParams.height == -2)
                ch = MeasureSpec.makeMeasureSpec(height, heightMode != 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
            else
                ch = MeasureSpec.makeMeasureSpec(childParams.height, MeasureSpec.EXACTLY);

            childView.measure(cw, ch);
            vw = childView.getMeasuredWidth();
            vh = childView.getMeasuredHeight();
            int dx = childView.getImageWidth();
            int dy = childView.getImageHeight();
            int newCellWidth = vw > cellWidth ? vw : cellWidth;

			// Same wrap rule as onLayout. It is applied only when the width mode is not
			// UNSPECIFIED; otherwise all children form one line.
			if (lineCount != 0 && widthMode != 0 && (newCellWidth + horizontalSpacing) * lineCount + newCellWidth > width) {
				maxHeight += lineHeight + verticalSpacing;
				if (lineWidth > maxWidth) {
					maxWidth = lineWidth;
				}
				cellWidth = lineHeight = maxDx = maxDy = 0;
				lineCount = 0;
			}

            if (vw > cellWidth)
                cellWidth = vw;
            if (vh > lineHeight)
                lineHeight = vh;
            if (dx > maxDx)
                maxDx = dx;
            if (dy > maxDy)
                maxDy = dy;

            lineCount++;
			lineWidth = (cellWidth + horizontalSpacing) * lineCount - horizontalSpacing;
        }

        if (lineCount > 0) {
            // The last line adds its height and one more vertical spacing.
            maxHeight = maxHeight + lineHeight + verticalSpacing;
            if (lineWidth > maxWidth) {
				maxWidth = lineWidth;
            }
        }

		// EXACTLY keeps the given size. Any other mode reports the content size plus padding, with
		// no clamping to the spec.
		width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : maxWidth + getHorizontalPadding();
		height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight + getVerticalPadding();
		setMeasuredDimension(width, height);
    }

}
