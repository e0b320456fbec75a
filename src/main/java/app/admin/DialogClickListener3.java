/*
 * Handles a press in a dialog whose owning DialogClickListener holds a SettingsClickListener, and
 * reaches the SettingsView through that listener's screen. In mode 0 it switches landscape mode on
 * and restarts the app if landscape was off, and only refreshes the settings if it was already on.
 * A SurveyException while reading or writing the setting falls back to a refresh. Every other mode
 * just refreshes the settings.
 */
package app.admin;

import android.content.DialogInterface;

import app.survey.export.SurveyException;
import survey.SurveyUtils;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int mode;

    public final DialogClickListener owner;

    public DialogClickListener3(DialogClickListener dialogClickListener, int mode) {
        this.mode = mode;
        this.owner = dialogClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        DialogClickListener dialogClickListener = this.owner;
        // The pressed button's index is ignored; behaviour depends only on the mode given at
        // construction.
        switch (this.mode) {
            case 0:
                try {
                    // Checking the stored flag first avoids a restart when landscape is already
                    // on.
                    if (!SurveyUtils.isLandscapeMode(((SettingsClickListener) dialogClickListener.target).screen.getContext())) {
                        SurveyUtils.setLandscapeMode(((SettingsClickListener) dialogClickListener.target).screen.getContext(), true);
                        // The setting is written before the restart, so the restarted app starts
                        // with landscape on.
                        SettingsView.restartApp(((SettingsClickListener) dialogClickListener.target).screen);
                    } else {
                        ((SettingsClickListener) dialogClickListener.target).screen.refreshSettings();
                    }
                } catch (SurveyException e) {
                    // After a failed read or write the screen is still refreshed, so it shows
                    // whatever is actually stored.
                    SettingsView screen = ((SettingsClickListener) dialogClickListener.target).screen;
                    int settingsMode = SettingsView.DEFAULT_MODE;
                    screen.refreshSettings();
                }
                return;
            default: {
                SettingsView screen = ((SettingsClickListener) dialogClickListener.target).screen;
                int settingsMode = SettingsView.DEFAULT_MODE;
                screen.refreshSettings();
                return;
            }
        }
    }
}
