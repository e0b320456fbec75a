/*
 * Stores the connection mode fixed at construction as the server connection id, then asks the
 * admin activity to update its subtitle visibility. A SurveyException while storing ends the click
 * silently and skips the subtitle update. A SurveyException from the subtitle update is logged
 * under the SettingsView tag.
 */
package app.admin;

import android.content.DialogInterface;

import app.survey.export.SurveyException;
import app.diagnostics.DiagnosticsLogger;
import survey.SurveyUtils;

public final class AdminClickListener implements DialogInterface.OnClickListener {
    public final SettingsView owner;
    public final int mode;

    public AdminClickListener(SettingsView settingsView, int n) {
        this.owner = settingsView;
        this.mode = n;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        SettingsView settingsView = this.owner;
        try {
            SurveyUtils.setServerConnectionId(settingsView.getContext(), this.mode);
        } catch (SurveyException surveyException) {
            // Returning here leaves the subtitle as it was, because the stored id did not change.
            return;
        }
        try {
            // This runs only after the id has been stored, so the subtitle is worked out from the
            // new setting.
            settingsView.getAdminActivity().updateSubtitleVisibility(settingsView.getContext());
            return;
        } catch (SurveyException surveyException) {
            DiagnosticsLogger.logAppException(SettingsView.class, surveyException);
            return;
        }
    }
}
