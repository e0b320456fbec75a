package com.teltaria.engine.service;

import channel.NotificationChannelHelper;

import app.diagnostics.DiagnosticsLogger;
import app.survey.SurveyUtils;
import app.survey.alarm.AlarmResultLoader;
import app.survey.alarm.AlarmWindowStatus;
import app.survey.alarm.SurveyAlarm;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.export.SurveyException;
import app.font.SurveyStore;
import app.util.AppUtils;

import v.e_2;
import v.g_2;
import v.i_2;
import v.j_2;
import v.k_2;
import v.l_2;
import v.m_2;
import v.n_2;
import v.o_2;
import v.p_2;
import v.q_2;

import z.d;

import l.c_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import com.teltaria.engine.activity.SurveyAlarmActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles maintenance, boot, scheduled alarms, and the remind and skip actions posted on its own
 * notifications.
 */
public class SurveyAlarmReceiver extends BroadcastReceiver {

    public SurveyAlarmReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        if(intent == null) return;

        String action = intent.getAction();
        DiagnosticsLogger.logDebug(SurveyAlarmReceiver.class, "Received intent " + action);

        if(intent.getAction() == "action-maintenance") {
            SurveyAlarmScheduler.performAlarmMaintenance(context);
        }

        // On boot, alarms are re-maintained and nothing else runs.
        if(intent.getAction() == "android.intent.action.BOOT_COMPLETED") {
            SurveyAlarmScheduler.performAlarmMaintenance(context);
            return;
        }

        if(intent.getAction() == "action-scheduledalarm") {

            SurveyAlarm info = null;

            // Missing extras default to 0.
            long surveyId = intent.getLongExtra("survey-id", 0);
            int alarmId = intent.getIntExtra("alarm-id", 0);
            int alarmCode = intent.getIntExtra("alarm-code", 0);
            int reminderSequence = intent.getIntExtra("alarm-reminder-id", 0);

            DiagnosticsLogger.logAction(SurveyAlarmReceiver.class,
                    "Received alarm " + surveyId + "-" + alarmId + "-" + alarmCode + "-" + reminderSequence);


            // A lookup failure is logged and then treated the same as an unknown alarm.
            try {
                info = SurveyStore.findLocation(context, surveyId, alarmId);
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(SurveyAlarmScheduler.class, e);
            }

            if(info == null) {
                DiagnosticsLogger.logError(SurveyAlarmReceiver.class, "Unknown alarm. Cannot get survey alarm details from provider");
                return;
            }

            // The code in the intent must equal the response code for this survey and alarm.
            // Otherwise the intent is dropped without notifying or rescheduling.
            int generatedCode = SurveyUtils.getOrCreateResponseCode(context, info.surveyId, info.alarmId);
            if(alarmCode != generatedCode) {
                DiagnosticsLogger.logError(SurveyAlarmReceiver.class, "Unknown alarm. Alarm codes do not match");
                return;
            }

            //Get Alarm Qualification
            boolean shouldShow = false;
            // Despite its name, shouldShow is true when the alarm is to be suppressed: either the
            // user skipped it, or enough results already exist.
            shouldShow = SurveyUtils.isSkipped(context, surveyId, alarmId);

            //Check if results are tied to Alarm
            if (!shouldShow) {

                //Check if Restricted to XXX results
                if (info.resultLimit > 0) {

                    AlarmWindowStatus currentWindow = null;
                    try {
                        currentWindow = new AlarmResultLoader(0, info).load();
                    } catch (SurveyException e) {
                        DiagnosticsLogger.logAppException(SurveyAlarmReceiver.class, e);
                    }

                    if(currentWindow != null) {

                        int resultsFound = currentWindow.countCompletedResults(context);
                        if (resultsFound >= info.resultLimit) {
                            DiagnosticsLogger.logDebug(SurveyAlarmReceiver.class, "Shipping triggered alarm due to results being completed");
                            shouldShow = true;
                        }
                    }

                } else {

                    //Limit to 1 Result
                    AlarmWindowStatus currentWindow = null;
                    try {
                        currentWindow =  new AlarmResultLoader(0, info).load();
                    } catch (SurveyException e) {
                        DiagnosticsLogger.logAppException(SurveyAlarmReceiver.class, e);
                    }

                    if(currentWindow != null) {

                        // With no limit set, one completed result is enough to suppress the alarm.
                        if (currentWindow.countCompletedResults(context) > 0) {
                            DiagnosticsLogger.logDebug(SurveyAlarmReceiver.class, "Shipping triggered alarm due to results being completed");
                            shouldShow = true;
                        }
                    }
                }
            }

            if(shouldShow) {

                // A suppressed reminder (sequence above 0) is only rescheduled. A suppressed main
                // alarm clears its skipped flag and then continues below, where it is posted.
                if(!(reminderSequence == 0)) {
                    //(Reminder-Only) Reschedule alarm and stop.
                    DiagnosticsLogger.logTechnical(SurveyAlarmReceiver.class,
                            "Alarm was skipped " + surveyId + "-" + alarmId + "-" + alarmCode + "-" + reminderSequence);

                    System.currentTimeMillis();

                    SurveyAlarmScheduler.scheduleAlarm(context, info);

                    return;
                } else {
                    //(Main Alarm) Clear the skipped state.
                    SurveyUtils.setSkipped(context, surveyId, alarmId, false);
                }
            }

            NotificationManager mNotificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

            // A null manager is only logged. Channel creation and notify are each guarded, so the
            // alarm is still rescheduled at the end.
            if(mNotificationManager == null) {
                DiagnosticsLogger.logError(AppUtils.class, "Failed to show alarm notification. Notification Manager is null");
            }

            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                //Create Notification Channel
                NotificationChannel mChannel = NotificationChannelHelper.createChannel();
                NotificationChannelHelper.applyBaseSettings(mChannel);
                // On O and later this channel sound uses USAGE_ALARM, while the pre-O notification
                // below uses USAGE_NOTIFICATION.
                mChannel.setSound(ringtone, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                mChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                NotificationChannelHelper.applyExtraSettings(mChannel);

                if (mNotificationManager != null)
                    mNotificationManager.createNotificationChannel(mChannel);
            }

            //Get Notification Details
            DiagnosticsLogger.logDebug(AppUtils.class, "Creating alarm notification for alarm " + info.surveyId + "-" + info.alarmId + "-" + alarmCode);
            ArrayList<e_2> notificationActions = new ArrayList<>();
            ArrayList extraNotificationActions = new ArrayList<>();
            ArrayList<e_2> wearableNotificationActions = new ArrayList<>();
            Notification notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            ArrayList<String> people = new ArrayList<>();

            CharSequence title = null;
            if(info.title == null || info.title.length() == 0) {
                title = "Survey Alarm";
            } else {
                title = info.title;
            }
            // Title and text are capped at 5 * 1024 = 5120 characters.
            if(title != null && title.length() > 5 * 1024) {
                title = title.subSequence(0, 5 * 1024);
            }

            CharSequence text = "This is a survey " + info.surveyId + " alarm " + info.alarmId;
            if(!(info.message == null || info.message.length() == 0)) {
                text = info.message;
            }
            if(text != null && text.length() > 5 * 1024) {
                text = text.subSequence(0, 5 * 1024);
            }

            //Default sound, vibration and lights
            notification.icon = 2131231357;
            notification.sound = ringtone;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            notification.audioAttributes = new AudioAttributes.Builder().
                    setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).
                    setUsage(AudioAttributes.USAGE_NOTIFICATION).
                    build();
            notification.vibrate = new long[]{1000, 1000, 1000, 1000, 1000};
            notification.defaults = Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            //Show when user views notification
            Intent showIntent = new Intent(context, SurveyAlarmActivity.class);
            showIntent.setAction("com.teltaria.alarm.start");
            showIntent.putExtra("survey-id", info.surveyId);
            showIntent.putExtra("alarm-id", info.alarmId);
            showIntent.putExtra("alarm-code", alarmCode);
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // FLAG_IMMUTABLE is added from M on. Android 12 and later refuse PendingIntents that
            // set neither FLAG_IMMUTABLE nor FLAG_MUTABLE.
            int secureFlag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                secureFlag |= PendingIntent.FLAG_IMMUTABLE;
            }

            // Extras do not make PendingIntents distinct, so every alarm shares this one with
            // request code 0. FLAG_CANCEL_CURRENT cancels the one held by any earlier
            // notification.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, showIntent, secureFlag);

            //Add Show Action to Notification
            String showText = "Show Survey";
            if (!(info.acceptText == null || info.acceptText.length() == 0)) {
                showText = info.acceptText;
            }

            notificationActions.add(new e_2(2131231375, showText, contentIntent));

            //Add Remind me Action to Notification
            if(reminderSequence < info.reminderCount) {

                Intent remindIntent = new Intent(context, SurveyAlarmReceiver.class);
                remindIntent.setAction("action-remind");
                // Only the alarm code is carried, because the remind branch needs nothing but the
                // notification id.
                remindIntent.putExtra("alarm-code", alarmCode);

                // The fixed request codes 89001 and 89002 are shared by every alarm, so a newer
                // notification cancels the remind and skip intents of an older one.
                PendingIntent remindIntentchannel = PendingIntent.getBroadcast(context, 89001, remindIntent, secureFlag);

                String remindBtn = "Remind me";
                if (!(info.remindText == null || info.remindText.length() == 0)) {
                    remindBtn = info.remindText;
                }

                notificationActions.add(new e_2(2131231377, remindBtn, remindIntentchannel));
            }

            //Always add Skip button
            Intent skipIntent = new Intent(context, SurveyAlarmReceiver.class);
            skipIntent.setAction("action-skip");
            skipIntent.putExtra("survey-id", info.surveyId);
            skipIntent.putExtra("alarm-id", info.alarmId);
            skipIntent.putExtra("alarm-code", alarmCode);

            PendingIntent skipIntentchannel = PendingIntent.getBroadcast(context, 89002, skipIntent, secureFlag);

            //The skip label is not customised
            String skipBtn = "Skip";
            if(info.silenceText != null) {
                info.silenceText.length();
            }

            notificationActions.add(new e_2(2131231376, skipBtn, skipIntentchannel));

            Notification.Builder builder = null;
            new ArrayList<>();
            Bundle extras = new Bundle();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = n_2.a(context, "Survey_Notification_Channel_02");
            }   else {
                builder = new Notification.Builder(context);
            }

            builder.setWhen(notification.when)
                    .setSmallIcon(notification.icon,
                            notification.iconLevel)
                    .setContent(notification.contentView)
                    .setTicker(notification.tickerText, null)
                    .setVibrate(notification.vibrate)
                    .setLights(notification.ledARGB, notification.ledOnMS,
                            notification.ledOffMS)
                    .setOngoing(
                            (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setOnlyAlertOnce(
                            (notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .setAutoCancel(
                            (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                    .setDefaults(notification.defaults)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentInfo(null)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(notification.deleteIntent)
                    .setFullScreenIntent(null,
                            (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                    .setNumber(0)
                    .setProgress(0, 0, false);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setLargeIcon((Icon) null);
            }   else {
                builder.setLargeIcon((Bitmap) null);
            }

            g_2.b(g_2.d(g_2.c(builder, null), false), 0);

            // Each action gets a fresh extras bundle copied from its own, so the action's bundle
            // is left unchanged. Every builder setter is gated to the API level that provides it,
            // and the matching values are also written into the extras.
            for (e_2 notificationAction : notificationActions) {

                if(notificationAction.b == null && notificationAction.e != 0) {
                    notificationAction.b = IconCompat.b(notificationAction.e);
                }

                Icon myIcon = null;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    myIcon =  (notificationAction.b == null ? null : d.c(notificationAction.b, null));
                }

                Notification.Action.Builder notifAction = (
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
                                l_2.a(myIcon, notificationAction.f, notificationAction.g):
                                j_2.e((notificationAction.b == null? 0: notificationAction.b.c()), notificationAction.f, notificationAction.g));

                Bundle backendExtras;
                if(notificationAction.a != null) {
                    backendExtras = new Bundle(notificationAction.a);
                } else {
                    backendExtras = new Bundle();
                }

                backendExtras.putBoolean("android.support.allowGeneratedReplies", notificationAction.c);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    m_2.a(notifAction, notificationAction.c);
                }

                backendExtras.putInt("android.support.action.semanticAction", 0);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    o_2.b(notifAction, 0);
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    p_2.c(notifAction, false);
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    q_2.a(notifAction, false);
                }

                backendExtras.putBoolean("android.support.action.showsUserInterface", notificationAction.d);
                j_2.b(notifAction, backendExtras); //Set extras manually
                j_2.a(builder, j_2.d(notifAction)); //Add action manually
            }

            builder.setShowWhen(true);
            j_2.i(builder, false);
            j_2.g(builder, null);
            j_2.j(builder, null);
            j_2.h(builder, false);
            k_2.b(builder, null);
            k_2.c(builder, 0);
            k_2.f(builder, 0);
            k_2.d(builder, null);
            k_2.e(builder, notification.sound, notification.audioAttributes);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

                ArrayList preApi20Actions = new ArrayList<>(extraNotificationActions.size());
                Iterator preApi20Iterator = extraNotificationActions.iterator();
                if(preApi20Iterator.hasNext()) {
                    preApi20Iterator.next();
                    throw new ClassCastException();
                }

                c_2 myNewSet = new c_2((preApi20Actions.size() + people.size()));
                myNewSet.addAll(preApi20Actions);
                myNewSet.addAll(people);
                people = new ArrayList(myNewSet);
            }

            if (!people.isEmpty()) {
                for (Iterator i = people.iterator(); i.hasNext(); k_2.a(builder, (String) i.next())) {
                }
            }

            Bundle wearOptions = null;
            if (wearableNotificationActions.size() > 0) {
                wearOptions = new Bundle();
                Bundle wearSubBundle = wearOptions.getBundle("android.car.EXTENSIONS");
                if(wearSubBundle == null) {
                    wearSubBundle = new Bundle();
                }

                Bundle wearSubBundle2 = new Bundle(wearSubBundle);
                Bundle wearSubBundle3 = new Bundle();

                for (int index = 0; index < wearableNotificationActions.size(); ++index) {
                    String indexKey = Integer.toString(index);
                    e_2 wearableAction = wearableNotificationActions.get(index);
                    Bundle nestedOptions = new Bundle();

                    if(wearableAction.b == null && wearableAction.e != 0) {
                        wearableAction.b = androidx.core.graphics.drawable.IconCompat.b(wearableAction.e);
                    }

                    nestedOptions.putInt("icon", wearableAction.b == null? 0: wearableAction.b.c());
                    nestedOptions.putCharSequence("title", wearableAction.f);
                    nestedOptions.putParcelable("actionIntent", wearableAction.g);
                    Bundle extraOptions;
                    if(wearableAction.a != null) {
                        extraOptions = new Bundle(wearableAction.a);
                    } else {
                        extraOptions = new Bundle();
                    }

                    extraOptions.putBoolean("android.support.allowGeneratedReplies", wearableAction.c);
                    nestedOptions.putBundle("extras", extraOptions);
                    nestedOptions.putParcelableArray("remoteInputs",  null);
                    nestedOptions.putBoolean("showsUserInterface", wearableAction.d);
                    nestedOptions.putInt("semanticAction", 0);
                    wearSubBundle3.putBundle(indexKey, nestedOptions);
                }

                wearSubBundle.putBundle("invisible_actions", wearSubBundle3);
                wearSubBundle2.putBundle("invisible_actions", wearSubBundle3);
                wearOptions.putBundle("android.car.EXTENSIONS", wearSubBundle);
                extras.putBundle("android.car.EXTENSIONS", wearSubBundle2);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i_2.a(builder, wearOptions);
                m_2.e(builder, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                n_2.b(builder, 0);
                n_2.e(builder, null);
                n_2.f(builder, null);
                n_2.g(builder, 0L);
                n_2.d(builder, 0);

                // From O on, sound, lights and vibration come from the channel, so the
                // builder-level values are cleared.
                if (!TextUtils.isEmpty("Survey_Notification_Channel_02")) {
                    builder.setSound(null)
                            .setDefaults(0)
                            .setLights(0, 0, 0)
                            .setVibrate(null);
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Iterator i = extraNotificationActions.iterator();
                if(i.hasNext()) {
                    i.next();
                    throw new ClassCastException();
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                p_2.a(builder, true);
                p_2.b(builder, null);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = g_2.a(builder);
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notification = g_2.a(builder);
                } else {
                    i_2.a(builder, extras);
                    notification = g_2.a(builder);
                }
            }

            if(mNotificationManager != null) {
                // The alarm code is used as the notification id, so the remind and skip actions
                // can cancel it by that same code. A later alarm with the same code replaces the
                // notification.
                mNotificationManager.notify(alarmCode, notification);
            }

            System.currentTimeMillis();

            // After posting, the next occurrence is scheduled.
            SurveyAlarmScheduler.scheduleAlarm(context, info);
            return;
        }

        if(intent.getAction() == "action-remind") {

            // Remind only dismisses the notification; this branch schedules nothing.
            int alarmCode = intent.getIntExtra("alarm-code", 0);
            AppUtils.cancelNotification(context, alarmCode);
            return;
        }

        if(intent.getAction() == "action-skip") {

            long surveyId = intent.getLongExtra("survey-id", 0);
            int alarmId = intent.getIntExtra("alarm-id", 0);
            int alarmCode = intent.getIntExtra("alarm-code", 0);

            DiagnosticsLogger.logAction(SurveyAlarmReceiver.class,
                    "User requested to skip alarm " + surveyId + "-" + alarmId);

            // The flag is read by the isSkipped check on the next scheduled trigger of this alarm.
            SurveyUtils.setSkipped(context, surveyId, alarmId,true);
            AppUtils.cancelNotification(context, alarmCode);
            return;
        }
    }

}
