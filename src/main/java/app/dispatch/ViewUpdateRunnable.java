/*
 * Performs one action on the controller's LeftSlidingDrawer, chosen by a fixed index, and does
 * nothing when the drawer is null.
 */
package app.dispatch;

import android.view.View;

import com.teltaria.engine.widget.LeftSlidingDrawer;

public final class ViewUpdateRunnable implements Runnable{

	public final SurveyViewController controller;
    public final int index;

    public ViewUpdateRunnable(SurveyViewController controller, int index) {
       super();
       this.index = index;
       this.controller = controller;
    }

    @Override
    public final void run() {
       View view;
       // 0 shows the drawer and 1 hides it with GONE, so it takes no layout space. 2 closes it and
       // any other index flings it.
       switch(this.index) {
       case 0:
          view = this.controller.drawer;

          if(view != null) {
             view.setVisibility(View.VISIBLE);
             return;
          } else {
             return;
          }
       case 1:
          view = this.controller.drawer;

          if(view != null) {
             view.setVisibility(View.GONE);
             return;
          } else {
             return;
          }
       case 2:
          LeftSlidingDrawer drawer = this.controller.drawer;

          if(drawer != null) {
             drawer.closeDrawer();
             drawer.invalidate();
             drawer.requestLayout();
             // 32 is AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, which announces the closed
             // state after invalidate and requestLayout redraw the drawer.
             drawer.sendAccessibilityEvent(32);
             return;
          } else {
             return;
          }
       default:
          LeftSlidingDrawer flingDrawer = this.controller.drawer;

          if(flingDrawer != null) {
             flingDrawer.prepareContent();
             // The fling starts from the handle's current left edge, where tracking was just
             // prepared.
             int left = flingDrawer.handle.getLeft();
             flingDrawer.prepareTracking(left);
             flingDrawer.performFling(left, flingDrawer.animatedAcceleration, true);
          }
       }
    }
 }
