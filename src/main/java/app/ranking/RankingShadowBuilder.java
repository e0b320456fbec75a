package app.ranking;

import android.graphics.Point;
import android.view.View;

public final class RankingShadowBuilder extends View.DragShadowBuilder {
    public int height;
    public int width;

    @Override
    public final void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
        super.onProvideShadowMetrics(shadowSize, touchPoint);
        // The shadow size keeps the superclass value. width and height hold the touch point.
        touchPoint.set(width, height);
    }

    public RankingShadowBuilder(View view) { super(view); }
}
