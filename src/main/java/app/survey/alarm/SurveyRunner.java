package app.survey.alarm;

import android.app.Activity;
import android.content.DialogInterface;

import app.admin.DialogClickListener;
import app.dialog.DialogManager;
import app.http.TaggedHolder;

/**
 * An activity's view of the background work runs. The activity registers it with the shared
 * registry (WorkRequestBuilder.getInstance().addCallback) while it is resumed; the registry then
 * posts the run's updates to the activity's UI thread, where they act on dialogManager.
 *
 * Run ids: 1 survey sync, 2 manual upload, 3 automatic upload.
 */
public final class SurveyRunner {

    public final Activity activity;

    public final DialogManager dialogManager;

    /** Whether this activity shows the progress of the runs started by the user. */
    public final boolean showProgress;

    /** Told when a run changed the stored data or was cancelled. */
    public final AlarmListener callback;

    /** Cancel button of the progress dialog: cancels the queued work (DialogClickListener action 12). */
    public DialogInterface.OnClickListener listener;

    /**
     * Set only for an external caller: its target is the ExternalActivity that is finished with an
     * error when the run fails or is cancelled.
     */
    public TaggedHolder holder;

    /** Progress updates posted to the UI thread and not yet shown. */
    public int pendingCount;

    /** Cancel presses on the progress dialog. */
    public int cancelCount;

    /** Id of the run whose progress this runner shows, 0 while it shows none. */
    public int currentId;

    public SurveyRunner(Activity activity, DialogManager dialogManager, boolean showProgress, AlarmListener callback) {
        this.activity = activity;
        this.dialogManager = dialogManager;
        this.showProgress = showProgress;
        this.callback = callback;
        this.listener = new DialogClickListener(12, this);
    }

    /**
     * Whether the progress of run id is shown here. Only the user's own runs, the sync and the
     * manual upload, get a progress dialog; the automatic upload runs unseen.
     */
    public boolean accepts(int id) {
        return this.showProgress && (id == 1 || id == 2);
    }

    /** Drops the progress updates still queued for the dialog. */
    public void clearPending() {
        this.pendingCount = 0;
    }

    /** Whether id is the run this runner shows, so its outcome is reported here. */
    public boolean isCurrent(int id) {
        return id != 0 && id == this.currentId;
    }
}
