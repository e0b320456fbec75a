/*
 * Base class for the admin area's screens: each is a FrameLayout bound to its AdminActivity, and a
 * host drives it through show, stop, pause, refresh and destroy, while onBackPressed returns false
 * unless a subclass takes the press. close() runs the subclass's destroy before releasing the view
 * tree, and the two button helpers switch the activity's single shared back button.
 */
package app.admin;

import android.view.View;
import android.widget.FrameLayout;

import app.dialog.AppUtils;
import com.teltaria.engine.activity.AdminActivity;

public abstract class BaseScreen extends FrameLayout {

    public final AdminActivity activity;

    public BaseScreen(AdminActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public abstract void destroy();

    public abstract void stop();

    public abstract void show();

    public abstract String getHeaderString();

    public abstract void refresh();

    public void pause() {

    }

    public boolean onBackPressed() {
        return false;
    }

    public AdminActivity getAdminActivity() {
        return this.activity;
    }

    public final void close() {
        destroy();

        try {
            AppUtils.releaseViewGroup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showBackButton() {
        final AdminActivity host = this.activity;
        // When the activity was started in auth-to-survey mode the back button is left as it is,
        // so it cannot be shown again from here.
        boolean authToSurveyMode = host.getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false);
        if (!authToSurveyMode) {
            host.backButton.setEnabled(true);
            host.backButton.setVisibility(View.VISIBLE);
        }
    }

    public final void hideBackButton() {
        final AdminActivity host = this.activity;
        host.backButton.setEnabled(false);
        host.backButton.setVisibility(View.INVISIBLE);
    }

    public void setContentView(int layoutId) {
        inflate(this.getContext(), layoutId, this);
    }
}
