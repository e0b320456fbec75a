package app.ranking;

import android.graphics.Point;
import android.view.View;

public final class RankingShadowBuilder extends View.DragShadowBuilder {
    public int height;
    public int width;

    @Override
    public final void onProvideShadowMetrics(Point point, Point point2) {
        super.onProvideShadowMetrics(point, point2);
        // The shadow size comes from width and height. The touch point keeps the superclass value.
        point2.set(width, height);
    }

    public RankingShadowBuilder(View view) { super(view); }
}
