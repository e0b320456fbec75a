package app.admin;

import android.content.Intent;
import android.view.View;

import app.dialog.AppUtils;
import app.font.BaselineStore;
import app.survey.SurveyUtils;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.export.SurveyException;
import app.view.SurveyHelper;

import com.teltaria.engine.activity.SurveyActivity;

/**
 * Handles button click events on the admin home screen.
 */
public final class ButtonClickListener2 implements View.OnClickListener {
    /**
     * The action matches the listener built in AdminScreenSwitcher: 0 start, 1 surveys, 2 sync (the
     * clear button), and any other value upload.
     */
    public final int action;
    public final AdminHomeView parent;

    public ButtonClickListener2(AdminHomeView parent, int action) {
        this.action = action;
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: // Handle start button
                try {
                    // Incomplete baselines take priority. Start opens mode 3 with an animation
                    // instead of launching a new survey.
                    if (BaselineStore.countIncompleteBaselines(parent.getContext()) > 0) {
                        parent.host.showScreen(3, 1);
                        return;
                    }
                    // -1 is stored as the current baseline before a new survey starts. A
                    // SurveyException from counting or storing aborts the launch and is only
                    // logged.
                    SurveyHelper.setCurrentBaselineLocalId(parent.getContext(), -1L);
                    Intent intent = new Intent();
                    intent.setClass(parent.getContext(), SurveyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    parent.getContext().startActivity(intent);
                    parent.getAdminActivity().finish();
                } catch (SurveyException surveyException) {
                    surveyException.printStackTrace();
                }
                return;
            case 1: // Show the survey list screen
                parent.host.showScreen(2, 1);
                return;
            case 2: // Sync surveys once the device is authenticated
                boolean authenticated;
                try {
                    // A failed authentication check refreshes the view and clears refreshPending,
                    // the same as the unauthenticated path while no dialog can be shown.
                    authenticated = SurveyUtils.isDeviceAuthenticated();
                } catch (SurveyException surveyException) {
                    parent.updateViews();
                    parent.refreshPending = false;
                    return;
                }
                if (!authenticated) {
                    // For an unauthenticated device, a dialog appears only while the activity's
                    // dialogs are visible. Otherwise the view is simply refreshed.
                    if (parent.getAdminActivity().dialogController.visible) {
                        AppUtils.showOkDialog(parent.getContext(), 2131820815, 2131820776, new DialogClickListener(0, parent));
                    }
                    else {
                        parent.updateViews();
                        parent.refreshPending = false;
                    }
                    return;
                }
                // A sync is queued only for an authenticated device. refreshPending is not cleared
                // on this path.
                WorkRequestBuilder.getInstance().enqueueSurveySync(parent.getAdminActivity());
                return;
            default: // Enqueue an upload
                WorkRequestBuilder.getInstance().enqueueUploadWithFallback(parent.getAdminActivity(), false);
                return;
        }
    }
}
