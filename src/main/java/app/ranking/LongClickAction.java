/*
 * Handles a long press in one of two ways chosen by the action code. Code 0 treats the target as a
 * ranking item and asks its listener to start a drag from the item's last touch point. Any other
 * code treats the target as the troubleshooting screen and starts a data-files task. The handler
 * returns true only when it started a drag or a task, so a refused drag or a pending permission
 * request leaves the press unconsumed.
 */
package app.ranking;

import app.survey.alarm.AlarmResultLoader;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import app.support.DataFilesTask;
import app.support.SurveyTask;
import app.diagnostics.DiagnosticsLogger;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.teltaria.engine.activity.TroubleshootingActivity;

public final class LongClickAction implements View.OnLongClickListener {
    public final int action;
    public final KeyEvent.Callback target;

    public LongClickAction(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        boolean result;
        switch (action) {
            case 0:
                RankingItemView rankingItemView = (RankingItemView) target;
                if (!rankingItemView.readyToDrag) {
                    result = false;
                } else {
                    RankingItemListener itemListener = rankingItemView.actionListener;
                    if (itemListener == null) {
                        result = false;
                    } else if (((AlarmResultLoader) itemListener).startDrag(rankingItemView, rankingItemView.touchX, rankingItemView.touchY)) {
                        // Cleared only after a successful start, so a later long press starts no
                        // drag until readyToDrag is set true again.
                        rankingItemView.readyToDrag = false;
                        result = true;
                    } else {
                        result = false;
                    }
                }
                return result;
            default:
                TroubleshootingActivity activity = (TroubleshootingActivity) target;
                // Below API level 29 the write-storage permission is checked first; if
                // checkSelfPermission does not return PERMISSION_GRANTED (0), the permission is
                // requested with request code 0 and the press is reported unhandled.
                if (Build.VERSION.SDK_INT < 29 && PermissionChecker.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    activity.permissionRequested = true;
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                    return false;
                }
                SurveyTask task = new DataFilesTask(activity, true);
                task.callback = new DiagnosticsLogger(this);
                task.execute();
                return true;
        }
    }
}
