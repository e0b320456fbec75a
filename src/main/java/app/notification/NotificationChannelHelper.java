package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.annotation.RequiresApi;

/**
 * Notification channels exist from API 26; callers check the version first.
 */
@RequiresApi(26)
public abstract class NotificationChannelHelper {

    /**
     * The channel survey alarms are posted on (created by SurveyAlarmReceiver), or null while no
     * alarm has created it yet.
     */
    public static NotificationChannel getChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("Survey_Notification_Channel_02");
    }
}
