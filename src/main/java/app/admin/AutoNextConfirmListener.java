/*
 * Applies the auto-next choice once the user confirms the dialog raised by EngineHolderA. It
 * writes the captured flag to the EnableAutoNext setting, then refreshes the settings screen
 * whether or not the write threw.
 */
package app.admin;

import android.content.Context;
import android.content.DialogInterface;
import app.dialog.SettingsStore;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.model.SettingKey;
import settings.Holder;

public final class AutoNextConfirmListener
implements DialogInterface.OnClickListener
{
    public final EngineHolderA parent;
    public final boolean enabled;

    public AutoNextConfirmListener(EngineHolderA parent, boolean enabled)
    {
        this.parent = parent;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The screen is reached through the EngineHolderA that opened the dialog, and the dialog
        // button index is not used.
        SettingsView owner = parent.owner;
        try
        {
            Context context = owner.getContext();
            boolean enabled = this.enabled;
            Holder.checkReady();
            SettingsStore.putBoolean(context, SettingKey.EnableAutoNext, enabled);
        }
        catch (SurveyException e)
        {
            SurveyResultExporter.showErrorDialog(owner.getContext(), e, new SurveyClickHandler(21, this));
        }
        owner.refreshSettings();
    }
}
