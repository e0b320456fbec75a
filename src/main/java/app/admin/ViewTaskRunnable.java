/*
 * Runs one of many small UI and background jobs chosen by taskType, each acting on the target
 * object after casting it to the type that job expects, so a taskType paired with the wrong kind
 * of target fails with ClassCastException. Instances are handed to post, postDelayed or
 * postOnAnimation, so each job runs on a later pass of the target's thread. Jobs cover refreshing
 * admin and registration screens, a server profile check, auto-scroll frames, pending RecyclerView
 * item animations, a database invalidation check, delivery of a posted LiveData value, and
 * location and barcode screen updates. Cases 10 and 22 re-post this same instance and so repeat
 * until a condition or callback removal stops them.
 */
package app.admin;

import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.survey.alarm.AlarmResultLoader;
import builders.MutableIdSet;
import app.photo.CameraController;
import jvm.Checks;
import collection.AdditionsIterator;
import collection.EntryIterator;
import collection.IterableMap;
import com.teltaria.engine.surveyscreen.ResultScreen;
import com.teltaria.engine.surveyscreen.BarcodeSurveyScreen;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;
import com.teltaria.engine.surveyscreen.FilterableListScreen;
import com.teltaria.engine.surveyscreen.LinkedDropDownScreen;
import com.teltaria.engine.surveyscreen.LocationSurveyScreen;
import com.teltaria.engine.widget.barcode2.SurveyBarcodeCapture;
import com.teltaria.engine.widget.location2.LocationDisplayView;
import app.survey.job.Formatter2;
import app.survey.job.ProfileJobs;
import constants.EmptyIdSet;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import drag.DragHelper;
import executor.MainThreadExecutor;
import lifecycle.ObserverWrapper;
import lifecycle.PostedLiveData;
import app.http.TaggedHolder;
import app.location.LocationFix;
import app.diagnostics.DiagnosticsLogger;
import app.view.DeviceProfile;
import recycler.ChangeEntry;
import recycler.GapChecker;
import recycler.ItemAnimatorHost;
import recycler.MoveEntry;
import recycler.PendingAnimationRunner;
import recycler.RemoveAnimationListener;
import recycler.ScrollbarController;
import recycler.StandardItemAnimator;
import app.barcode.ScannerView;
import scroll.AutoScroller;
import scroll.RampScroller;
import app.font.CompatHelper;
import store.ResultStore;
import survey2.SyncScheduler;
import tracker.TableChangeTracker;
import tracker.TableObserver;
import app.survey.SurveyUtils;
import viewcompat.ViewFields;
import app.dispatch.SurveyTimerTask;
import app.dispatch.SurveyPageState;
import app.dispatch.SurveyViewController;

import kotlin.io.CloseableKt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

public final class ViewTaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    public ViewTaskRunnable(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Reads f and resets it to PostedLiveData.k in one block synchronized on a, so a writer holding the same
     * lock cannot slip a value in between the read and the reset; delivery happens after the lock
     * is released.
     */
    private final void dispatchSetValue() {
        Object newValue;
        synchronized (((PostedLiveData) target).a) {
            newValue = ((PostedLiveData) target).f;
            ((PostedLiveData) target).f = PostedLiveData.k;
        }
        invokeSetValue(newValue);
    }

    /**
     * Main-thread setter: it bumps the version counter g, stores the value in e and then delivers
     * it to the observers, using h to mark that a dispatch is running and i to ask a running
     * dispatch to start over.
     */
    private final void invokeSetValue(Object value) {
        PostedLiveData liveData = (PostedLiveData) target;
        // Dereferences the executor's delegate, so a null delegate throws NullPointerException
        // before the thread check.
        MainThreadExecutor.getInstance().delegate.getClass();
        // Comparing against the main looper's thread makes any call from a background thread fail
        // with IllegalStateException.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException(Formatter2.concat("Cannot invoke ", "setValue", " on a background thread"));
        }
        // The version is bumped on every call, even when the same value is set again.
        liveData.g++;
        liveData.e = value;
        // A dispatch already in progress picks up the new value
        if (liveData.h) {
            liveData.i = true;
            return;
        }
        liveData.h = true;
        // Each pass builds a fresh iterator and registers it in the map's iterators table before
        // walking the observers. Example: if observer 1 sets B while A is being delivered, the
        // nested call only stores B and sets i, this loop breaks, and the outer loop delivers B
        // starting again from the first observer.
        do {
            liveData.i = false;
            IterableMap iter = liveData.b;
            AdditionsIterator it = new AdditionsIterator(iter);
            iter.iterators.put(it, Boolean.FALSE);
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                liveData.a((ObserverWrapper) entry.getValue());
                if (liveData.i)
                    break;
            }
        } while (liveData.i);
        // h is cleared only once a whole pass has finished with no restart requested.
        liveData.h = false;
    }

    // Collects the ids of the tables flagged as invalidated in the modification log
    public MutableIdSet getInvalidatedTableIds() {
        // Each row's first column is taken as a table id. Case 17 calls this method inside a
        // transaction, so the read and the cleanup statement commit together.
        TableChangeTracker helper = (TableChangeTracker) target;
        MutableIdSet invalidatedTableIds = new MutableIdSet();
        Cursor cursor = helper.database.query(
              new SimpleSQLiteQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                int tableId = cursor.getInt(0);
                invalidatedTableIds.add(tableId);
            }
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                CloseableKt.closeFinally(cursor, throwable);
            }
        }
        cursor.close();
        ResultStore.build(invalidatedTableIds);
        // The cleanup statement runs only when at least one id was found; a null statement at that
        // point throws IllegalStateException.
        if (!invalidatedTableIds.backing.isEmpty()) {
            if (((TableChangeTracker) target).cleanupStatement == null) {
                throw new IllegalStateException("Required value was null.");
            }
            SupportSQLiteStatement stmt = ((TableChangeTracker) target).cleanupStatement;
            if (stmt == null) {
                throw new IllegalArgumentException("Required value was null.");
            } else {
                stmt.execute();
            }
        }
        // The returned set may be empty, and case 17 then notifies no observers.
        return invalidatedTableIds;
    }

    @Override
    public final void run() {
        // Each case casts target itself, so the pairing of taskType and target decides which
        // fields are reachable.
        switch (taskType) {
            // Cases 0 and 1 are posted by CheckedChangeListener after a toggle switch, and both
            // refresh the owner's labels.
            case 0: {
                HandlerView owner = ((CheckedChangeListener) target).owner;
                int mode = HandlerView.DEFAULT_STATE;
                owner.updateLabels();
                return;
            }
            case 1: {
                HandlerView owner = ((CheckedChangeListener) target).owner;
                int mode = HandlerView.DEFAULT_STATE;
                owner.updateLabels();
                return;
            }
            case 2: {
                // ScreenMessageHandler carries its screen as an untyped target, which this case
                // casts to HandlerView.
                HandlerView handlerView = (HandlerView) ((ScreenMessageHandler) target).target;
                int mode = HandlerView.DEFAULT_STATE;
                handlerView.updateButtons(true);
                return;
            }
            case 3: {
                // Cases 3 and 4 refresh the startup fragment's inputs once ToggleExclusiveListener
                // has settled its toggles.
                StartupAuthFragment owner = ((ToggleExclusiveListener) target).owner;
                int mode = StartupAuthFragment.DEFAULT_MODE;
                owner.refreshInputs();
                return;
            }
            case 4: {
                StartupAuthFragment owner = ((ToggleExclusiveListener) target).owner;
                int mode = StartupAuthFragment.DEFAULT_MODE;
                owner.refreshInputs();
                return;
            }
            case 5: {
                StartupAuthFragment fragment = (StartupAuthFragment) ((ScreenMessageHandler) target).target;
                int mode = StartupAuthFragment.DEFAULT_MODE;
                fragment.updateFormState(true);
                return;
            }
            case 6: {
                // Cases 6 and 7 do the same for the registration screen by reapplying its input
                // modes.
                DeviceRegistrationScreen owner = ((ExclusiveToggleListener) target).owner;
                int mode = DeviceRegistrationScreen.DEFAULT_FLAG;
                owner.applyInputModes();
                return;
            }
            case 7: {
                DeviceRegistrationScreen owner = ((ExclusiveToggleListener) target).owner;
                int mode = DeviceRegistrationScreen.DEFAULT_FLAG;
                owner.applyInputModes();
                return;
            }
            case 8: {
                DeviceRegistrationScreen screen = (DeviceRegistrationScreen) ((ScreenMessageHandler) target).target;
                int mode = DeviceRegistrationScreen.DEFAULT_FLAG;
                screen.updateButtonStates(true);
                return;
            }
            case 9: {
                // Profile check against the server. It does work only while running is set, and
                // every exit from that block clears running. paused is cleared on the
                // request-failure path and the mismatch-while-paused path.
                SyncScheduler syncScheduler = (SyncScheduler) target;
                if (syncScheduler.running) {
                    DiagnosticsLogger.logAction(SyncScheduler.class, "Performing profile call");
                    DeviceProfile profile;
                    try {
                        // A failed request clears both flags, and lastSync stays at its previous
                        // value.
                        profile = SyncScheduler.executeRequest(syncScheduler.context);
                    } catch (SurveyException e) {
                        syncScheduler.paused = false;
                        syncScheduler.running = false;
                        return;
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    syncScheduler.lastSync = calendar.getTime();
                    boolean v;
                    try {
                        v = SurveyUtils.isDeviceAuthenticated();
                    } catch (SurveyException e) {
                        syncScheduler.running = false;
                        return;
                    }
                    // A mismatch means the local authenticated flag differs from the server's
                    // registered state for this device.
                    if (v != profile.isRegistered()) {
                        // While paused, a mismatch is neither corrected nor reported; the check
                        // just ends.
                        if (syncScheduler.paused) {
                            syncScheduler.paused = false;
                            syncScheduler.running = false;
                            return;
                        }
                        DiagnosticsLogger.logAction(SyncScheduler.class, "Profile Call: Device registration details do not match profile from server. Updating registration details");
                        try {
                            // A registered profile copies company id and device name from the
                            // server and marks the device authenticated. An unregistered one
                            // blanks the password and name and clears the flag, leaving the stored
                            // company identifier as it was.
                            if (profile.isRegistered()) {
                                SurveyUtils.setCompanyIdentifier(syncScheduler.context, profile.getCompanyIdentifier());
                                SurveyUtils.setCompanyPassword(syncScheduler.context, "000000");
                                SurveyUtils.setDeviceName(syncScheduler.context, profile.getDeviceName());
                                SurveyUtils.setDeviceAuthenticated(syncScheduler.context, true);
                            } else {
                                SurveyUtils.setCompanyPassword(syncScheduler.context, "");
                                SurveyUtils.setDeviceName(syncScheduler.context, "");
                                SurveyUtils.setDeviceAuthenticated(syncScheduler.context, false);
                            }
                        } catch (SurveyException e) {
                            DiagnosticsLogger.logError(SyncScheduler.class, "Failed to update registration details.");
                            syncScheduler.running = false;
                            return;
                        }
                        try {
                            // Listeners get code 2 after a registration change here, and code 1
                            // below after a survey-list mismatch.
                            SyncScheduler.notifyListeners(syncScheduler, 2);
                        } catch (Exception e) {
                            DiagnosticsLogger.logError(SyncScheduler.class, "Failure while calling registration changed listeners.");
                            syncScheduler.running = false;
                            return;
                        }
                    }
                    // An empty survey list marks the scheduler stopped without building any jobs.
                    if (profile.getSurveys().isEmpty()) {
                        syncScheduler.stopped = true;
                        DiagnosticsLogger.logError(SyncScheduler.class, "Profile Call: Profile from server has no surveys.");
                        syncScheduler.running = false;
                    } else {
                        boolean surveysDiffer;
                        try {
                            // A non-empty job list from ProfileJobs is taken to mean the device's
                            // surveys differ from the server's.
                            surveysDiffer = ProfileJobs.buildProfileJobs(syncScheduler.context, profile).size() > 0;
                        } catch (SurveyException e) {
                            syncScheduler.running = false;
                            return;
                        }
                        if (surveysDiffer) {
                            DiagnosticsLogger.logAction(SyncScheduler.class, "Profile Call: Device survey list does not match list from server");
                            try {
                                syncScheduler.stopped = false;
                                SyncScheduler.notifyListeners(syncScheduler, 1);
                            } catch (Exception e) {
                                syncScheduler.running = false;
                                return;
                            }
                        } else {
                            // With matching lists the scheduler is also marked stopped, but no
                            // listener is called.
                            syncScheduler.stopped = true;
                        }
                        syncScheduler.running = false;
                    }
                }
                return;
            }
            case 10: {
                AutoScroller scrollerCompatImplBase = (AutoScroller) target;
                if (scrollerCompatImplBase.animating) {
                    // needsReset restarts the ramp: start time and delta base become now, any stop
                    // time is cleared, and stopValue goes back to 0.5.
                    boolean newAnimation = scrollerCompatImplBase.needsReset;
                    RampScroller scroller = scrollerCompatImplBase.scroller;
                    if (newAnimation) {
                        scrollerCompatImplBase.needsReset = false;
                        long l = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = l;
                        scroller.stopTime = -1L;
                        scroller.deltaTime = l;
                        scroller.stopValue = 0.5f;
                    }
                    // The frame loop ends once the ramp-down period after a stop has passed, or as
                    // soon as shouldAnimate returns false; it is then not re-posted.
                    if ((scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration) || !scrollerCompatImplBase.shouldAnimate()) {
                        scrollerCompatImplBase.animating = false;
                        return;
                    }
                    View view = scrollerCompatImplBase.targetView;
                    // Action 3 is MotionEvent.ACTION_CANCEL, so the target view drops the touch
                    // gesture in progress before scrolling starts.
                    if (scrollerCompatImplBase.needsCancel) {
                        scrollerCompatImplBase.needsCancel = false;
                        long eventTime = SystemClock.uptimeMillis();
                        MotionEvent e = MotionEvent.obtain(eventTime, eventTime, 3, 0.0f, 0.0f, 0);
                        view.onTouchEvent(e);
                        e.recycle();
                    }
                    // deltaTime is zero only if the ramp was never started, since the reset above
                    // always sets it to the current time.
                    if (scroller.deltaTime == 0L)
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float interpolation = scroller.getValueAt(currentAnimationTimeMillis);
                    long j = currentAnimationTimeMillis - scroller.deltaTime;
                    scroller.deltaTime = currentAnimationTimeMillis;
                    // The factor 4v-4v² is 0 at v=0 and v=1 and peaks at 1 when v=0.5. Example: 16
                    // ms elapsed, v=0.5 and targetVelocity 0.5 give 16 × 1 × 0.5 = 8 pixels,
                    // truncated toward zero by the int cast.
                    int delta = (int) (j * (interpolation * 4.0f + -4.0f * interpolation * interpolation) * scroller.targetVelocity);
                    ListViewCompat.scrollListBy(scrollerCompatImplBase.listTarget, delta);
                    Field field = ViewFields.cachedField;
                    // Re-posting this same instance for the next animation frame keeps the scroll
                    // running until the early return above is taken.
                    ViewCompat.postOnAnimation(view, this);
                }
                return;
            }
            case 11:
                ((DragHelper) target).setDragState(0);
                return;
            case 12: {
                // The bitmap is cleared before the question image is removed from its container;
                // question ends null even if it was already null.
                SurveyClickHandler view = (SurveyClickHandler) target;
                ImageView imgElement = ((SurveyPageState) view.host).question;
                if (imgElement != null) {
                    imgElement.setImageBitmap(null);
                    SurveyPageState pageState = (SurveyPageState) view.host;
                    pageState.container.removeView(pageState.question);
                }
                SurveyPageState pageState2 = (SurveyPageState) view.host;
                pageState2.question = null;
                return;
            }
            case 13: {
                SurveyViewController viewController = (SurveyViewController) ((AlarmResultLoader) target).target;
                // Opening the drawer reloads the list only while the results list (mode 2) is
                // shown; any other mode ignores this task.
                if (viewController.currentMode == 2) {
                    viewController.refreshCurrentView();
                }
                return;
            }
            case 14: {
                // Fades the scrollbar out from state 1 (a running animation, which is cancelled
                // first) or state 2; any other state is left alone.
                ScrollbarController view1 = (ScrollbarController) target;
                int i = view1.animationState;
                ValueAnimator valueAnimator = view1.showHideAnimator;
                if (i != 1) {
                    if (i != 2)
                        return;
                } else {
                    valueAnimator.cancel();
                }
                view1.animationState = 3;
                // The fade starts from the current animated value, so an interrupted fade-in
                // reverses smoothly instead of jumping, and then runs to 0 over 500 ms in state 3.
                valueAnimator.setFloatValues(new float[] { (float) valueAnimator.getAnimatedValue(), 0.0f });
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            }
            case 15: {
                // Starts every animation queued on the item animator, with removals first and the
                // other groups delayed after them.
                ItemAnimatorHost recyclerView = (ItemAnimatorHost) target;
                RecyclerView.ItemAnimator adapter = recyclerView.getItemAnimator();
                if (adapter != null) {
                    StandardItemAnimator itemAnimator = (StandardItemAnimator) adapter;
                    ArrayList pendingRemoval = itemAnimator.pendingRemovals;
                    // XOR with true negates, so each flag is true when its list has entries.
                    boolean runLater = pendingRemoval.isEmpty() ^ true;
                    ArrayList pendingMoves = itemAnimator.pendingMoves;
                    boolean movesPending = pendingMoves.isEmpty() ^ true;
                    ArrayList pendingChanges = itemAnimator.pendingChanges;
                    boolean changesPending = pendingChanges.isEmpty() ^ true;
                    ArrayList pendingAdditions = itemAnimator.pendingAdditions;
                    boolean additionsPending = pendingAdditions.isEmpty() ^ true;
                    if (runLater || movesPending || additionsPending || changesPending) {
                        int i = 0;
                        int capacity = pendingRemoval.size();
                        long delay;
                        while (true) {
                            // delay is reassigned on every pass, including the one that breaks, so
                            // it holds removeDuration even when there are no removals.
                            delay = itemAnimator.removeDuration;
                            if (i >= capacity)
                                break;
                            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) pendingRemoval.get(i);
                            View itemView = holder.itemView;
                            ViewPropertyAnimator animation = itemView.animate();
                            itemAnimator.removeAnimations.add(holder);
                            // Each removal fades to alpha 0 over removeDuration, and its holder is
                            // tracked in removeAnimations until the listener finishes it.
                            animation.setDuration(delay).alpha(0.0f).setListener(new RemoveAnimationListener(itemAnimator, holder, animation, itemView)).start();
                            i++;
                        }
                        pendingRemoval.clear();
                        // Moves and changes wait for the removals to finish
                        if (movesPending) {
                            ArrayList moves = new ArrayList();
                            // The batch is copied into a new list kept in movesList, so entries
                            // queued after this point form a separate batch.
                            moves.addAll(pendingMoves);
                            itemAnimator.movesList.add(moves);
                            pendingMoves.clear();
                            PendingAnimationRunner r = new PendingAnimationRunner(itemAnimator, moves, 0);
                            if (runLater) {
                                // The delayed runner is posted on the first moved item's view; the
                                // list is non-empty because movesPending was true.
                                View itemView1 = ((MoveEntry) moves.get(0)).holder.itemView;
                                Field field = ViewFields.cachedField;
                                ViewCompat.postOnAnimationDelayed(itemView1, r, delay);
                            } else {
                                r.run();
                            }
                        }
                        if (changesPending) {
                            ArrayList changes = new ArrayList();
                            changes.addAll(pendingChanges);
                            itemAnimator.changesList.add(changes);
                            pendingChanges.clear();
                            PendingAnimationRunner r = new PendingAnimationRunner(itemAnimator, changes, 1);
                            if (runLater) {
                                View itemView1 = ((ChangeEntry) changes.get(0)).holder.itemView;
                                Field field = ViewFields.cachedField;
                                ViewCompat.postOnAnimationDelayed(itemView1, r, delay);
                            } else {
                                r.run();
                            }
                        }
                        // Additions wait for removals plus the longer of moves and changes
                        if (additionsPending) {
                            ArrayList arrayList = new ArrayList();
                            arrayList.addAll(pendingAdditions);
                            itemAnimator.additionsList.add(arrayList);
                            pendingAdditions.clear();
                            PendingAnimationRunner r = new PendingAnimationRunner(itemAnimator, arrayList, 2);
                            if (runLater || movesPending || changesPending) {
                                long delay1;
                                long delay2;
                                long delay3;
                                if (runLater) {
                                    delay1 = delay;
                                } else {
                                    delay1 = 0L;
                                }
                                if (movesPending) {
                                    delay2 = itemAnimator.moveDuration;
                                } else {
                                    delay2 = 0L;
                                }
                                if (changesPending) {
                                    delay3 = itemAnimator.changeDuration;
                                } else {
                                    delay3 = 0L;
                                }
                                // Example: removals 120 ms, moves 250 ms and changes 180 ms give
                                // 120 + max(250, 180) = 370 ms; with no removals the delay is just
                                // the longer of the other two.
                                long total = Math.max(delay2, delay3) + delay1;
                                View itemView1 = ((RecyclerView.ViewHolder) arrayList.get(0)).itemView;
                                Field field = ViewFields.cachedField;
                                ViewCompat.postOnAnimationDelayed(itemView1, r, total);
                            } else {
                                r.run();
                            }
                        }
                    }
                }
                // i0 is cleared even when no item animator is set.
                recyclerView.i0 = false;
                return;
            }
            case 16:
                ((GapChecker) target).s0();
                return;
            case 17: {
                // The read side of the close lock is held for the whole check, and the finally
                // block releases it even on the early return.
                Lock lock = ((TableChangeTracker) target).database.closeLock.readLock();
                Checks.checkNotNull(lock, "readWriteLock.readLock()");
                lock.lock();
                Set invalidatedTableIds;
                try {
                    // Because of short-circuiting, pendingRefresh is consumed only after
                    // initialization succeeds, and the compareAndSet lets only one runner take a
                    // given refresh request. The check is skipped while the writable database has
                    // a transaction open.
                    if (!(((TableChangeTracker) target).ensureInitialized()
                            && ((TableChangeTracker) target).pendingRefresh.compareAndSet(true, false)
                            && !((TableChangeTracker) target).database.getOpenHelper().getWritableDatabase().inTransaction())) {
                        return;
                    }
                    SupportSQLiteDatabase db = ((TableChangeTracker) target).database.getOpenHelper().getWritableDatabase();
                    db.beginTransaction();
                    try {
                        invalidatedTableIds = getInvalidatedTableIds();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } catch (IllegalStateException illegalStateException) {
                    // Both failures are only logged, and the empty set that follows means no
                    // observer is told anything.
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", illegalStateException);
                    invalidatedTableIds = EmptyIdSet.INSTANCE;
                } catch (SQLiteException sQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", sQLiteException);
                    invalidatedTableIds = EmptyIdSet.INSTANCE;
                } finally {
                    lock.unlock();
                }
                if (!invalidatedTableIds.isEmpty()) {
                    TableChangeTracker changeTracker = (TableChangeTracker) target;
                    // Observers are called while holding the observers monitor, after the database
                    // lock has been released.
                    synchronized (changeTracker.observers) {
                        Iterator iterator = changeTracker.observers.iterator();
                        EntryIterator entries = (EntryIterator) iterator;
                        while (entries.hasNext()) {
                            ((TableObserver) ((Map.Entry) entries.next()).getValue()).onTablesInvalidated(invalidatedTableIds);
                        }
                    }
                }
                return;
            }
            case 18:
                ((SurveyBarcodeCapture) target).leftButton.performClick();
                return;
            case 19:
                // The dialog fragment's dismiss listener, which acts only while a dialog is set.
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) target;
                if (dialogFragment.getDialog() != null) {
                    dialogFragment.onDismiss(dialogFragment.getDialog());
                }
                return;
            case 20:
                // This case never returns normally; posting it always raises IllegalStateException
                // on the receiving thread.
                throw new IllegalStateException("FragmentManager has not been attached to a host.");
            case 21:
                dispatchSetValue();
                return;
            case 22: {
                LocationDisplayView view1 = (LocationDisplayView) target;
                // zoomLevel serves as the step. Example: at 11 the step becomes -1, giving 10, 9
                // and so on down to 0, where it flips back to +1.
                int animationCycle = view1.alphaIndex;
                // Bounce the animation frame between 0 and 11
                if (animationCycle == 0) {
                    view1.zoomLevel = 1;
                } else if (animationCycle == 11) {
                    view1.zoomLevel = -1;
                }
                view1.alphaIndex = animationCycle + view1.zoomLevel;
                // The view re-posts this instance every 50 ms, so the cycle continues until the
                // callback is removed from the view.
                view1.postDelayed(this, 50L);
                view1.invalidate();
                return;
            }
            case 23:
                BarcodeSurveyScreen.performPendingAction((BarcodeSurveyScreen) target);
                return;
            case 24: {
                DiagnosticsLogger.logDebug(BarcodeSurveyScreen.class, "!!!!!! Close scan !!!!!!");
                // The scanner can be null, and then the camera is not closed.
                ScannerView scanner = ((BarcodeSurveyScreen) ((TaggedHolder) target).target).barcodeCapture.scanner;
                if (scanner != null) {
                    CameraController cameraController = scanner.cameraManager;
                    // Orientation updates are disabled before the close task starts; a failed
                    // start is only logged.
                    cameraController.orientationListener.listener.disable();
                    if (!cameraController.cameraLock.startTask(cameraController.closeTask)) {
                        DiagnosticsLogger.logError(CameraController.class, "Failed to start camera close thread");
                    }
                }
                return;
            }
            case 25:
                ((BaseSurveyScreen) target).updateSpeakButtons();
                return;
            case 26:
                ((FilterableListScreen) target).popupView.setVisibility(View.VISIBLE);
                // The popup is shown in every case, but focus and keyboard follow only when
                // keyboardEnabled is set.
                if (((FilterableListScreen) target).keyboardEnabled)
                    ((FilterableListScreen) target).focusAndShowKeyboard(((FilterableListScreen) target).popupTextField);
                return;
            case 27:
                ((LinkedDropDownScreen) target).overlayView.setVisibility(View.VISIBLE);
                // Here the overlay takes focus and keyboard only when autoClose is set.
                if (((LinkedDropDownScreen) target).autoClose)
                    ((LinkedDropDownScreen) target).focusAndShowKeyboard(((LinkedDropDownScreen) target).overlayInput);
                return;
            case 28: {
                LocationSurveyScreen locationSurveyScreen = (LocationSurveyScreen) target;
                LocationFix locationFix = locationSurveyScreen.currentLocation;
                int status;
                // Status 1 covers an invalid fix or one worse than 100 m, 2 a fix within 100 m but
                // outside requiredAccuracy, and 3 a fix within it. Example: with requiredAccuracy
                // 20, accuracy 150 gives 1, 35 gives 2 and 12 gives 3.
                if (locationFix.valid) {
                    if (locationFix.accuracy > 100.0D) {
                        status = 1;
                    } else {
                        status = 3;
                        if (locationFix.accuracy > locationSurveyScreen.requiredAccuracy)
                            status = 2;
                    }
                } else {
                    status = 1;
                }
                LocationDisplayView view = locationSurveyScreen.locationView;
                view.latitudeValue = String.valueOf(locationFix.latitude);
                // A value longer than 13 characters is cut to its first 12, so a 13-character
                // value is kept whole. Example: -33.8688197123 (14 characters) becomes
                // -33.86881971.
                if (view.latitudeValue.length() > 13)
                    view.latitudeValue = view.latitudeValue.substring(0, 12);
                view.longitudeValue = String.valueOf(locationFix.longitude);
                if (view.longitudeValue.length() > 13)
                    view.longitudeValue = view.longitudeValue.substring(0, 12);
                view.altitudeValue = String.valueOf(Math.round(locationFix.altitude)) + " meters";
                view.accuracyValue = String.valueOf(locationFix.accuracy) + " meters";
                view.displayMode = status;
                view.invalidate();
                // When minAnswersRequired is set, or the fix is invalid, the fix is kept only at
                // status 3, which an invalid fix never reaches. Otherwise every valid fix is kept,
                // whatever its accuracy.
                if (locationSurveyScreen.minAnswersRequired || !locationSurveyScreen.currentLocation.valid) {
                    if (status == 3) {
                        locationSurveyScreen.lastLocation = locationSurveyScreen.currentLocation;
                        locationSurveyScreen.canSaveResult = true;
                    }
                } else {
                    locationSurveyScreen.lastLocation = locationSurveyScreen.currentLocation;
                    locationSurveyScreen.canSaveResult = true;
                }
                LocationFix latestFix = locationSurveyScreen.currentLocation;
                // Stop listening once a fix is accurate enough
                if (latestFix != null && latestFix.valid && latestFix.accuracy <= locationSurveyScreen.requiredAccuracy && locationSurveyScreen.animating) {
                    // The location listener is removed before the animation stops, so no further
                    // fix restarts the update cycle; the button is then re-enabled with its
                    // resource text.
                    CompatHelper.removeLocationListener(locationSurveyScreen.getContext(), locationSurveyScreen);
                    LocationDisplayView locationView = locationSurveyScreen.locationView;
                    DiagnosticsLogger.logDebug(LocationDisplayView.class, "Stopping animator");
                    locationView.removeCallbacks(locationView.updateTask);
                    locationView.alphaIndex = 0;
                    locationSurveyScreen.animating = false;
                    locationSurveyScreen.userCancelled = false;
                    locationSurveyScreen.locationButton.setText(locationSurveyScreen.getContext().getString(2131820829));
                    locationSurveyScreen.locationButton.setEnabled(true);
                }
                // The answer is validated on every update, whether or not the search stopped.
                locationSurveyScreen.validateAnswer();
                return;
            }
            default:
                ((ResultScreen) ((SurveyTimerTask) target).target).primaryButton.performClick();
                return;
        }
    }
}
