/*
 * Groups several unrelated roles in one class; the constructor's type picks the role and decides
 * what each Object field holds. Type 0, made only by getInstance, is the process-wide survey
 * engine: it loads settings, endpoint choices from resources, a sync scheduler, the locale and
 * fonts, and startSession/endSession count nested sessions around it. Type 3 batches RecyclerView
 * update ops: addUpdateOp queues and applies them, the position helpers map positions across the
 * queued ops, and dispatchUpdates reports and recycles them. Type 1 keeps three strings and a
 * certificate list for toString, and type 4 holds four WorkManager constraint trackers. Each
 * method casts fields for one role, so calling it on another role fails with ClassCastException.
 */
package app.survey.export;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

import app.admin.ScreenMessageHandler;
import app.admin.ViewTaskRunnable;
import app.survey.db.DeviceConfig;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.ScreenSize;
import app.dialog.ScreenUtils;
import app.dialog.SettingsStore;
import app.dispatch.ActionDispatcher;
import app.http.TaggedHolder;
import app.location.LocationController;
import androidx.core.util.Pools;
import app.recycler.UpdateOp;
import app.survey.SurveyUtils;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.job.ProfileJobs;
import app.survey.model.Question;
import app.survey.model.SettingKey;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import androidx.work.impl.constraints.trackers.BatteryChargingTracker;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.constraints.trackers.NetworkStateTracker24;
import androidx.work.impl.constraints.trackers.NetworkStateTrackerPre24;
import androidx.work.impl.constraints.trackers.StorageNotLowTracker;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import app.view.DeviceProfile;
import app.sync.StateStore;
import app.view.SurveyHelper;

import com.teltaria.engine.R;
import com.teltaria.engine.thirdparty.ThirdPartyHelper;

import app.survey.alarm.RunState;

import settings.ChoiceItem;
import settings.Holder;

import survey2.SyncScheduler;

import survey3.SurveyLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class SurveyEngine {
    /**
     * Process-wide engine, assigned only as the last step of getInstance, so a failed build leaves
     * it null and the next call starts again.
     */
    public static SurveyEngine instance;
    /**
     * Number of open sessions; only the 0-to-1 step in startSession and the drop to zero in
     * endSession do setup and teardown work.
     */
    public static int sessionCount;
    /**
     * Set by getInstance: false when either of two boolean resources is true, otherwise true; it
     * is logged as the Release value.
     */
    public static boolean sdkEnabled;
    /**
     * Role of this object: 0 survey engine, 1 string descriptor, 3 update-op batcher, 4 constraint
     * trackers.
     */
    public final int type;
    /**
     * Type 0 and 4: a Context (getInstance replaces it on every call). Type 3: the SimplePool of
     * reusable UpdateOps. Type 1: the first string.
     */
    public Object context;
    /**
     * Type 0: the SyncScheduler. Type 3: the pending op list. Type 4: the battery-charging
     * tracker. Type 1: the second string.
     */
    public Object configHolder;
    /**
     * Type 0: an ActionDispatcher that loadLocale uses to switch language. Type 3: the postponed
     * op list, in the order the ops were added. Type 4: the battery-not-low tracker.
     */
    public Object opsList;
    /**
     * Type 0: the normal typeface. Type 3: the TaggedHolder that receives every dispatched op.
     * Type 1: the certificate list. Type 4: the network tracker.
     */
    public Object dispatcher;
    /**
     * Type 0: the bold typeface. Type 1: the three strings joined with "-". Type 3: a TaggedHolder
     * made with this object. Type 4: the storage tracker.
     */
    public Object fontInfo;

    /**
     * Sets only the role; getInstance fills every other field for type 0.
     */
    public SurveyEngine(int type) {
        this.type = type;
    }

    /**
     * May build the engine first; a SurveyException from that build is logged and not rethrown,
     * and lastSync then stays as it was.
     */
    public static void clearSession(Context context) {
        try {
            ((SyncScheduler) SurveyEngine.getInstance(context).configHolder).lastSync = null;
        } catch (SurveyException exception) {
            DiagnosticsLogger.logAppException(SurveyEngine.class, exception);
        }
    }

    /**
     * Extra calls are absorbed: from a count of 0 the decrement gives -1, which is reset to 0 and
     * runs the teardown again. From a count of 1, teardown runs once.
     */
    public static void endSession(Activity context) {
        if (--sessionCount <= 0) {
            sessionCount = 0;
            // Location reset and file-logging shutdown are each guarded, so a failure in one still
            // lets the rest of the teardown run.
            try {
                LocationController.reset();
            } catch (Exception exception) {
                DiagnosticsLogger.logThrowable(SurveyEngine.class, exception);
            }
            ThirdPartyHelper.DestroyAll(context);
            context.getResources().getBoolean(2131034124);
            DiagnosticsLogger.logAction(SurveyEngine.class, "Application session ended.");
            try {
                DiagnosticsLogger.stopFileLogging();
            } catch (Exception exception) {
                // ignored
            }
        }
    }

    /**
     * The order of steps matters. The Holder's settings source must exist before any SettingsStore
     * read, and configHolder and opsList must be set before loadLocale and initDeviceIdentifiers.
     * A later call does no setup and only swaps in the newer context.
     */
    public static SurveyEngine getInstance(Context context) throws SurveyException {
        SurveyEngine current = instance;
        if (current == null) {
            SurveyEngine engine = new SurveyEngine(0);
            engine.configHolder = null;
            engine.opsList = null;
            engine.context = context;
            // Example: if both resources are false, sdkEnabled becomes true; if either one is
            // true, it becomes false.
            if (context.getResources().getBoolean(2131034124) || ((Context) engine.context).getResources().getBoolean(2131034125)) {
                sdkEnabled = false;
            } else {
                sdkEnabled = true;
            }
            Context engineContext = (Context) engine.context;
            Holder holder = Holder.getInstance();
            // Kind-1 dispatcher whose target is the context; Holder uses it as its settings
            // source, and later code reads settings through source.target.
            ActionDispatcher settingsSource = new ActionDispatcher(1, false);
            settingsSource.target = engineContext;
            holder.source = settingsSource;
            // An empty stored DeviceUUID marks a first run, which needs Holder.initialize.
            if (SettingsStore.getString(engineContext, SettingKey.DeviceUUID, "").length() == 0) {
                try {
                    Holder.initialize(engineContext);
                } catch (SurveyException surveyException) {
                    // A failed initialization drops the half-built Holder singleton before
                    // rethrowing, so the next getInstance call retries from a clean Holder.
                    synchronized (Holder.class) {
                        if (Holder.instance != null) {
                            Holder.instance = null;
                        }
                    }
                    throw surveyException;
                }
            }
            ActionDispatcher source = (ActionDispatcher) Holder.getInstance().source;
            // Copies the stored LandscapeMode flag into the quick landscape setting; a missing
            // value gives false.
            SettingsStore.setQuickSettingLandscape(engineContext,
                    SettingsStore.getBoolean((Context) source.target, SettingKey.LandscapeMode, false));
            // Remember the current identifier and its version if they changed
            try {
                String storedIdentifier = StateStore.getStoredString(engineContext);
                int storedVersion = StateStore.getStoredCode(engineContext);
                String deviceUuid = survey.SurveyUtils.getDeviceUuid();
                if (storedIdentifier.compareTo(deviceUuid) != 0) {
                    StateStore.saveString(engineContext, deviceUuid);
                }
                int identifierVersion = survey.SurveyUtils.getServerConnectionId();
                if (storedVersion != identifierVersion) {
                    StateStore.saveCode(engineContext, identifierVersion);
                }
            } catch (Exception exception) {
                // Identifier bookkeeping is best effort; any failure is only printed and engine
                // setup continues.
                exception.printStackTrace();
            }
            TypedArray array = engineContext.getResources().obtainTypedArray(R.array.communication_endpoint);
            // One ChoiceItem per outer array entry. Fields 0 to 7 are always read. Fields 8 and 9
            // are read only when the entry has more than 8 items, and otherwise default to not
            // legacy and an empty endpoint; fields 10 and 11 likewise need more than 10 items.
            holder.payload = new ChoiceItem[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Each outer entry is the resource id of a nested array that describes one
                // endpoint choice.
                int resourceId = array.getResourceId(i, 0);
                TypedArray entry = engineContext.getResources().obtainTypedArray(resourceId);
                ChoiceItem[] choices = (ChoiceItem[]) holder.payload;
                ChoiceItem item = new ChoiceItem();
                item.id = entry.getString(0);
                item.name = entry.getString(1);
                item.description = entry.getString(2);
                item.site = entry.getString(3);
                item.iconResId = entry.getResourceId(4, 0);
                item.serviceUrl = entry.getString(5);
                item.webApiUrl = entry.getString(6);
                item.webApiEnabled = entry.getBoolean(7, false);
                // Example: a nested array of 10 items passes this check but fails the next one, so
                // it gets legacy and endpoint from items 8 and 9, and empty support address and
                // email.
                if (entry.length() > 8) {
                    item.legacy = entry.getBoolean(8, false);
                    item.endpoint = entry.getString(9);
                } else {
                    item.legacy = false;
                    item.endpoint = "";
                }
                if (entry.length() > 10) {
                    item.supportAddress = entry.getString(10);
                    item.email = entry.getString(11);
                } else {
                    item.supportAddress = "";
                    item.email = "";
                }
                choices[i] = item;
                // Nested arrays are recycled one per loop pass, and the outer array only after the
                // loop, because the loop still reads it.
                entry.recycle();
            }
            array.recycle();
            // The scheduler starts idle: not running, not paused and stopped, with no last sync
            // and an empty listener list.
            SyncScheduler syncScheduler = new SyncScheduler();
            syncScheduler.context = null;
            syncScheduler.lastSync = null;
            syncScheduler.running = false;
            syncScheduler.paused = false;
            syncScheduler.stopped = true;
            syncScheduler.task = new ViewTaskRunnable(9, syncScheduler);
            syncScheduler.listeners = new ArrayList<>();
            engine.configHolder = syncScheduler;
            // Kind-0 dispatcher whose list target serves language switching in loadLocale.
            ActionDispatcher actionDispatcher = new ActionDispatcher(0, false);
            actionDispatcher.target = new ArrayList<>();
            engine.opsList = actionDispatcher;
            // Called with false, so no language switch happens at startup; the locale is only
            // stored.
            engine.loadLocale(false);
            engine.initDeviceIdentifiers();
            // Load the configured fonts, falling back to sans-serif
            fonts:
            {
                // Both font names must be readable; if either lookup throws, both styles fall back
                // to sans-serif. Style 0 is Typeface.NORMAL and style 1 is Typeface.BOLD.
                String normalFont;
                String boldFont;
                try {
                    normalFont = ((Context) engine.context).getResources().getString(2131820747);
                    boldFont = ((Context) engine.context).getResources().getString(2131820746);
                } catch (Exception exception) {
                    Typeface typeface = Typeface.SANS_SERIF;
                    engine.dispatcher = Typeface.create(typeface, 0);
                    engine.fontInfo = Typeface.create(typeface, 1);
                    break fonts;
                }
                // An empty name or an asset under fonts/ that fails to load falls back to
                // sans-serif, for each style on its own.
                if (normalFont.length() == 0) {
                    engine.dispatcher = Typeface.create(Typeface.SANS_SERIF, 0);
                } else {
                    try {
                        engine.dispatcher = Typeface.createFromAsset(((Context) engine.context).getAssets(), "fonts/".concat(normalFont));
                    } catch (Exception exception) {
                        engine.dispatcher = Typeface.create(Typeface.SANS_SERIF, 0);
                    }
                }
                if (boldFont.length() == 0) {
                    engine.fontInfo = Typeface.create(Typeface.SANS_SERIF, 1);
                } else {
                    try {
                        engine.fontInfo = Typeface.createFromAsset(((Context) engine.context).getAssets(), "fonts/".concat(boldFont));
                    } catch (Exception exception) {
                        engine.fontInfo = Typeface.create(Typeface.SANS_SERIF, 1);
                    }
                }
            }
            String version = survey.SurveyUtils.getAppVersion((Context) engine.context);
            String release = String.valueOf(sdkEnabled);
            DiagnosticsLogger.logAction(SurveyEngine.class, "Engine initialized: Version:" + version + " Release:" + release);
            // Published only after every step above has succeeded.
            instance = engine;
        } else {
            current.context = context;
        }
        return instance;
    }

    /**
     * Runs its work only until the visible frame has been captured once; after that,
     * ScreenUtils.overridden makes every later call return at once.
     */
    public static void updateScreenSize(Activity activity) {
        if (!ScreenUtils.overridden) {
            ScreenSize screenSize = ScreenSize.Unknown;
            try {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                // Diagonal in inches from pixels over dpi. Example: 1080x1920 px at 420 dpi gives
                // about 2.57 by 4.57 in, a diagonal near 5.25, so Small. At 7 in or more it is
                // Large.
                if (Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2.0)
                        + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2.0)) >= 7.0) {
                    ScreenUtils.size = ScreenSize.Large;
                } else {
                    ScreenUtils.size = ScreenSize.Small;
                }
            } catch (Exception exception) {
                // Any failure, including an Error, sets the size to Unknown.
                ScreenUtils.size = screenSize;
            } catch (Throwable throwable) {
                ScreenUtils.size = screenSize;
            }
            try {
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                ScreenUtils.overrideWidth = rect.width();
                ScreenUtils.overrideHeight = rect.height();
                // Set only when the frame was read; on failure it stays false, so the next call
                // measures again.
                ScreenUtils.overridden = true;
            } catch (Exception exception) {
                ScreenUtils.overridden = false;
            } catch (Throwable throwable) {
                ScreenUtils.overridden = false;
            }
        }
    }

    /**
     * Only the first open session does setup. If getInstance fails, the method returns before the
     * increment, so the count stays 0 and the next call tries the setup again.
     */
    public static void startSession(Activity context) {
        if (sessionCount == 0) {
            try {
                DiagnosticsLogger.startFileLogging(context);
            } catch (SurveyException surveyException) {
                // ignored
            }
            DiagnosticsLogger.logAction(SurveyEngine.class, "Application session started.");
            SurveyEngine surveyEngine;
            try {
                surveyEngine = SurveyEngine.getInstance(context);
            } catch (SurveyException surveyException) {
                return;
            }
            ThirdPartyHelper.InitializeAll(context);
            ((SyncScheduler) surveyEngine.configHolder).lastSync = null;
            context.getResources().getBoolean(2131034124);
        }
        sessionCount++;
    }

    /**
     * Marks the scheduler paused only while checkProfile is running; at other times it does
     * nothing.
     */
    public synchronized void flagPending() {
        SyncScheduler syncScheduler = (SyncScheduler) this.configHolder;
        if (!syncScheduler.running) {
            return;
        }
        syncScheduler.paused = true;
    }

    public synchronized void addListener(ScreenMessageHandler screenMessageHandler) {
        ((SyncScheduler) this.configHolder).addListener(screenMessageHandler);
    }

    /**
     * Type 3 only. Checks whether a queued add or move lands on the given position once the ops
     * after it are applied. An add tests each of its positions and a move tests its target
     * (itemCount). Example: queue [add 2 count 2, remove 0 count 1]: add position 2 maps to 1, so
     * containsPosition(1) is true.
     */
    public boolean containsPosition(int position) {
        ArrayList arrayList = (ArrayList) this.opsList;
        int size = arrayList.size();
        for (int index = 0; index < size; index++) {
            UpdateOp updateOp = (UpdateOp) arrayList.get(index);
            int opType = updateOp.cmd;
            if (opType == 8) {
                if (this.findPositionOffset(updateOp.itemCount, index + 1) == position) {
                    return true;
                }
            } else if (opType == 1) {
                int end = updateOp.positionStart + updateOp.itemCount;
                for (int pos = updateOp.positionStart; pos < end; pos++) {
                    if (this.findPositionOffset(pos, index + 1) == position) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Postponed ops already took effect when addUpdateOp queued them, so here they are only
     * reported. Pending ops are reported and then applied. Both lists are emptied into the pool.
     */
    public void dispatchUpdates() {
        ArrayList postponed = (ArrayList) this.opsList;
        int postponedSize = postponed.size();
        for (int index = 0; index < postponedSize; index++) {
            UpdateOp updateOp = (UpdateOp) postponed.get(index);
            ((TaggedHolder) this.dispatcher).dispatchUpdate(updateOp);
        }
        this.recycleOps(postponed);
        ArrayList pending = (ArrayList) this.configHolder;
        int pendingSize = pending.size();
        for (int index = 0; index < pendingSize; index++) {
            UpdateOp updateOp = (UpdateOp) pending.get(index);
            int opType = updateOp.cmd;
            TaggedHolder taggedHolder = (TaggedHolder) this.dispatcher;
            if (opType == 1) {
                taggedHolder.dispatchUpdate(updateOp);
                taggedHolder.offsetPositionsForInsert(updateOp.positionStart, updateOp.itemCount);
            } else if (opType == 2) {
                taggedHolder.dispatchUpdate(updateOp);
                // RecyclerView keeps the offset of removed positions to its own package, so the
                // view is laid out again instead.
                ((RecyclerView) taggedHolder.target).requestLayout();
            } else if (opType == 4) {
                taggedHolder.dispatchUpdate(updateOp);
                taggedHolder.markItemRangeChanged(updateOp.positionStart, updateOp.itemCount);
            } else if (opType == 8) {
                taggedHolder.dispatchUpdate(updateOp);
                taggedHolder.onItemMoved(updateOp.positionStart, updateOp.itemCount);
            }
        }
        this.recycleOps(pending);
    }

    /**
     * Type 3 only, for remove (2) and update (4) ops. It maps each item back through the postponed
     * ops with updatePosition and dispatches runs of items that stay next to each other. A remove
     * keeps asking about positionStart (multiplier 0), because each removed item shifts the next
     * one into that slot.
     */
    public void dispatchFirstPass(UpdateOp updateOp) {
        int opType = updateOp.cmd;
        if (opType == 1 || opType == 8) {
            throw new IllegalArgumentException("should not dispatch add or move for pre layout");
        }
        // updatePosition also changes the queued ops as it maps, so each step depends on the ones
        // before it.
        int tmpStart = this.updatePosition(updateOp.positionStart, opType);
        int offsetStart = updateOp.positionStart;
        int currentType = updateOp.cmd;
        int multiplier;
        if (currentType == 2) {
            multiplier = 0;
        } else if (currentType == 4) {
            multiplier = 1;
        } else {
            throw new IllegalArgumentException("op should be remove or update." + updateOp);
        }
        int tmpCount = 1;
        for (int step = 1; step < updateOp.itemCount; step++) {
            int updatedPosition = this.updatePosition(multiplier * step + updateOp.positionStart, updateOp.cmd);
            int stepType = updateOp.cmd;
            // Example without postponed ops: remove at 4 with count 3 maps every step to 4, which
            // equals tmpStart, so the whole remove goes out as one op of 3.
            boolean continuous = stepType == 2 ? updatedPosition == tmpStart : stepType == 4 && updatedPosition == tmpStart + 1;
            if (continuous) {
                tmpCount++;
            } else {
                UpdateOp splitOp = this.obtainUpdateOp(stepType, tmpStart, tmpCount);
                this.dispatchFirstPassOp(splitOp, offsetStart);
                ((Pools.SimplePool) this.context).release(splitOp);
                // Only updates move offsetStart on by the run length; removed runs take no
                // positions in the op's own numbering.
                if (updateOp.cmd == 4) {
                    offsetStart += tmpCount;
                }
                tmpStart = updatedPosition;
                tmpCount = 1;
            }
        }
        ((Pools.SimplePool) this.context).release(updateOp);
        if (tmpCount > 0) {
            UpdateOp lastOp = this.obtainUpdateOp(updateOp.cmd, tmpStart, tmpCount);
            this.dispatchFirstPassOp(lastOp, offsetStart);
            ((Pools.SimplePool) this.context).release(lastOp);
        }
    }

    /**
     * Reports the op, then applies it. A remove asks for a new layout; an update marks the range
     * from offsetStart, the position in the original op's numbering and not the mapped one.
     */
    public void dispatchFirstPassOp(UpdateOp updateOp, int offsetStart) {
        TaggedHolder taggedHolder = (TaggedHolder) this.dispatcher;
        taggedHolder.dispatchUpdate(updateOp);
        int opType = updateOp.cmd;
        if (opType == 2) {
            // RecyclerView keeps the offset of removed positions to its own package, so the view
            // is laid out again instead.
            ((RecyclerView) taggedHolder.target).requestLayout();
            return;
        }
        if (opType != 4) {
            throw new IllegalArgumentException("only remove and update ops can be dispatched in first pass");
        }
        taggedHolder.markItemRangeChanged(offsetStart, updateOp.itemCount);
    }

    /**
     * Moves a position forward through the postponed ops from firstIndex on and returns where it
     * ends up, or -1 if a remove covers it. For a move op, positionStart is the source and
     * itemCount the target.
     */
    public int findPositionOffset(int position, int firstIndex) {
        ArrayList arrayList = (ArrayList) this.opsList;
        int size = arrayList.size();
        for (int index = firstIndex; index < size; index++) {
            UpdateOp updateOp = (UpdateOp) arrayList.get(index);
            int opType = updateOp.cmd;
            // Example: move 2 to 5 with position 4: the source is below, so 3; the target 5 is
            // above 3, so the result stays 3. The moved item itself (position 2) becomes 5.
            if (opType == 8) {
                if (updateOp.positionStart == position) {
                    position = updateOp.itemCount;
                } else {
                    if (updateOp.positionStart < position) {
                        --position;
                    }
                    if (updateOp.itemCount <= position) {
                        ++position;
                    }
                }
            } else if (updateOp.positionStart <= position) {
                // Example: remove start 1 count 2: position 2 lies in [1,3), so -1; position 5
                // becomes 3. An add start 1 count 2 turns 3 into 5.
                if (opType == 2) {
                    if (position < updateOp.positionStart + updateOp.itemCount) {
                        return -1;
                    }
                    position -= updateOp.itemCount;
                } else if (opType == 1) {
                    position += updateOp.itemCount;
                }
            }
        }
        return position;
    }

    /**
     * Type 3 only: true when the pending list has any op.
     */
    public boolean hasPendingOps() {
        if (((ArrayList) this.configHolder).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The running flag, together with the method lock, lets only one profile check run at a time;
     * flagPending can mark it paused while it runs. stopped becomes false when building profile
     * jobs from the server profile gives any job, meaning the local survey list differs. A
     * SurveyException leaves stopped unchanged, and running is cleared in both cases.
     */
    public synchronized void checkProfile() {
        SyncScheduler syncScheduler = (SyncScheduler) this.configHolder;
        Context context = (Context) this.context;
        if (syncScheduler.running) return;
        syncScheduler.running = true;
        try {
            DeviceProfile deviceProfile = SyncScheduler.executeRequest(context);
            if (ProfileJobs.buildProfileJobs(context, deviceProfile).size() > 0) {
                DiagnosticsLogger.logAction(SyncScheduler.class, "Profile Call: Device survey list does not match list from server");
                syncScheduler.stopped = false;
            } else {
                syncScheduler.stopped = true;
            }
        } catch (SurveyException surveyException) {
            // ignored
        }
        syncScheduler.running = false;
    }

    /**
     * True only when the shared work builder holds a run state whose id is 3. The read happens
     * under that builder's lock.
     */
    public synchronized boolean isSessionActive() {
        WorkRequestBuilder workRequestBuilder = WorkRequestBuilder.getInstance();
        ReentrantLock lock = (ReentrantLock) workRequestBuilder.primary;
        lock.lock();
        RunState runState = (RunState) workRequestBuilder.requestId;
        // Reads the run state while holding the work builder's lock.
        boolean active = runState != null && runState.id == 3;
        lock.unlock();
        return active;
    }

    /**
     * Reuses a pooled op if one is free, otherwise allocates one; all three fields are set either
     * way, so no old values carry over.
     */
    public UpdateOp obtainUpdateOp(int opType, int positionStart, int itemCount) {
        UpdateOp updateOp = (UpdateOp) ((Pools.SimplePool) this.context).acquire();
        if (updateOp == null) {
            UpdateOp created = new UpdateOp();
            created.cmd = opType;
            created.positionStart = positionStart;
            created.itemCount = itemCount;
            return created;
        }
        updateOp.cmd = opType;
        updateOp.positionStart = positionStart;
        updateOp.itemCount = itemCount;
        return updateOp;
    }

    /**
     * Queues the op as postponed and applies its effect to the holder right away; dispatchUpdates
     * later only reports it.
     */
    public void addUpdateOp(UpdateOp updateOp) {
        ((ArrayList) this.opsList).add(updateOp);
        int opType = updateOp.cmd;
        TaggedHolder taggedHolder = (TaggedHolder) this.dispatcher;
        if (opType == 1) {
            taggedHolder.offsetPositionsForInsert(updateOp.positionStart, updateOp.itemCount);
            return;
        }
        if (opType == 2) {
            // RecyclerView keeps the offset of removed positions to its own package, so the view
            // is laid out again instead.
            ((RecyclerView) taggedHolder.target).requestLayout();
            return;
        }
        if (opType == 4) {
            taggedHolder.markItemRangeChanged(updateOp.positionStart, updateOp.itemCount);
            return;
        }
        if (opType == 8) {
            taggedHolder.onItemMoved(updateOp.positionStart, updateOp.itemCount);
            return;
        }
        throw new IllegalArgumentException("Unknown update op type for " + updateOp);
    }

    /**
     * Gives every op back to the shared pool and empties the list, so no op stays both queued and
     * pooled. A full pool of 30 just drops the extra ops, and releasing an op already in the pool
     * makes SimplePool throw.
     */
    public void recycleOps(ArrayList arrayList) {
        int size = arrayList.size();
        for (int i = 0; i < size; ++i) {
            UpdateOp updateOp = (UpdateOp) arrayList.get(i);
            ((Pools.SimplePool) this.context).release(updateOp);
        }
        arrayList.clear();
    }

    public synchronized void removeListener(ScreenMessageHandler screenMessageHandler) {
        ((SyncScheduler) this.configHolder).removeListener(screenMessageHandler);
    }

    /**
     * Does nothing when the id is unchanged. Otherwise it stores the new id, clears stored survey
     * data, reloads the locale (switching language if asked) and logs the identifiers again.
     */
    public void updateSurveyId(long surveyId, boolean switchLanguage) throws SurveyException {
        if (SurveyHelper.getCurrentSurveyId() != surveyId) {
            SurveyHelper.setCurrentSurveyId((Context) this.context, surveyId);
            SurveyStore.clearStoredData((Context) this.context);
            this.loadLocale(switchLanguage);
            this.initDeviceIdentifiers();
        }
    }

    /**
     * Resets everything even when the same survey is set again; null stores -1 as the current
     * survey id.
     */
    public void setSurvey(Question questionBase) throws SurveyException {
        if (questionBase == null) {
            SurveyHelper.setCurrentSurveyId((Context) this.context, -1L);
        } else {
            SurveyHelper.setCurrentSurveyId((Context) this.context, questionBase.recordId);
        }
        SurveyStore.clearStoredData((Context) this.context);
        this.loadLocale(false);
        this.initDeviceIdentifiers();
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 1: {
                StringBuilder out = new StringBuilder();
                out.append("FontRequest {mProviderAuthority: " + (String) this.context + ", mProviderPackage: " + (String) this.configHolder + ", mQuery: " + (String) this.opsList + ", mCertificates:");
                for (int i = 0; i < ((List) this.dispatcher).size(); ++i) {
                    out.append(" [");
                    List list = (List) ((List) this.dispatcher).get(i);
                    for (int j = 0; j < list.size(); ++j) {
                        out.append(" \"");
                        out.append(Base64.encodeToString((byte[]) list.get(j), 0));
                        out.append("\"");
                    }
                    out.append(" ]");
                }
                out.append("}");
                out.append("mCertificatesArray: 0");
                return out.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Skipped when a boolean resource is true. Of the values read, only the device UUID is used,
     * and it is logged at technical level. A SurveyException from any read or Holder.checkReady
     * ends the method without logging.
     */
    public void initDeviceIdentifiers() {
        if (((Context) this.context).getResources().getBoolean(2131034124)) {
            return;
        }
        String deviceUuid;
        try {
            String.valueOf(SurveyHelper.getCurrentSurveyId());
            SurveyUtils.isDeviceAuthenticated();
            Holder.checkReady();
            ActionDispatcher source = (ActionDispatcher) Holder.getInstance().source;
            SettingsStore.getString((Context) source.target, SettingKey.CompanyIdentifier, "");
            Holder.checkReady();
            ActionDispatcher source2 = (ActionDispatcher) Holder.getInstance().source;
            SettingsStore.getString((Context) source2.target, SettingKey.CompanyPassword, "");
            SurveyUtils.getDeviceName();
            deviceUuid = survey.SurveyUtils.getDeviceUuid();
        } catch (SurveyException surveyException) {
            return;
        }
        DiagnosticsLogger.logTechnical(SurveyEngine.class, "Init Device Identifier : " + deviceUuid);
    }

    /**
     * Type 3 only. Walks the postponed ops from newest to oldest, moving position back to before
     * each one: an add at or below it subtracts its count and a remove adds it. It also shifts ops
     * above the position by one for an add (command 1) or a remove (command 2), so later mapping
     * stays in line. Example: with one add at 2 count 3, position 6 becomes 3.
     */
    public int updatePosition(int position, int command) {
        ArrayList arrayList = (ArrayList) this.opsList;
        for (int index = arrayList.size() - 1; index >= 0; index--) {
            UpdateOp updateOp = (UpdateOp) arrayList.get(index);
            int opType = updateOp.cmd;
            if (opType == 8) {
                int start = updateOp.positionStart;
                int end = updateOp.itemCount;
                int lower;
                int upper;
                if (start < end) {
                    lower = start;
                    upper = end;
                } else {
                    upper = start;
                    lower = end;
                }
                // The position lies between a move's two ends: the end equal to the lower bound
                // absorbs the add or remove, and the position moves one step toward the other end.
                if (position >= lower && position <= upper) {
                    if (lower == start) {
                        if (command == 1) {
                            ++updateOp.itemCount;
                        } else if (command == 2) {
                            --updateOp.itemCount;
                        }
                        ++position;
                    } else {
                        if (command == 1) {
                            ++updateOp.positionStart;
                        } else if (command == 2) {
                            --updateOp.positionStart;
                        }
                        --position;
                    }
                } else if (position < start) {
                    if (command == 1) {
                        ++updateOp.positionStart;
                        ++updateOp.itemCount;
                    } else if (command == 2) {
                        --updateOp.positionStart;
                        --updateOp.itemCount;
                    }
                }
            } else {
                int start = updateOp.positionStart;
                if (start <= position) {
                    if (opType == 1) {
                        position -= updateOp.itemCount;
                    } else if (opType == 2) {
                        position += updateOp.itemCount;
                    }
                } else if (command == 1) {
                    ++updateOp.positionStart;
                } else if (command == 2) {
                    --updateOp.positionStart;
                }
            }
        }
        // Drop ops that became empty
        for (int index = arrayList.size() - 1; index >= 0; index--) {
            // Adjusted ops may end up with nothing to do: a move whose target equals its source or
            // has dropped below zero, or any other op with a count of 0 or less. These leave the
            // queue and go back to the pool.
            UpdateOp updateOp = (UpdateOp) arrayList.get(index);
            int opType = updateOp.cmd;
            Pools.SimplePool opPool = (Pools.SimplePool) this.context;
            if (opType == 8) {
                int end = updateOp.itemCount;
                if (end == updateOp.positionStart || end < 0) {
                    arrayList.remove(index);
                    opPool.release(updateOp);
                }
            } else if (updateOp.itemCount <= 0) {
                arrayList.remove(index);
                opPool.release(updateOp);
            }
        }
        return position;
    }

    /**
     * The language comes from ActionDispatcher.resolveLanguage unless the current survey has a
     * SurveyLanguage property; a missing property or a failed query falls back to it.
     * Holder.checkReady may throw before CurrentLocale is stored.
     */
    public void loadLocale(boolean switchLanguage) throws SurveyException {
        String language = ActionDispatcher.resolveLanguage((Context) this.context);
        DeviceConfig survey = SurveyHelper.getCurrentSurvey((Context) this.context);
        if (survey != null) {
            Context context = (Context) this.context;
            try {
                SurveyProperty property = SurveyLoader.queryRecord(context, survey, SurveySetting.SurveyLanguage);
                language = property == null ? ActionDispatcher.resolveLanguage(context) : property.value;
            } catch (Exception exception) {
                language = ActionDispatcher.resolveLanguage(context);
            }
        }
        Context context = (Context) this.context;
        Holder.checkReady();
        SettingsStore.putString(context, SettingKey.CurrentLocale, language);
        // Needs opsList to be the type-0 ActionDispatcher; getInstance sets it before its first
        // call.
        if (switchLanguage) {
            ((ActionDispatcher) this.opsList).switchLanguage((Context) this.context, language);
        }
    }

    /**
     * Type 4: the four trackers share the given TaskExecutor and the application context. The
     * context field keeps the context passed in, not the application context.
     */
    public SurveyEngine(Context context, TaskExecutor logSession) {
        this.type = 4;
        Context applicationContext = context.getApplicationContext();
        ConstraintTracker firstTracker = new BatteryChargingTracker(applicationContext, logSession);
        Context applicationContext1 = context.getApplicationContext();
        ConstraintTracker secondTracker = new BatteryNotLowTracker(applicationContext1, logSession);
        Context applicationContext2 = context.getApplicationContext();
        // API 24 and later get NetworkStateTracker24; older versions get the pre-24 tracker.
        ConstraintTracker networkTracker = Build.VERSION.SDK_INT >= 24 ? new NetworkStateTracker24(applicationContext2, logSession)
                : new NetworkStateTrackerPre24(applicationContext2, logSession);
        Context applicationContext3 = context.getApplicationContext();
        ConstraintTracker thirdTracker = new StorageNotLowTracker(applicationContext3, logSession);
        this.context = context;
        this.configHolder = firstTracker;
        this.opsList = secondTracker;
        this.dispatcher = networkTracker;
        this.fontInfo = thirdTracker;
    }

    /**
     * Type 1: fontInfo is the three strings joined, so ("a", "b", "c") gives "a-b-c".
     */
    public SurveyEngine(String string, String string2, String string3, List list) {
        this.type = 1;
        this.context = string;
        this.configHolder = string2;
        this.opsList = string3;
        this.dispatcher = list;
        this.fontInfo = new StringBuilder(string).append("-").append(string2).append("-").append(string3).toString();
    }

    /**
     * Type 3: a pool of up to 30 reusable ops, empty pending and postponed lists, and the
     * TaggedHolder that receives every dispatch.
     */
    public SurveyEngine(TaggedHolder taggedHolder) {
        this.type = 3;
        this.context = new Pools.SimplePool(30);
        this.configHolder = new ArrayList<>();
        this.opsList = new ArrayList<>();
        this.dispatcher = taggedHolder;
        this.fontInfo = new TaggedHolder(10, this);
    }
}
