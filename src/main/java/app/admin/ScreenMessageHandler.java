/*
 * Turns numeric messages into work posted to a screen. The mode fixes which screen type target is
 * cast to and which runnable is queued on it. Message 2 is acted on in every mode, message 1 only
 * in mode 0, and all other messages are dropped.
 */
package app.admin;

/**
 * Generic message handler controller that dispatches to different targets based on mode.
 */
public final class ScreenMessageHandler {
    public final int mode;
    public final BaseScreen target;

    public ScreenMessageHandler(BaseScreen target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void dispatch(int message) {
        // target must be the screen type cast for its mode, or dispatch throws ClassCastException.
        switch (mode) {
            case 0:
                // AdminHomeView handler
                AdminHomeView homeView = ((AdminHomeView) target);
                // Message 1 starts the error pass only when none is pending and the boolean
                // resource is false; otherwise it is ignored.
                if (message == 2)
                {
                    homeView.post(new DelayedScreenAction(this, 0));
                }
                else if (message == 1
                        && !homeView.refreshPending
                        && !homeView.getContext().getResources().getBoolean(2131034129))
                {
                    homeView.post(new DelayedScreenAction(this, 1));
                }
                break;

            case 1:
                // HandlerView handler
                if (message == 2)
                {
                    ((HandlerView)target).post(new ViewTaskRunnable(2, this));
                }
                break;

            case 2:
                // StartupAuthFragment handler
                if (message == 2)
                {
                    ((StartupAuthFragment)target).post(new ViewTaskRunnable(5, this));
                }
                break;

            default:
                // DeviceRegistrationScreen handler
                if (message == 2)
                {
                    ((DeviceRegistrationScreen)target).post(new ViewTaskRunnable(8, this));
                }
                break;
        }
    }
}
