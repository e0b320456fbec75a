/*
 * Settings button handler for the DialogManager warnings. It clears the manager's alertDialog and
 * opens a system settings screen for this app: kind 0 opens the exact-alarm permission screen, and
 * any other kind opens the app notification settings.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;
    public final DialogManager manager;

    public OpenSettingsListener(DialogManager dialogManager, Activity activity, int kind) {
        this.kind = kind;
        this.manager = dialogManager;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity;
        switch (this.kind) {
            case 0:
                // Cleared before launching, so a new alert can be shown when the user returns.
                this.manager.alertDialog = null;
                Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
                activity = this.activity;
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                // The request code lets the activity recognize this result in onActivityResult; it
                // differs from the code used by the notification branch.
                activity.startActivityForResult(intent, 19977);
                return;
            default:
                this.manager.alertDialog = null;
                Intent notificationIntent = new Intent();
                // API 26 and above take the package through the android.provider.extra.APP_PACKAGE
                // extra; older releases get the app_package and app_uid extras instead. Both
                // branches use the same action.
                if (Build.VERSION.SDK_INT > 25) {
                    notificationIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    activity = this.activity;
                    notificationIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                } else {
                    notificationIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    activity = this.activity;
                    notificationIntent.putExtra("app_package", activity.getPackageName());
                    notificationIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
                }
                activity.startActivityForResult(notificationIntent, 19976);
                return;
        }
    }
}
