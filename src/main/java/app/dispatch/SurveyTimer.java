package app.dispatch;

import app.survey.db.DeviceConfig;
import app.controller.ActivityHolder2;

import android.app.AlertDialog;
import android.os.Handler;

import com.teltaria.engine.activity.SurveyActivity;

import java.util.Timer;

public final class SurveyTimer {
    public SurveyActivity activity;
    public TimerDialogListener cancelListener;
    public ActivityHolder2 currentPage;
    public AlertDialog dialog;
    public Timer dialogTimer;
    public boolean dialogShowing;
    public int duration;
    public int pendingPage;
    public int remaining;
    public boolean running;
    public long startMillis;
    public Timer timer;
    public Handler handler;
    public TimerDialogListener continueListener;

    // The survey's minimum and maximum are minValue and maxValue; multiSelect lets the device
    // override them with columns and weight. An override value of -1 means it is not set.
    public static int effectiveMinimum(DeviceConfig config) {
        // Without a config, both limits are 0. An override applies only when enabled and not -1.
        // For example, enabled with override (columns) -1 and minimum (minValue) 5 gives 5.
        if (config == null) return 0;
        if (config.multiSelect && config.columns != -1) return config.columns;
        return config.minValue;
    }

    public static int effectiveMaximum(DeviceConfig config) {
        if (config == null) return 0;
        if (config.multiSelect && config.weight != -1) return config.weight;
        return config.maxValue;
    }

    public final void startTimer() {
        // An existing timer is already ticking, so a repeat call adds no second task.
        if (this.timer != null) return;
        if (this.running) {
            this.startMillis = System.currentTimeMillis();
        }
        // A cancelled java.util.Timer cannot schedule again, so each start builds a new one. It
        // first ticks after one second, then every second.
        Timer newTimer = new Timer();
        this.timer = newTimer;
        newTimer.schedule(new SurveyTimerTask(1, this), 1000L, 1000L);
    }

    public final void stopTimer() {
        Timer currentTimer = this.timer;
        if (currentTimer == null) return;
        try { currentTimer.cancel(); } catch (Exception ignored) {}
        this.timer = null;
    }
}
