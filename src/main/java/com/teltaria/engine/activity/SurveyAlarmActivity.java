/*
 * Handles the activity opened from a survey alarm. onStart validates the alarm-start intent,
 * cancels its notification and looks up the alarm. It then either opens the survey screen when the
 * alarm's survey is the current one, or shows a dialog asking the user to switch. The dialog is
 * kept in alarmDialog, so onStop can dismiss it and the next onStart can show it again instead of
 * reprocessing the intent. An invalid call, an unknown alarm or a lookup error finishes the
 * activity.
 */
package com.teltaria.engine.activity;

import com.teltaria.engine.R;

import app.admin.DialogClickListener;

import app.view.SurveyHelper;

import app.survey.alarm.SurveyAlarm;
import app.survey.alarm.SurveyAlarmScheduler;


import app.util.AppUtils;

import app.diagnostics.DiagnosticsLogger;

import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;

import app.survey.model.Question;

import app.font.SurveyStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class SurveyAlarmActivity extends Activity {

    /**
     * Non-null once showAlarmDialog has run; its presence makes onStart redisplay it rather than
     * handle the intent again.
     */
    public AlertDialog alarmDialog = null;

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_launch2);
        DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "OnCreate");
        // Paired with endSession in onDestroy.
        SurveyEngine.startSession(this);
    }

    @Override
    public final void onDestroy() {
        DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "onDestroy");
        // Wipe out the dialog if there is one
        if (this.alarmDialog != null) {
            this.alarmDialog = null;
        }
        SurveyEngine.endSession(this);
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "onStart");

        // A dialog kept from before onStop is shown again, and the intent is not processed a
        // second time.
        if (this.alarmDialog != null) {
            DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "Alert dialog exists. Showing Dialog");
            this.alarmDialog.show();
            return;
        }

        Intent intent = this.getIntent();
        if (intent.getAction() != null) {
            if (intent.getAction().equals("com.teltaria.alarm.start")) {
                // Missing extras default to 0, so an intent without them looks up survey 0 and
                // alarm 0 and cancels notification 0.
                long sId = intent.getLongExtra(
                        "survey-id", 0L);
                int aId = intent.getIntExtra(
                        "alarm-id", 0);
                int aCode = intent.getIntExtra(
                        "alarm-code", 0);
                DiagnosticsLogger.logDebug(SurveyAlarmActivity.class,
                        "Received action start for alarm "+sId+"-"+aId+"-"+aCode);

                DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "Closing Notification");
                // The notification is cancelled before the lookup, so it is removed even when the
                // alarm turns out to be invalid.
                AppUtils.cancelNotification(this, aCode);

                // Look up the alarm for this survey and alarm id
                DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "Getting Survey alarm");
                SurveyAlarm loc = null;
                try {
                    loc = SurveyStore.findLocation(this, sId, aId);
                } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(SurveyAlarmScheduler.class, e);
                }
                // A lookup that threw was already logged and also ends here as null.
                if (loc == null) {
                    DiagnosticsLogger.logError(SurveyAlarmActivity.class,
                            "Invalid survey alarm activity call. " +
                            "Cannot get survey alarm from provider");
                    this.finish();
                    return;
                }

                try {
                    Question currentSurvey = SurveyHelper.getCurrentSurvey(this);
                    // Compared by recordId; a different current survey means the alarm cannot open
                    // its survey directly.
                    if (currentSurvey.recordId != sId) {
                        this.showAlarmDialog();
                    } else {
                        DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "Lunching to survey");
                        // Opens the survey screen marked as coming from an alarm with the task
                        // cleared, finishing this activity first.
                        Intent i = new Intent();
                        i.setClass(this, SurveyActivity.class);
                        i.putExtra("from-alarm", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        this.finish();
                        this.startActivity(i);
                    }
                } catch (SurveyException e) {
                    DiagnosticsLogger.logAppError(SurveyAlarmActivity.class,
                            "Error in survey alarm activity call.", e);
                    finish();
                    return;
                }
            } else {
                DiagnosticsLogger.logError(SurveyAlarmActivity.class, "Invalid survey alarm activity call action: "+intent.getAction());
                this.finish();
            }
        } else {
            DiagnosticsLogger.logError(SurveyAlarmActivity.class, "Invalid survey alarm activity call");
            this.finish();
        }
    }

    /**
     * Builds a non-cancelable dialog whose only button is handled by DialogClickListener.
     */
    public final void showAlarmDialog() {
        this.alarmDialog = app.dialog.AppUtils.createAlertBuilder(this).create();
        this.alarmDialog.setTitle("Survey Alarm");
        this.alarmDialog.setMessage("You are currently running a different survey. Please switch to the required survey");

        this.alarmDialog.setCancelable(false);
        this.alarmDialog.setButton(AppHelper.getString(this, R.string.btn_okay), new DialogClickListener(19, this));
        this.alarmDialog.show();
    }

    @Override
    public final void onStop() {
        DiagnosticsLogger.logDebug(SurveyAlarmActivity.class, "onStop");
        // Dismisses without clearing the reference, so the next onStart can show it again.
        if (this.alarmDialog != null) {
            this.alarmDialog.dismiss();
        }
        super.onStop();
    }



}
