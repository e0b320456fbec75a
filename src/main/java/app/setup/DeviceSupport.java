package app.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

/**
 * Whether the survey screens can run on this device, and the notice shown when they cannot.
 */
public final class DeviceSupport {

    /**
     * The platform must reach the minimum API level the app declares.
     */
    public static boolean isSupported(Context context) {
        int minimum = Build.VERSION.SDK_INT >= 24 ? context.getApplicationInfo().minSdkVersion : 21;
        return Build.VERSION.SDK_INT >= minimum;
    }

    /**
     * Whether the app ships a layout to show behind the notice.
     */
    public static boolean hasFallbackLayout(Context context) {
        return context.getResources().getIdentifier("activity_survey_unsupported", "layout", context.getPackageName()) != 0;
    }

    /**
     * The notice cannot be cancelled; its button closes the activity.
     */
    public static void showUnsupported(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("This device is not supported.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
