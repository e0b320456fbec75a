package scroll;

import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the library's list auto-scroll helper; only ViewTaskRunnable's unused case 10
 * refers to it.
 */
public abstract class AutoScroller {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public RampScroller scroller;
    public View targetView;
    public ListView listTarget;

    public abstract boolean shouldAnimate();
}
