/*
 * A click listener shared by the settings screen's buttons, where the option number given at
 * construction picks what a click does. Cases 0 and 2 to 7 open a single-choice dialog with the
 * current setting preselected; if reading that setting fails, case 0 shows nothing and the others
 * preselect the first entry. Case 1 takes its preselection from the screen's cameraSupportsFix
 * flag, cases 8 and 9 ask for confirmation before a delete, and any other number opens the
 * troubleshooting activity. Every dialog except the case 9 one gets a DialogClickListener numbered
 * for its setting plus a DialogClickListener2 as its second listener.
 */
package app.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import com.teltaria.engine.R;
import com.teltaria.engine.activity.TroubleshootingActivity;
import settings.ChoiceItem;
import settings.Holder;
import survey.SurveyUtils;
import work.runtime.WorkSpecDao;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Fixed per button; ScreenHost.openScreen assigns the values 0 to 10.
     */
    public final int option;
    public final SettingsView screen;
    public SettingsClickListener(SettingsView screen, int option) {
        this.option = option;
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {

        switch (option) {
            case 0: {

                // Changing the server is refused when the device is already authenticated or when
                // the work-spec count is above zero, and the authentication alert wins when both
                // hold; the count is queried first either way.
                try {
                    boolean isAuth = app.survey.SurveyUtils.isDeviceAuthenticated();
                    long numExports = WorkSpecDao.countEligibleWorkSpecs(this.screen.getContext());
                    if (isAuth) {
                        AppUtils.showAlert(this.screen.getContext(), R.string.api_settings_dialog_header2, R.string.api_settings_dialog_msg2);
                        return;
                    }

                    if (numExports > 0) {
                        AppUtils.showAlert(this.screen.getContext(), R.string.api_settings_dialog_header3, R.string.api_settings_dialog_msg3);
                        return;
                    }

                    int currentSelection = SurveyUtils.getServerConnectionId();
                    // checkReady runs before the instance is read; the number of entries is the
                    // length of the holder's ChoiceItem array, and each label is the description
                    // followed by the id in brackets, so "Main" with id 3 shows as "Main [3]".
                    Holder.checkReady();
                    int numChoices = ((ChoiceItem[]) Holder.getInstance().payload).length;
                    CharSequence[] choices = new CharSequence[numChoices];
                    for (int i = 0; i < numChoices; i++) {
                        ChoiceItem dataDef = SurveyUtils.getServerConfig(i);
                        choices[i] = dataDef.description + " [" + dataDef.id + "]";
                    }

                    // The list gets a null listener, so tapping an entry only moves the check
                    // mark; the OK button is wired to DialogClickListener(2). Because the dialog
                    // is not cancelable, back and outside taps will not close it.
                    DialogInterface.OnClickListener listener = new DialogClickListener(2, this);
                    final DialogInterface.OnClickListener listener2 = new DialogClickListener2(0);
                    AlertDialog.Builder builder = AppUtils.createAlertBuilder(this.screen.getContext());
                    builder.setSingleChoiceItems(choices, currentSelection, null);
                    AlertDialog dlgVal = builder.create();
                    dlgVal.setTitle(AppHelper.getString(this.screen.getContext(), R.string.api_settings_option1));
                    dlgVal.setCancelable(false);
                    dlgVal.setButton(AppHelper.getString(this.screen.getContext(), R.string.ok), listener);
                    dlgVal.setButton2(AppHelper.getString(this.screen.getContext(), R.string.cancel), listener2);
                    dlgVal.show();
                    return;
                } catch (SurveyException s) {
                    return;
                }
            }
            case 1: {
                CharSequence[] cameraOptions = new CharSequence[2];
                cameraOptions[0] = this.screen.getContext().getString(R.string.camera_fixed_option_enabled);
                cameraOptions[1] = this.screen.getContext().getString(R.string.camera_fixed_option_disabled);
                // Entry 1 is preselected when the screen's cameraSupportsFix flag is set and entry
                // 0 otherwise; ScreenHost sets the flag to false when it builds the screen.
                int currentFix = this.screen.cameraSupportsFix ? 1 : 0;
                String cameraMenuTitle = "Select Device Type";
                AppUtils.showSingleChoiceDialog(
                        this.screen.getContext(),
                        cameraMenuTitle,
                        cameraOptions,
                        currentFix,
                        new DialogClickListener(4, this),
                        new DialogClickListener2(2));
                return;
            }
            case 2: {
                CharSequence[] orientationLabels = new CharSequence[2];
                orientationLabels[0] = this.screen.getContext().getString(R.string.orientation_mode_option_portrait);
                orientationLabels[1] = this.screen.getContext().getString(R.string.orientation_mode_option_landscape);
                int orientationToSelect = 0;
                try {
                    boolean isCurrentlyLandscape = SurveyUtils.isLandscapeMode(this.screen.getContext());
                    if (isCurrentlyLandscape) {
                        orientationToSelect = 1;
                    }
                } catch (SurveyException s) {
                    // Falls back to the first option
                }

                String orientationMenuTitle = "Select Orientation Mode";
                AppUtils.showSingleChoiceDialog(
                        this.screen.getContext(),
                        orientationMenuTitle,
                        orientationLabels,
                        orientationToSelect,
                        new DialogClickListener(5, this),
                        new DialogClickListener2(3));
                return;
            }
            case 3: {
                long currentWidth;
                // Height needs a starting value because it is read after the try even when the
                // width call throws; width is set to 640 in the catch, so any failure leaves
                // 640x480.
                long currentHeight = 480L;
                try {
                    currentWidth = SurveyUtils.getCameraResWidth(true);
                    currentHeight = SurveyUtils.getCameraResHeight(true);
                } catch (SurveyException s) {
                    currentWidth = 640L;
                }

                CharSequence[] resolutionOptions = new CharSequence[3];
                resolutionOptions[0] = "640x480";
                resolutionOptions[1] = "800x600";
                resolutionOptions[2] = "1024x768";
                // Only the two exact pairs select entry 1 or 2; any other size, such as 800x768 or
                // 1280x720, preselects 640x480.
                int resolutionToSelect = (currentWidth == 800L && currentHeight == 600L) ? 1 :
                        ((currentWidth == 1024L && currentHeight == 768L) ? 2 : 0);
                String resolutionMenuTitle = "Select Photo Size";
                AppUtils.showSingleChoiceDialog(
                        this.screen.getContext(),
                        resolutionMenuTitle,
                        resolutionOptions,
                        resolutionToSelect,
                        new DialogClickListener(6, this),
                        new DialogClickListener2(4));
                return;
            }
            case 4: {
                int currentFacingValue;
                boolean isExternal = false;
                try {
                    currentFacingValue = SurveyUtils.getCameraFacing();
                    isExternal = SurveyUtils.isCameraExternal();
                } catch (SurveyException s) {
                    currentFacingValue = 0;
                }

                CharSequence[] facingOptions = new CharSequence[3];
                facingOptions[0] = this.screen.getContext().getString(R.string.camera_face_back);
                facingOptions[1] = this.screen.getContext().getString(R.string.camera_face_front);
                facingOptions[2] = this.screen.getContext().getString(2131820549) + " " +
                        this.screen.getContext().getString(R.string.picture_playback_external);
                // An external camera overrides the facing value and selects entry 2; otherwise the
                // facing value is the index itself, 0 for back and 1 for front. A failure in
                // either call resets facing to 0 while isExternal stays false.
                int cameraToSelect = isExternal ? 2 : currentFacingValue;
                String cameraMenuTitle = "Select Camera Facing";
                AppUtils.showSingleChoiceDialog(
                        this.screen.getContext(),
                        cameraMenuTitle,
                        facingOptions,
                        cameraToSelect,
                        new DialogClickListener(7, this),
                        new DialogClickListener2(5));
                return;
            }
            case 5: {
                int currentFlash = 0;
                try {
                    currentFlash = SurveyUtils.getCameraFlash();
                } catch (SurveyException s) {
                    // Falls back to the first option
                }

                // The flash value read above is used directly as the list index, so it lines up
                // with auto, on and off in that order.
                CharSequence[] flashOptions = new CharSequence[3];
                flashOptions[0] = this.screen.getContext().getString(R.string.camera_flash_auto);
                flashOptions[1] = this.screen.getContext().getString(R.string.camera_flash_on);
                flashOptions[2] = this.screen.getContext().getString(R.string.camera_flash_off);
                String cameraMenuTitle = "Select Camera Flash Mode";
                AppUtils.showSingleChoiceDialog(
                        this.screen.getContext(),
                        cameraMenuTitle,
                        flashOptions,
                        currentFlash,
                        new DialogClickListener(8, this),
                        new DialogClickListener2(6));
                return;
            }
            case 6: {
                int currentFocus = 0;
                try {
                    currentFocus = SurveyUtils.getCameraFocusMode();
                } catch (SurveyException s) {
                    // Falls back to the first option
                }

                // As with flash, the stored focus value is the index into auto, auto-macro and
                // macro.
                CharSequence[] focusOptions = new CharSequence[3];
                focusOptions[0] = this.screen.getContext().getString(R.string.camera_focus_auto);
                focusOptions[1] = this.screen.getContext().getString(R.string.camera_focus_automacro);
                focusOptions[2] = this.screen.getContext().getString(R.string.camera_focus_macro);
                String cameraMenuTitle = "Select Camera Focus Mode";
                AppUtils.showSingleChoiceDialog(
                        this.screen.getContext(),
                        cameraMenuTitle,
                        focusOptions,
                        currentFocus,
                        new DialogClickListener(9, this),
                        new DialogClickListener2(7));
                return;
            }
            case 7: {
                int currentFix = 0;
                try {
                    currentFix = SurveyUtils.getCameraFixMode();
                } catch (SurveyException s) {
                    // Falls back to the first option
                }

                // The stored fix value is the index into these three labels, so 0 shows as None.
                CharSequence[] fixOptions = new CharSequence[3];
                fixOptions[0] = "None";
                fixOptions[1] = "Portrait";
                fixOptions[2] = "Landscape";
                String cameraMenuTitle = "Select Camera Fix Mode";
                AppUtils.showSingleChoiceDialog(
                        this.screen.getContext(),
                        cameraMenuTitle,
                        fixOptions,
                        currentFix,
                        new DialogClickListener(10, this),
                        new DialogClickListener2(8));
                return;
            }
            case 8: {
                // The request is logged before asking; nothing here deletes anything, and the
                // confirm dialog's positive listener is DialogClickListener(11).
                DiagnosticsLogger.logAction(SettingsView.class, "User requested to delete all results");
                AppUtils.showConfirmDialog(
                        this.screen.getContext(),
                        2131820748,
                        2131820749,
                        new DialogClickListener(11, this),
                        new DialogClickListener2(10));
                return;
            }
            case 9: {
                // The button is disabled before the dialog opens, so repeated taps cannot stack
                // confirmations; nothing in this class enables it again. Both answers go to
                // DeleteAllListener, numbered 0 and 1, and the dialog reuses case 8's title and
                // message resources.
                this.screen.deleteAllButton.setEnabled(false);
                DiagnosticsLogger.logAction(SettingsView.class, "User requested to delete surveys");
                AppUtils.showConfirmDialog(
                        this.screen.getContext(),
                        2131820748,
                        2131820749,
                        new DeleteAllListener(this, 0),
                        new DeleteAllListener(this, 1));
                break;
            }

            default: {
                // Reached by option 10 and any other unlisted number. SINGLE_TOP together with
                // REORDER_TO_FRONT brings forward a troubleshooting activity already in the task
                // instead of starting a second copy.
                Intent intent = new Intent();
                intent.setClass(this.screen.getAdminActivity(), TroubleshootingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.screen.getAdminActivity().startActivity(intent);
                break;
            }
        }
    }
}
