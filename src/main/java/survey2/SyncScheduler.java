package survey2;

import app.admin.ScreenMessageHandler;
import app.admin.ViewTaskRunnable;
import app.font.BaselineStore;
import app.survey.export.SurveyException;
import app.view.DeviceProfile;
import app.view.SurveyHelper;
import app.view.ProfileRequest;
import app.support.DefaultCallbacks;
import survey.SurveyUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class SyncScheduler {

    public Date lastSync;
    public ViewTaskRunnable task;
    public Context context;
    public ArrayList listeners;
    public boolean running;
    public boolean stopped;
    public boolean paused;

    public static void notifyListeners(SyncScheduler scheduler, int statusResId) {
        // This takes the same monitor as addListener and removeListener, so the list cannot change
        // while it is walked. An empty list returns without dispatching.
        synchronized (scheduler) {
            if (scheduler.listeners.size() == 0) {
                return;
            }
            ArrayList listeners = scheduler.listeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((ScreenMessageHandler) listeners.get(index)).dispatch(statusResId);
            }
        }
    }

    /**
     * The service is released on every path. On a reporting or execute failure it is released
     * before rethrowing. It is also released before a non-empty server message is turned into a
     * SurveyException with code 2.
     */
    public static DeviceProfile executeRequest(Context context) throws SurveyException {
        BaselineStore service = SurveyUtils.getNetworkService();
        ProfileRequest request = service.getSettings();
        try {
            SurveyHelper.reportDeviceDetails(context, request);
        } catch (SurveyException e) {
            service.release();
            throw e;
        }
        DeviceProfile profile;
        try {
            profile = service.execute(request, new DefaultCallbacks(5));
        } catch (SurveyException e) {
            service.release();
            throw e;
        }
        service.release();
        if (profile.getErrorMessage() != null && profile.getErrorMessage().length() > 0) {
            throw new SurveyException(profile.getErrorMessage(), 2);
        }
        return profile;
    }

    public final synchronized void addListener(ScreenMessageHandler listener) {
        this.listeners.add(listener);
    }

    public final synchronized void removeListener(ScreenMessageHandler listener) {
        this.listeners.remove(listener);
    }

    public final void startSync(Context context, boolean forceRestart) {
        // running blocks a second start. A forced start or a first sync leaves it true. The timed
        // path clears it whether or not a thread was started.
        if (!this.running) {
            this.running = true;
            this.context = context;
            ViewTaskRunnable task = this.task;
            Date lastSync = this.lastSync;
            if (forceRestart || lastSync == null) {
                new Thread(task).start();
                return;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            Date now = cal.getTime();
            // Restart only if at least two whole minutes have passed since the last sync
            if ((now.getTime() - lastSync.getTime()) / 60000 > 1) {
                new Thread(task).start();
            }
            this.running = false;
        }
    }
}
