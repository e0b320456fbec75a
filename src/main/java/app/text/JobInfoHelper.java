/*
 * Static pass-throughs that create a content-URI trigger and set content-change trigger options on
 * a JobInfo.Builder; noOp has an empty body.
 */
package app.text;

import android.app.job.JobInfo;
import android.net.Uri;

public abstract class JobInfoHelper {

    public static void noOp(){

    }

    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * This delay and the max delay below are in milliseconds, as JobInfo.Builder takes them.
     */
    public static void applyTriggerContentUpdateDelay(JobInfo.Builder builder, long duration) {
        builder.setTriggerContentUpdateDelay(duration);
    }

    public static void applyTriggerContentUri(JobInfo.Builder builder, JobInfo.TriggerContentUri uri) {
        builder.addTriggerContentUri(uri);
    }

    public static void applyTriggerContentMaxDelay(JobInfo.Builder builder, long duration) {
        builder.setTriggerContentMaxDelay(duration);
    }

}
