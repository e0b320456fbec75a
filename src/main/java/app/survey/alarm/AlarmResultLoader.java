package app.survey.alarm;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.surveyscreen.AnswerRow;
import com.teltaria.engine.surveyscreen.CognitiveStartScreen;
import com.teltaria.engine.surveyscreen.RankingScreen;
import com.teltaria.engine.widget.ranking.RankingDragLayout;
import com.teltaria.engine.widget.ranking.RankingListView;

import app.admin.BaseScreen;
import app.admin.ConfirmDialogListener2;
import app.admin.DialogChoiceListener;
import app.admin.SettingsView;
import app.admin.SurveyClickHandler;
import app.admin.ViewTaskRunnable;
import app.controller.ActivityResultListener;
import app.dialog.AppUtils;
import app.dispatch.SurveyViewController;
import app.http.ProgressListener;
import app.ranking.RankingCallback;
import app.ranking.RankingItemListener;
import app.ranking.RankingItemView;
import app.ranking.RankingShadowBuilder;
import app.support.DownloadSurveysTask;
import app.support.TaskCallback;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.widget.ClickActionListener;
import app.survey.widget.DisabledClickListener;
import app.survey.widget.OnSignatureClickListener;

import org.json.JSONObject;

import surveyresult.SurveyResultView;

/**
 * One class for many small listeners: kind picks the role and target holds the object that role
 * works on, so each method casts target to the type its kind is built with.
 *
 * Kinds and targets:
 * 0 SurveyAlarm: load() finds the alarm's open response window, computeSchedule() its next
 *   trigger.
 * 2 ItemListScreen: presenter of the baseline list; BaselineSurveyHolder reads target.
 * 3 HandlerView, 4 DeviceRegistrationScreen: TaskCallback of the sign-out (DeauthTask). The result
 *   is shown in a dialog whose button reports back to the screen.
 * 5 SettingsView: TaskCallback of DeleteAllTask.
 * 8 SurveyViewController: told when the survey drawer has opened.
 * 9 SurveyResultView: TaskCallback of EmailResultTask.
 * 10 SurveyVideoController: orientation holder; OrientationListener reads target.
 * 11 DownloadSurveysTask: ProgressListener of a media download.
 * 12 TypedArray: one theme's navigation bar drawables, set after construction.
 * 16 AnswerRow: DisabledClickListener of the row's input.
 * 17 ClickActionListener of a CognitiveStartScreen: ActivityResultListener of the cognitive test.
 * 18 SurveyAnswerAdapter: click handler shared by the iteration holders, which read target.
 * 19 PhotoSurveyScreen: image-loaded handler.
 * 20 RankingScreen: RankingCallback of the destination list.
 * 21 SignatureSurveyScreen: OnSignatureClickListener; SignatureView reads target.
 * 22 RankingListView: RankingItemListener of the list's items.
 * 23 VideoController: touch listener of the video container; ScreenTouchHandler reads target.
 * 29 AdminActivity: AlarmListener of the admin screens.
 */
public final class AlarmResultLoader implements TaskCallback, ProgressListener, AlarmListener, RankingCallback,
        RankingItemListener, DisabledClickListener, OnSignatureClickListener, SlidingDrawer.OnDrawerOpenListener,
        ActivityResultListener {

    /** Alarm offsets, durations and reminder delays are given in minutes. */
    public static final long MINUTE_MILLIS = 60000L;

    public final int kind;
    public Object target;

    public AlarmResultLoader(int kind) {
        this.kind = kind;
    }

    public AlarmResultLoader(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Kind 0: survey alarm windows and triggers.

    private CronSchedule cronSchedule() throws SurveyException {
        SurveyAlarm alarm = (SurveyAlarm) this.target;
        try {
            return new CronSchedule(alarm.toSchedulerCron());
        } catch (RuntimeException e) {
            // A weekday that is not a plain number fails in toSchedulerCron, anything else that
            // cannot be read fails in CronSchedule.
            throw new SurveyException(11, new Exception(
                    "Invalid cron \"" + alarm.cron + "\" for survey alarm " + alarm.surveyId + "-" + alarm.alarmId, e));
        }
    }

    /**
     * The response window that is open now, or null when none is. The window of an alarm time T
     * opens windowOffset minutes after T and lasts windowDuration minutes; without a duration it
     * lasts until the window of the next alarm time opens. For example, a daily alarm at 8:00 with
     * offset 0 and duration 120 has a window from 8:00 to 10:00, so at 9:30 this gives
     * openTime 8:00, windowStart 8:00 and windowEnd 10:00, and at 10:30 null.
     */
    public AlarmWindowStatus load() throws SurveyException {
        SurveyAlarm alarm = (SurveyAlarm) this.target;
        CronSchedule cron = cronSchedule();
        long now = System.currentTimeMillis();
        long offset = alarm.windowOffset * MINUTE_MILLIS;
        // The alarm time whose window may be open: the last one that is at least offset ago.
        long openTime = cron.previous(now - offset);
        if (openTime < 0L) {
            return null;
        }
        long windowStart = openTime + offset;
        long windowEnd;
        if (alarm.windowDuration > 0) {
            windowEnd = windowStart + alarm.windowDuration * MINUTE_MILLIS;
        } else {
            long nextTime = cron.next(openTime);
            windowEnd = nextTime < 0L ? Long.MAX_VALUE : nextTime + offset;
        }
        if (now >= windowEnd) {
            return null;
        }
        return new AlarmWindowStatus(alarm, openTime, windowStart, windowEnd);
    }

    /**
     * The next trigger of the alarm. Reminder n of an alarm time T is due reminderDelay * n
     * minutes after T, for n from 1 to reminderCount. Unless the alarm is skipped, the first
     * reminder of the last alarm time that is still ahead and comes before the next alarm time is
     * chosen, with its number as reminder id; otherwise the next alarm time with reminder id 0.
     */
    public AlarmSchedule computeSchedule(boolean skipped) throws SurveyException {
        SurveyAlarm alarm = (SurveyAlarm) this.target;
        CronSchedule cron = cronSchedule();
        long now = System.currentTimeMillis();
        long nextTime = cron.next(now);
        if (!skipped && alarm.reminderCount > 0 && alarm.reminderDelay > 0) {
            long lastTime = cron.previous(now);
            if (lastTime >= 0L) {
                long delay = alarm.reminderDelay * MINUTE_MILLIS;
                for (int reminder = 1; reminder <= alarm.reminderCount; reminder++) {
                    long reminderTime = lastTime + delay * reminder;
                    if (reminderTime > now && (nextTime < 0L || reminderTime < nextTime)) {
                        return new AlarmSchedule(reminder, reminderTime);
                    }
                }
            }
        }
        if (nextTime < 0L) {
            throw new SurveyException(11, new Exception(
                    "Survey alarm " + alarm.surveyId + "-" + alarm.alarmId + " has no coming trigger for \"" + alarm.cron + "\""));
        }
        return new AlarmSchedule(0, nextTime);
    }

    // TaskCallback: kinds 3, 4, 5 and 9.

    @Override
    public void onSuccess(String message) {
        switch (this.kind) {
            case 3: {
                BaseScreen screen = (BaseScreen) this.target;
                AppUtils.showOkDialogWithMessage(screen.getContext(), R.string.sign_out_success_title,
                        message == null ? "" : message, new DialogChoiceListener(0, this));
                return;
            }
            case 4: {
                BaseScreen screen = (BaseScreen) this.target;
                AppUtils.showOkDialogWithMessage(screen.getContext(), R.string.sign_out_success_title,
                        message == null ? "" : message, new ConfirmDialogListener2(0, this));
                return;
            }
            case 5: {
                SettingsView view = (SettingsView) this.target;
                Context context = view.getContext();
                AppUtils.showDialog(context, AppHelper.getString(context, R.string.dialog_delete_all_title), message);
                view.deleteAllButton.setEnabled(true);
                // The settings shown may have been among the deleted data.
                view.refresh();
                return;
            }
            default: {
                // EmailResultTask reports no message on success.
                SurveyResultView view = (SurveyResultView) this.target;
                Context context = view.getContext();
                AppUtils.showDialog(context, AppHelper.getString(context, R.string.email_result_dialog_title),
                        message == null || message.length() == 0 ? "The result was sent by email." : message);
                view.button.setEnabled(true);
                return;
            }
        }
    }

    @Override
    public void onFailure(String message) {
        switch (this.kind) {
            case 3: {
                BaseScreen screen = (BaseScreen) this.target;
                AppUtils.showOkDialogWithMessage(screen.getContext(), R.string.error_title,
                        message == null ? "" : message, new DialogChoiceListener(1, this));
                return;
            }
            case 4: {
                BaseScreen screen = (BaseScreen) this.target;
                AppUtils.showOkDialogWithMessage(screen.getContext(), R.string.error_title,
                        message == null ? "" : message, new ConfirmDialogListener2(1, this));
                return;
            }
            case 5: {
                SettingsView view = (SettingsView) this.target;
                Context context = view.getContext();
                AppUtils.showDialog(context, AppHelper.getString(context, R.string.dialog_delete_all_title), message);
                view.deleteAllButton.setEnabled(true);
                return;
            }
            default: {
                SurveyResultView view = (SurveyResultView) this.target;
                Context context = view.getContext();
                AppUtils.showDialog(context, AppHelper.getString(context, R.string.email_fail), message);
                view.button.setEnabled(true);
                return;
            }
        }
    }

    @Override
    public void onException(SurveyException exception) {
        switch (this.kind) {
            case 3: {
                // Closing the error dialog lets SurveyClickHandler 3 restore the screen's state.
                BaseScreen screen = (BaseScreen) this.target;
                SurveyResultExporter.showErrorDialog(screen.getContext(), exception, new SurveyClickHandler(3, this));
                return;
            }
            case 4: {
                BaseScreen screen = (BaseScreen) this.target;
                SurveyResultExporter.showErrorDialog(screen.getContext(), exception, new SurveyClickHandler(15, this));
                return;
            }
            case 5: {
                SettingsView view = (SettingsView) this.target;
                SurveyResultExporter.showErrorDialog(view.getContext(), exception, null);
                view.deleteAllButton.setEnabled(true);
                return;
            }
            default: {
                SurveyResultView view = (SurveyResultView) this.target;
                SurveyResultExporter.showErrorDialog(view.getContext(), exception, null);
                view.button.setEnabled(true);
                return;
            }
        }
    }

    // Kind 11: progress of a media download, 0 to 100, shown on the download task's bar.

    @Override
    public void onProgress(int percent) {
        ((DownloadSurveysTask) this.target).setProgress(percent);
    }

    // Kind 29: the admin screens follow the background runs.

    @Override
    public void onReset() {
        // A cancelled run leaves the stored data as it was, so nothing is shown anew.
    }

    @Override
    public void onUpdate() {
        // A run changed the stored data, so the screen on show reloads it.
        AdminActivity activity = (AdminActivity) this.target;
        if (activity.pageSwitcher != null && activity.pageSwitcher.getCurrentView() != null) {
            ((BaseScreen) activity.pageSwitcher.getCurrentView()).refresh();
        }
    }

    // Kind 20: the destination list of a ranking screen. What is ranked decides whether the
    // answer is valid, so it is checked again whenever a drag ends.

    @Override
    public void onDragCancelled() {
        ((RankingScreen) this.target).validateAnswer();
    }

    @Override
    public void onItemDropped(RankingItemView rankingItemView) {
        ((RankingScreen) this.target).validateAnswer();
    }

    /**
     * A tap takes a ranked answer out of the ranking; it goes back to the source list, to its
     * place there.
     */
    @Override
    public void onItemRemoved(RankingItemView rankingItemView) {
        ((RankingScreen) this.target).sourceList.addItemView(rankingItemView);
    }

    // Kind 22: the items of a ranking list.

    /**
     * Starts dragging the item out of its list. The list's drag layout keeps the item, the list
     * and the item's position, to which the item returns when it is dropped outside every list;
     * while the drag lasts the item is the list's dragged view, hidden at its end. Returns false
     * when the list has no drag layout, a drag is already running or the system refuses the drag.
     */
    @Override
    public boolean startDrag(RankingItemView itemView, int x, int y) {
        RankingListView list = (RankingListView) this.target;
        RankingDragLayout layout = list.dragLayout;
        if (layout == null || layout.scrolling) {
            return false;
        }
        int position = list.getPositionForY(itemView.getTop());
        // The builder puts the touch point, and so the finger, at (width, height) of the item.
        RankingShadowBuilder shadow = new RankingShadowBuilder(itemView);
        shadow.width = x;
        shadow.height = y;
        layout.draggedItem = itemView;
        layout.rankingListView = list;
        layout.dropTargetList = null;
        layout.dragStartY = position;
        layout.scrollOffset = layout.scrollView != null ? layout.getTopInScroll(layout) : 0;
        // Set before the drag starts, as the drag listeners decline every event without it.
        layout.scrolling = true;
        if (!itemView.startDrag(ClipData.newPlainText("", ""), shadow, itemView, 0)) {
            layout.scrolling = false;
            layout.draggedItem = null;
            layout.rankingListView = null;
            return false;
        }
        if (itemView.rankingItem != null) {
            itemView.rankingItem.dragging = true;
        }
        list.removeView(itemView);
        list.addView(itemView);
        itemView.setVisibility(View.GONE);
        list.draggingView = itemView;
        list.requestLayout();
        return true;
    }

    /**
     * Shows the item's thumbnail enlarged in a dialog that a tap outside closes. Returns false,
     * leaving the press to the item, when the thumbnail has no image.
     */
    @Override
    public boolean onThumbnailTouch(RankingItemView itemView, int x, int y) {
        ImageView thumbnail = itemView.thumbnail;
        Drawable drawable = thumbnail == null ? null : thumbnail.getDrawable();
        if (drawable == null) {
            return false;
        }
        Context context = itemView.getContext();
        ImageView image = new ImageView(context);
        // A copy of the drawable, so the two views do not share its state.
        Drawable.ConstantState state = drawable.getConstantState();
        image.setImageDrawable(state != null ? state.newDrawable(context.getResources()) : drawable);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AlertDialog dialog = AppUtils.createAlertBuilder(context).create();
        dialog.setView(image);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    // Kind 16: a tap on the disabled input of an answer row counts as a tap on the row.

    @Override
    public void onDisabledClick() {
        AnswerRow row = (AnswerRow) this.target;
        new ClickActionListener(5, row).onClick(row.input);
    }

    // Kind 17: the cognitive test app has returned to the survey.

    /**
     * A test that finished (RESULT_OK) with a result stores it as the screen's answer: the data
     * URI when the test returned one, otherwise its extras as a JSON object. The start button is
     * then hidden as for a stored answer. A test that was cancelled or gave nothing lets the
     * puzzles be started again.
     */
    @Override
    public void onResult(Intent intent, int code) {
        CognitiveStartScreen screen = (CognitiveStartScreen) ((ClickActionListener) this.target).target;
        String answer = null;
        if (code == -1 && intent != null) {
            answer = intent.getDataString();
            Bundle extras = intent.getExtras();
            if (answer == null && extras != null && !extras.isEmpty()) {
                JSONObject result = new JSONObject();
                for (String key : extras.keySet()) {
                    try {
                        result.put(key, JSONObject.wrap(extras.get(key)));
                    } catch (Exception e) {
                        // A key that cannot be written is left out.
                    }
                }
                answer = result.toString();
            }
        }
        if (answer == null || answer.length() == 0) {
            screen.startButton.setEnabled(true);
            return;
        }
        screen.storedAnswer = answer;
        screen.startButton.setEnabled(false);
        screen.startButton.setVisibility(View.GONE);
        screen.statusText.setVisibility(View.VISIBLE);
        screen.validateAnswer();
    }

    // Kind 8: the survey drawer has opened; ViewTaskRunnable 13 lets the controller go on.

    @Override
    public void onDrawerOpened() {
        SurveyViewController controller = (SurveyViewController) this.target;
        controller.drawer.post(new ViewTaskRunnable(13, this));
    }
}
