/*
 * Sends a new device name to the server through network service 1 and stores it locally only when
 * the server accepts it. run delegates to changeUsername and maps true to Success and false to
 * Failure. Any SurveyException becomes an Exception result. When a reply arrives, its Message, if
 * non-null, is copied into the calling task's resultMessage, whether the update succeeded or not.
 */
package app.support;

import com.teltaria.engine.R;

import android.content.Context;

import webv5.UpdateDeviceNameResultWrapper;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;
import app.font.BaselineStore;
import survey.SurveyUtils;
import app.view.UpdateDeviceNameResult;

public final class UsernameUpdateTask extends SurveyTask {
    public final String username;

    public UsernameUpdateTask(Context c, String usernameParam) {
        super(c);
        username = usernameParam;
    }

    @Override
    public final void setupDialog() {
        this.showTitleRes(2, R.string.Username_);
        this.setMessageRes(R.string.updating_username);
    }

    @Override
    public final TaskResult run() {
        DiagnosticsLogger.logAction(UsernameUpdateTask.class, "Starting update username");
        SurveyTask.pause();
        try {
            boolean result = changeUsername(this.context, this, username);
            if (result) {
                DiagnosticsLogger.logAction(UsernameUpdateTask.class, "Update username succeeded");
                return TaskResult.Success;
            }

            DiagnosticsLogger.logAction(UsernameUpdateTask.class, "Update username failed");
            return TaskResult.Failure;
        } catch (SurveyException ex) {
            this.exception = ex;
            return TaskResult.Exception;
        }
    }

    /**
     * calling must be non-null whenever the reply carries a message, because that message is
     * written straight into it.
     */
    public static boolean changeUsername(Context c, UsernameUpdateTask calling, String username) throws SurveyException {
        BaselineStore baselineStore = SurveyUtils.getNetworkServiceFor(1);
        UpdateDeviceNameResult result;
        try {
            String deviceId = SurveyUtils.getDeviceUuid();
            result = baselineStore.createRequest(deviceId, username, new DefaultCallbacks(1));
        } catch (SurveyException ex) {
            // The store is released before the exception is rethrown, and after the call on
            // success, so it is freed on both paths.
            baselineStore.release();
            throw ex;
        }
        baselineStore.release();
        // The reply is cast to UpdateDeviceNameResultWrapper; a reply of any other type would
        // throw ClassCastException here.
        String message = ((UpdateDeviceNameResultWrapper) result).result.Message;
        if (message != null) {
            calling.resultMessage = message;
        }

        if (((UpdateDeviceNameResultWrapper) result).result.Success) {
            // The name is saved locally only after the server reports success, so a rejected name
            // leaves the stored one unchanged.
            app.survey.SurveyUtils.setDeviceName(c, username);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onError() {

    }
}
