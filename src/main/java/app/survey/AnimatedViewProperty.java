/*
 * A single Property implementation whose type code picks what an animator writes. Codes 0 and 1
 * set the top-left or bottom-right corner held in a ScreenTextMode. Codes 2 and 3 move a view's
 * bottom-right or top-left corner, code 4 moves a view while keeping its size, code 5 sets
 * transition alpha through ViewUtils, and any other code sets clip bounds. Points arrive as PointF
 * and are rounded to whole pixels. get returns null for codes 0 to 4, so those codes work only as
 * write targets.
 */
package app.survey;

import prefetch.ClipBoundsCompat;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Property;
import android.view.View;

public final class AnimatedViewProperty extends Property {
    public final int propertyType;

    public AnimatedViewProperty(Class cls, String str, int i) {
        super(cls, str);
        propertyType = i;
    }

    @Override
    public final Object get(Object object) {
        switch (this.propertyType) {
            case 0:
            case 1:
                return null;
            case 2:
            case 3:
            case 4:
                return null;
            case 5:
                return ViewUtils.impl.getTransitionAlpha((View) object);
            default:
                return ClipBoundsCompat.getClipBounds((View) object);
        }
    }

    @Override
    public final void set(Object object, Object value) {
        View view;
        switch (this.propertyType) {
            case 0:
                ScreenTextMode screenTextMode = (ScreenTextMode) object;
                PointF pointF = (PointF) value;
                screenTextMode.left = Math.round(pointF.x);
                screenTextMode.top = Math.round(pointF.y);
                screenTextMode.topLeftCount += 1;
                // The view's bounds are set only once both corners have had the same number of
                // updates. After a top-left update the counts are 1 and 0 and nothing is applied.
                // The matching bottom-right update makes them 1 and 1, applies all four edges in
                // one call and resets both counts to 0.
                if (screenTextMode.topLeftCount == screenTextMode.bottomRightCount) {
                    ViewUtils.setLeftTopRightBottom(screenTextMode.view, screenTextMode.left, screenTextMode.top, screenTextMode.right, screenTextMode.bottom);
                    screenTextMode.topLeftCount = 0;
                    screenTextMode.bottomRightCount = 0;
                }
                return;
            case 1:
                screenTextMode = (ScreenTextMode) object;
                pointF = (PointF) value;
                screenTextMode.right = Math.round(pointF.x);
                screenTextMode.bottom = Math.round(pointF.y);
                screenTextMode.bottomRightCount += 1;
                if (screenTextMode.topLeftCount == screenTextMode.bottomRightCount) {
                    ViewUtils.setLeftTopRightBottom(screenTextMode.view, screenTextMode.left, screenTextMode.top, screenTextMode.right, screenTextMode.bottom);
                    screenTextMode.topLeftCount = 0;
                    screenTextMode.bottomRightCount = 0;
                }
                return;
            case 2:
                view = (View) object;
                PointF pointF2 = (PointF) value;
                ViewUtils.setLeftTopRightBottom(view, view.getLeft(), view.getTop(), Math.round(pointF2.x), Math.round(pointF2.y));
                return;
            case 3:
                view = (View) object;
                PointF pointF3 = (PointF) value;
                ViewUtils.setLeftTopRightBottom(view, Math.round(pointF3.x), Math.round(pointF3.y), view.getRight(), view.getBottom());
                return;
            case 4:
                view = (View) object;
                PointF pointF4 = (PointF) value;
                // Example: a 100×50 view and the point (10.4, 20.6) give left 10, top 21, right
                // 110 and bottom 71.
                int round = Math.round(pointF4.x);
                int round2 = Math.round(pointF4.y);
                ViewUtils.setLeftTopRightBottom(view, round, round2, view.getWidth() + round, view.getHeight() + round2);
                return;
            case 5:
                ViewUtils.impl.setTransitionAlpha((View) object, ((Float) value).floatValue());
                return;
            default:
                ClipBoundsCompat.setClipBounds((View) object, (Rect) value);
        }
    }
}
