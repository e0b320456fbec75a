/*
 * Runs home-screen work that ScreenMessageHandler posts. Action 0 only redraws the views. Any
 * other action disables the clear button, shows the activity's error dialog and then redraws.
 */
package app.admin;

import android.view.View;

/**
 * Executes delayed actions for ScreenMessageHandler on the main thread.
 */
public final class DelayedScreenAction implements Runnable {
    public final int actionType;
    public final ScreenMessageHandler handler;

    public DelayedScreenAction(ScreenMessageHandler handler, int actionType) {
        this.actionType = actionType;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (actionType) {
            case 0:
                ((AdminHomeView)handler.target).updateViews();
                break;

            default:
                AdminHomeView homeView = ((AdminHomeView) handler.target);
                // refreshPending is set first, so ScreenMessageHandler drops further message 1
                // posts while this pass runs.
                homeView.refreshPending = true;
                if (homeView.clearButton != null)
                {
                    View clearButton = homeView.clearButton;
                    clearButton.setEnabled(false);
                    // The boolean resource only decides which argument showErrorDialog receives.
                    if (((AdminHomeView)handler.target).getResources().getBoolean(2131034167))
                    {
                        ((AdminHomeView)handler.target).getAdminActivity().showErrorDialog(true);
                    }
                    else
                    {
                        ((AdminHomeView)handler.target).getAdminActivity().showErrorDialog(false);
                    }
                    ((AdminHomeView)handler.target).updateViews();
                    ((AdminHomeView)handler.target).refreshPending = false;
                }
                break;
        }
    }
}
