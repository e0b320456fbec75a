/*
 * Writes a settings-screen checkbox change straight to storage, with mode choosing the setting: 0,
 * 1 and 2 go through SurveyHelper, 3 writes EnableAutoNext and any higher mode writes EnableFab.
 * Every branch first checks the owner's refreshing flag, so setChecked calls made by
 * SettingsView.refreshSettings are not written back. After a write, or after a SurveyException
 * shown in an error dialog, refreshSettings re-reads storage so the boxes show the stored values.
 * Turning auto-next on is handed to AutoNextConfirmListener instead of being written here.
 */
package app.admin;

import android.content.Context;
import android.widget.CompoundButton;
import app.dialog.AppUtils;
import app.dialog.SettingsStore;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.model.SettingKey;
import app.view.SurveyHelper;
import settings.Holder;

public final class EngineHolderA
implements CompoundButton.OnCheckedChangeListener
{
    // Selects which setting this listener writes
    public final int mode;
    public final SettingsView owner;

    public EngineHolderA(SettingsView owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (this.mode)
        {
        case 0:
            if (!owner.refreshing)
            {
                try
                {
                    SurveyHelper.setHideSurveyStartScreen(owner.getContext(), isChecked);
                }
                catch (SurveyException e)
                {
                    // Each mode passes its own handler code to the error dialog. The screen is
                    // still refreshed afterwards, so a failed write shows the stored value again.
                    SurveyResultExporter.showErrorDialog(owner.getContext(), e, new SurveyClickHandler(18, this));
                }
                owner.refreshSettings();
            }
            return;
        case 1:
            if (!owner.refreshing)
            {
                try
                {
                    SurveyHelper.setAutoSurveyFinishScreen(owner.getContext(), isChecked);
                }
                catch (SurveyException e)
                {
                    SurveyResultExporter.showErrorDialog(owner.getContext(), e, new SurveyClickHandler(19, this));
                }
                owner.refreshSettings();
            }
            return;
        case 2:
            if (!owner.refreshing)
            {
                try
                {
                    SurveyHelper.setShowFlashingNextButton(owner.getContext(), isChecked);
                }
                catch (SurveyException e)
                {
                    SurveyResultExporter.showErrorDialog(owner.getContext(), e, new SurveyClickHandler(20, this));
                }
                owner.refreshSettings();
            }
            return;
        case 3:
            if (!owner.refreshing)
            {
                if (isChecked)
                {
                    // Enabling auto-next is confirmed by the user first
                    AppUtils.showOkDialog(owner.getContext(), 2131820546, 2131820718, new AutoNextConfirmListener(this, isChecked));
                }
                else
                {
                    // Turning the option off needs no confirmation and is written at once as
                    // false.
                    try
                    {
                        Context context = owner.getContext();
                        // checkReady runs before the write and is inside the try, as putBoolean
                        // is, so a SurveyException from either one ends in the error dialog and
                        // then a refresh.
                        Holder.checkReady();
                        SettingsStore.putBoolean(context, SettingKey.EnableAutoNext, isChecked);
                    }
                    catch (SurveyException e)
                    {
                        SurveyResultExporter.showErrorDialog(owner.getContext(), e, new SurveyClickHandler(22, this));
                    }
                    owner.refreshSettings();
                }
            }
            return;
        // Any mode other than 0 to 3 lands here, so mode 4 and above all toggle EnableFab.
        default:
            if (!owner.refreshing)
            {
                try
                {
                    Context context = owner.getContext();
                    Holder.checkReady();
                    SettingsStore.putBoolean(context, SettingKey.EnableFab, isChecked);
                }
                catch (SurveyException e)
                {
                    SurveyResultExporter.showErrorDialog(owner.getContext(), e, new SurveyClickHandler(23, this));
                }
                owner.refreshSettings();
            }
            return;
        }
    }
}
