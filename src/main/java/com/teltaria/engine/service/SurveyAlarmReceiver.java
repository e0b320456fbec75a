/*
 * Handles alarm broadcasts by action. Maintenance and boot intents run
 * SurveyAlarmScheduler.performAlarmMaintenance. A scheduled alarm is looked up through
 * SurveyStore.findLocation and checked against SurveyUtils.getResponseCode. It is then tested
 * against the skipped flag and completed results, and is either only rescheduled or posted as a
 * notification with Show, optional Remind and Skip buttons before being scheduled again. The
 * Remind and Skip buttons broadcast back to this same receiver. Skip stores a flag through
 * SurveyUtils.setSkipped that later alarms read, and both buttons cancel the notification by alarm
 * code.
 */
package com.teltaria.engine.service;

import app.diagnostics.DiagnosticsLogger;
import app.survey.SurveyUtils;
import app.survey.alarm.AlarmResultLoader;
import app.survey.alarm.AlarmWindowStatus;
import app.survey.alarm.SurveyAlarm;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.export.SurveyException;
import app.font.SurveyStore;
import app.util.AppUtils;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;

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
 * Holds no fields. Each onReceive call works only from the intent and the stores and schedulers it
 * calls.
 */
public class SurveyAlarmReceiver extends BroadcastReceiver {

    public SurveyAlarmReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A null intent has no action to dispatch, so nothing is done.
        if(intent == null) return;

        String action = intent.getAction();
        DiagnosticsLogger.logDebug(SurveyAlarmReceiver.class, "Received intent " + action);

        // This branch does not return, but no later action string equals this one, so onReceive
        // ends after maintenance. The boot branch runs the same maintenance and returns at once.
        if("action-maintenance".equals(intent.getAction())) {
            SurveyAlarmScheduler.performAlarmMaintenance(context);
        }

        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            SurveyAlarmScheduler.performAlarmMaintenance(context);
            return;
        }

        if("action-scheduledalarm".equals(intent.getAction())) {

            SurveyAlarm info = null;

            // Missing extras read as 0. The survey and alarm ids select the stored alarm, while
            // the alarm code and reminder sequence are checked against it below.
            long surveyId = intent.getLongExtra("survey-id", 0);
            int alarmId = intent.getIntExtra("alarm-id", 0);
            int alarmCode = intent.getIntExtra("alarm-code", 0);
            int reminderSequence = intent.getIntExtra("alarm-reminder-id", 0);

            DiagnosticsLogger.logAction(SurveyAlarmReceiver.class,
                    "Received alarm " + surveyId + "-" + alarmId + "-" + alarmCode + "-" + reminderSequence);


            try {
                // A SurveyException is logged and leaves info null, so it ends the same way as an
                // alarm that is not found.
                info = SurveyStore.findLocation(context, surveyId, alarmId);
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(SurveyAlarmScheduler.class, e);
            }

            if(info == null) {
                DiagnosticsLogger.logError(SurveyAlarmReceiver.class, "Unknown alarm. Cannot get survey alarm details from provider");
                return;
            }

            // The intent's code must equal the one derived from the stored survey and alarm ids. A
            // mismatch drops the alarm before anything is shown, including an intent whose
            // alarm-code extra was missing (read as 0) when the derived code is not 0.
            int generatedCode = SurveyUtils.getResponseCode(context, info.surveyId, info.alarmId);
            if(alarmCode != generatedCode) {
                DiagnosticsLogger.logError(SurveyAlarmReceiver.class, "Unknown alarm. Alarm codes do not match");
                return;
            }

            //Get Alarm Qualification
            boolean shouldShow = false;
            // The skipped flag is the one set by the skip branch at the end of this method. When
            // it is set, the result checks below are passed over.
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

                        if (currentWindow.countCompletedResults(context) > 0) {
                            DiagnosticsLogger.logDebug(SurveyAlarmReceiver.class, "Shipping triggered alarm due to results being completed");
                            shouldShow = true;
                        }
                    }
                }
            }

            // When shouldShow is true, an alarm with a nonzero reminder sequence is only
            // rescheduled and never shown. The main alarm at sequence 0 clears the skipped flag
            // and is still shown, so a skip silences only the reminders that follow it.
            if(shouldShow) {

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

            // A null manager is only logged. Channel creation and the final notify are each
            // guarded, so the notification is built but not posted.
            NotificationManager mNotificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

            if(mNotificationManager == null) {
                DiagnosticsLogger.logError(AppUtils.class, "Failed to show alarm notification. Notification Manager is null");
            }

            // The same default notification sound is put on the channel and on the notification.
            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                //Create Notification Channel
                NotificationChannel mChannel = new NotificationChannel("Survey_Notification_Channel_02", "Survey Alarm", NotificationManager.IMPORTANCE_HIGH);
                // The channel plays the sound with alarm usage. Its pattern is read as wait 1000
                // ms, then vibrate and pause 1000 ms each, twice. Creating a channel whose id
                // already exists does not change its sound or vibration, so edits here reach only
                // a channel not yet created on the device.
                mChannel.enableLights(true);
                mChannel.setSound(ringtone, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                mChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
                mChannel.enableVibration(true);

                if (mNotificationManager != null)
                    mNotificationManager.createNotificationChannel(mChannel);
            }

            //Get Notification Details
            DiagnosticsLogger.logDebug(AppUtils.class, "Creating alarm notification for alarm " + info.surveyId + "-" + info.alarmId + "-" + alarmCode);
            ArrayList<NotificationCompat.Action> notificationActions = new ArrayList<>();
            ArrayList extraNotificationActions = new ArrayList<>();
            ArrayList<NotificationCompat.Action> wearableNotificationActions = new ArrayList<>();
            // This object only holds default values. They are copied into the builder below, and
            // the object is then replaced by builder.build().
            Notification notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            ArrayList<String> people = new ArrayList<>();

            CharSequence title = null;
            // A null or empty title falls back to a fixed one. Either title is cut to its first
            // 5120 (5 * 1024) characters, so a 6000-character title loses its last 880.
            if(info.title == null || info.title.length() == 0) {
                title = "Survey Alarm";
            } else {
                title = info.title;
            }
            if(title != null && title.length() > 5 * 1024) {
                title = title.subSequence(0, 5 * 1024);
            }

            // The default text names both ids, for example survey 12 alarm 4. A non-empty message
            // replaces it and is trimmed to 5120 characters like the title.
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
            // DEFAULT_ALL requests the default sound, vibration and lights. From Android O, these
            // are cleared on the builder near the end so the channel settings apply.
            notification.defaults = Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            //Show when user views notification
            Intent showIntent = new Intent(context, SurveyAlarmActivity.class);
            // Carries the same three identifiers as the alarm. NO_HISTORY keeps
            // SurveyAlarmActivity out of the back stack once the user leaves it.
            showIntent.setAction("com.teltaria.alarm.start");
            showIntent.putExtra("survey-id", info.surveyId);
            showIntent.putExtra("alarm-id", info.alarmId);
            showIntent.putExtra("alarm-code", alarmCode);
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // FLAG_IMMUTABLE exists only from Android M, so older versions get just the cancel and
            // update flags.
            int secureFlag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                secureFlag |= PendingIntent.FLAG_IMMUTABLE;
            }

            // Extras do not make PendingIntents distinct, so the show, remind and skip intents
            // take request codes of their own from the alarm code (code * 3, + 1 and + 2), and
            // FLAG_CANCEL_CURRENT only replaces this alarm's earlier ones.
            PendingIntent contentIntent = PendingIntent.getActivity(context, alarmCode * 3, showIntent, secureFlag);

            //Add Show Action to Notification
            String showText = "Show Survey";
            // Button labels fall back to fixed English text when the alarm's own text is null or
            // empty.
            if (!(info.acceptText == null || info.acceptText.length() == 0)) {
                showText = info.acceptText;
            }

            notificationActions.add(new NotificationCompat.Action(2131231375, showText, contentIntent));

            //Add Remind me Action to Notification
            if(reminderSequence < info.reminderCount) {

                Intent remindIntent = new Intent(context, SurveyAlarmReceiver.class);
                remindIntent.setAction("action-remind");
                remindIntent.putExtra("alarm-code", alarmCode);

                PendingIntent remindIntentchannel = PendingIntent.getBroadcast(context, alarmCode * 3 + 1, remindIntent, secureFlag);

                String remindBtn = "Remind me";
                if (!(info.remindText == null || info.remindText.length() == 0)) {
                    remindBtn = info.remindText;
                }

                notificationActions.add(new NotificationCompat.Action(2131231377, remindBtn, remindIntentchannel));
            }

            //Always add Skip button
            Intent skipIntent = new Intent(context, SurveyAlarmReceiver.class);
            skipIntent.setAction("action-skip");
            // Carries the survey and alarm ids because the skip branch stores its flag per survey
            // and alarm, plus the alarm code to cancel this notification.
            skipIntent.putExtra("survey-id", info.surveyId);
            skipIntent.putExtra("alarm-id", info.alarmId);
            skipIntent.putExtra("alarm-code", alarmCode);

            PendingIntent skipIntentchannel = PendingIntent.getBroadcast(context, alarmCode * 3 + 2, skipIntent, secureFlag);

            //The skip label is not customised
            String skipBtn = "Skip";
            if(info.silenceText != null) {
                info.silenceText.length();
            }

            notificationActions.add(new NotificationCompat.Action(2131231376, skipBtn, skipIntentchannel));

            Notification.Builder builder = null;
            new ArrayList<>();
            Bundle extras = new Bundle();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The constructor that takes a channel id exists only from Android O; older
                // versions use the context-only constructor.
                builder = new Notification.Builder(context, "Survey_Notification_Channel_02");
            }   else {
                builder = new Notification.Builder(context);
            }

            // Copies the holder's fields into the builder. Unset fields such as contentView,
            // tickerText and the LED values keep their null or zero defaults, while the title,
            // text and show intent come from the values built above.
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

            builder.setSubText(null).setUsesChronometer(false).setPriority(0);

            // Each compat action is rebuilt as a platform action. From M the icon goes in as an
            // Icon; before M it goes in as a resource id, or 0 when there is none. The
            // support-library extras keys are written by hand beside the version-gated setters, so
            // the same values are readable on every version.
            for (NotificationCompat.Action notificationAction : notificationActions) {

                // Made from the action's icon resource id when the action has no icon yet.
                IconCompat actionIcon = notificationAction.getIconCompat();

                Icon myIcon = null;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    myIcon =  (actionIcon == null ? null : actionIcon.toIcon(null));
                }

                Notification.Action.Builder notifAction = (
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
                                new Notification.Action.Builder(myIcon, notificationAction.title, notificationAction.actionIntent):
                                new Notification.Action.Builder((actionIcon == null? 0: actionIcon.getResId()), notificationAction.title, notificationAction.actionIntent));

                Bundle backendExtras;
                if(notificationAction.getExtras() != null) {
                    backendExtras = new Bundle(notificationAction.getExtras());
                } else {
                    backendExtras = new Bundle();
                }

                backendExtras.putBoolean("android.support.allowGeneratedReplies", notificationAction.getAllowGeneratedReplies());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notifAction.setAllowGeneratedReplies(notificationAction.getAllowGeneratedReplies());
                }

                backendExtras.putInt("android.support.action.semanticAction", 0);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    notifAction.setSemanticAction(0);
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notifAction.setContextual(false);
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    notifAction.setAuthenticationRequired(false);
                }

                backendExtras.putBoolean("android.support.action.showsUserInterface", notificationAction.getShowsUserInterface());
                notifAction.addExtras(backendExtras); //Set extras manually
                builder.addAction(notifAction.build()); //Add action manually
            }

            builder.setShowWhen(true);
            builder.setLocalOnly(false);
            builder.setGroup(null);
            builder.setSortKey(null);
            builder.setGroupSummary(false);
            builder.setCategory(null);
            builder.setColor(0);
            builder.setVisibility(0);
            builder.setPublicVersion(null);
            // This sound uses notification usage, while the channel uses alarm usage. On Android O
            // and later the block below clears it on the builder.
            builder.setSound(notification.sound, notification.audioAttributes);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

                ArrayList preApi20Actions = new ArrayList<>(extraNotificationActions.size());
                Iterator preApi20Iterator = extraNotificationActions.iterator();
                if(preApi20Iterator.hasNext()) {
                    preApi20Iterator.next();
                    throw new ClassCastException();
                }

                ArraySet myNewSet = new ArraySet((preApi20Actions.size() + people.size()));
                myNewSet.addAll(preApi20Actions);
                myNewSet.addAll(people);
                people = new ArrayList(myNewSet);
            }

            if (!people.isEmpty()) {
                for (Iterator i = people.iterator(); i.hasNext(); builder.addPerson((String) i.next())) {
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
                    NotificationCompat.Action wearableAction = wearableNotificationActions.get(index);
                    Bundle nestedOptions = new Bundle();

                    // Made from the action's icon resource id when the action has no icon yet.
                    IconCompat wearableIcon = wearableAction.getIconCompat();

                    nestedOptions.putInt("icon", wearableIcon == null? 0: wearableIcon.getResId());
                    nestedOptions.putCharSequence("title", wearableAction.title);
                    nestedOptions.putParcelable("actionIntent", wearableAction.actionIntent);
                    Bundle extraOptions;
                    if(wearableAction.getExtras() != null) {
                        extraOptions = new Bundle(wearableAction.getExtras());
                    } else {
                        extraOptions = new Bundle();
                    }

                    extraOptions.putBoolean("android.support.allowGeneratedReplies", wearableAction.getAllowGeneratedReplies());
                    nestedOptions.putBundle("extras", extraOptions);
                    nestedOptions.putParcelableArray("remoteInputs",  null);
                    nestedOptions.putBoolean("showsUserInterface", wearableAction.getShowsUserInterface());
                    nestedOptions.putInt("semanticAction", 0);
                    wearSubBundle3.putBundle(indexKey, nestedOptions);
                }

                wearSubBundle.putBundle("invisible_actions", wearSubBundle3);
                wearSubBundle2.putBundle("invisible_actions", wearSubBundle3);
                wearOptions.putBundle("android.car.EXTENSIONS", wearSubBundle);
                extras.putBundle("android.car.EXTENSIONS", wearSubBundle2);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setExtras(wearOptions);
                builder.setRemoteInputHistory((CharSequence[]) null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setBadgeIconType(0);
                builder.setSettingsText(null);
                builder.setShortcutId(null);
                builder.setTimeoutAfter(0L);
                builder.setGroupAlertBehavior(0);

                // The channel id literal is not empty, so on Android O and later this block always
                // runs. It clears the builder's sound, defaults, lights and vibration, leaving
                // those to the channel created above.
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
                builder.setAllowSystemGeneratedContextualActions(true);
                builder.setBubbleMetadata(null);
            }

            // Before N the extras bundle is put on the builder just before building; from N the
            // builder's extras were already set above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = builder.build();
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notification = builder.build();
                } else {
                    builder.setExtras(extras);
                    notification = builder.build();
                }
            }

            if(mNotificationManager != null) {
                // Posted with the alarm code as its id, so a new notification for the same alarm
                // replaces the old one. The remind and skip branches pass this same code to
                // AppUtils.cancelNotification.
                mNotificationManager.notify(alarmCode, notification);
            }

            System.currentTimeMillis();

            // Every path that passes the code check ends with scheduleAlarm: either here after
            // posting, or in the reminder branch that is only rescheduled.
            SurveyAlarmScheduler.scheduleAlarm(context, info);
            return;
        }

        if("action-remind".equals(intent.getAction())) {

            // Remind only cancels the shown notification; nothing in this branch schedules a
            // reminder.
            int alarmCode = intent.getIntExtra("alarm-code", 0);
            AppUtils.cancelNotification(context, alarmCode);
            return;
        }

        if("action-skip".equals(intent.getAction())) {

            long surveyId = intent.getLongExtra("survey-id", 0);
            int alarmId = intent.getIntExtra("alarm-id", 0);
            int alarmCode = intent.getIntExtra("alarm-code", 0);

            DiagnosticsLogger.logAction(SurveyAlarmReceiver.class,
                    "User requested to skip alarm " + surveyId + "-" + alarmId);

            // Sets the flag that makes later nonzero-sequence alarms reschedule without showing,
            // until the next main alarm at sequence 0 clears it.
            SurveyUtils.setSkipped(context, surveyId, alarmId,true);
            AppUtils.cancelNotification(context, alarmCode);
            return;
        }
    }

}
