/*
 * Bundles many small callbacks in one class: each constructor fixes kind, which picks the role an
 * instance plays, and target holds the object that role works on, cast back to the type it needs.
 * Some methods branch on kind (onSuccess, onException, onFailure, dismissMenu, onSurveyClosed,
 * onIndexChanged, toString). The rest assume target already has the one type they use, so calling
 * them on a holder built for another role throws ClassCastException. Roles include RecyclerView
 * position bookkeeping, WorkManager token tracking, file copying, ContentInfo wrapping, and
 * ranking, barcode, result-screen and menu-hover callbacks.
 */
package app.http;

import app.admin.AdminSettingsPage;
import app.admin.CancelClickListener;
import app.admin.SurveyClickHandler;
import app.admin.ViewTaskRunnable;

import prefetch.ContentInfoImpl;

import app.dispatch.SurveyViewController;
import app.dispatch.ViewUpdateRunnable;

import app.support.SurveyTask;
import app.support.DeauthTask;
import app.support.PdfReportTask;
import app.support.TaskCallback;

import app.recycler.BoundsCallback;
import app.recycler.ItemLayoutParams;
import app.recycler.ItemViewHolder;
import app.recycler.UpdateOp;
import app.recycler.ViewRecycler;

import app.dialog.AppUtils;

import app.survey.widget.DisabledClickListener;
import app.survey.widget.HeaderCloseListener;
import app.survey.widget.SurveyHeaderHost;
import app.survey.widget.WidgetCallback;

import surveyresult.ResultViewHost;
import surveyresult.SavedSurveyListView;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.model.WorkGenerationalId;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BarcodeSurveyScreen;
import com.teltaria.engine.surveyscreen.FilterableListScreen;
import com.teltaria.engine.surveyscreen.LinkedDropDownScreen;
import com.teltaria.engine.surveyscreen.PhotoSurveyScreen;
import com.teltaria.engine.surveyscreen.RankingScreen;
import com.teltaria.engine.surveyscreen.ResultScreen;
import com.teltaria.engine.surveyscreen.SurveyScreenListener2;
import com.teltaria.engine.widget.LegacySurveyHeader;
import com.teltaria.engine.widget.media2.SurveyImageCapture;

import app.photo.CaptureAction;

import app.ranking.RankingCallback;
import app.ranking.RankingItemView;

import app.menu.CascadingPopup;
import app.menu.HoverRunnable;
import app.menu.ShowingMenu;

import jvm.Checks;
import kotlin.collections.CollectionsKt;
import app.diagnostics.DiagnosticsLogger;

import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;

import app.survey.layout.BaseSurveyView;

import app.font.SurveyStore;

import app.theme.BarcodeScannerController;

import app.emoji.compat.EmojiTextViewHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.controller.IndexListener;
import app.controller.Refreshable;
import app.controller.SurveyHost;

import app.survey.model.Question;

/** @noinspection ALL*/
public final class TaggedHolder implements TaskCallback, ContentInfoImpl, ResultViewHost, SurveyScreenListener2, BoundsCallback, HeaderCloseListener, IndexListener, DisabledClickListener, Refreshable, RankingCallback, WidgetCallback, MenuItemHoverListener {
    /**
     * Role selector fixed at construction; the branching methods compare it against 27, 3, 14, 17,
     * 1 and 4 and send every other value to their default branch.
     */
    public final int kind;
    /**
     * Object the role works on; the single-argument constructor leaves it null, and every method
     * that reads it casts it without checking.
     */
    public Object target;

    /**
     * Renumbers attached holders after one item moves from `from` to `to`: the moved item jumps by
     * to - from and each item in between shifts one step toward the gap. Example: from 2 to 5
     * gives start 2, end 5 and shift -1, so the holder at 2 becomes 5 and those at 3, 4, 5 become
     * 2, 3, 4.
     */
    public void onItemMoved(int from, int to) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.getChildCount();
        int cachedOffset = -1;
        int start;
        int end;
        int inBetweenOffset;
        // Moving an item down the list pulls the items in between up by one; moving it up pushes
        // them down by one.
        if (from < to) {
            start = from;
            end = to;
            inBetweenOffset = -1;
        } else {
            end = from;
            start = to;
            inBetweenOffset = 1;
        }
        for (int i = 0; i < childCount; i++) {
            ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder != null) {
                int position = holder.position;
                if (position >= start && position <= end) {
                    if (position == from) {
                        // The moved holder takes its new position directly instead of the one-step
                        // shift given to the others.
                        holder.offsetPosition(to - from, false);
                    } else {
                        holder.offsetPosition(inBetweenOffset, false);
                    }
                }
            }
        }
        // Cached holders get the same shift as attached ones so a later lookup by position still
        // finds them.
        // RecyclerView keeps its recycler to its own package, so no cached holder is reachable here.
        ViewRecycler recycler = new ViewRecycler();
        recycler.getClass();
        int cachedStart;
        int cachedEnd;
        // cachedOffset starts at -1 from its declaration, so only the backward case has to set it,
        // mirroring inBetweenOffset in the attached pass.
        if (from < to) {
            cachedStart = from;
            cachedEnd = to;
        } else {
            cachedEnd = from;
            cachedStart = to;
            cachedOffset = 1;
        }
        // The cached pass applies the same range and shift rules as the attached pass, using its
        // own copies of start, end and offset.
        ArrayList cachedViews = recycler.cachedViews;
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            ItemViewHolder holder = (ItemViewHolder) cachedViews.get(i);
            if (holder == null) {
                continue;
            }
            int position = holder.position;
            if (position >= cachedStart && position <= cachedEnd) {
                if (position == from) {
                    holder.offsetPosition(to - from, false);
                } else {
                    holder.offsetPosition(cachedOffset, false);
                }
            }
        }
        // RecyclerView keeps its structure-changed flags to its own package; the requested layout
        // stands in for them.
        recyclerView.requestLayout();
    }

    /**
     * Marks each attached, non-ignored holder in the half-open range [positionStart, positionStart
     * + itemCount) with flags 2 and 1024 and marks its insets as stale, then flags and recycles
     * matching cached holders. Example: start 3 and count 2 give end 5, so positions 3 and 4 are
     * touched and 5 is not.
     */
    public void markItemRangeChanged(int positionStart, int itemCount) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.getChildCount();
        int positionEnd = itemCount + positionStart;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(child);
            // Ignored holders keep their flags and insets unchanged.
            if (holder != null && !holder.shouldIgnore()) {
                int position = holder.position;
                if (position >= positionStart && position < positionEnd) {
                    holder.addFlags(2);
                    holder.addFlags(1024);
                    ((ItemLayoutParams) child.getLayoutParams()).insetsDirty = true;
                }
            }
        }
        // RecyclerView keeps its recycler to its own package, so no cached holder is reachable here.
        ViewRecycler recycler = new ViewRecycler();
        ArrayList cachedViews = recycler.cachedViews;
        // The walk runs from the end so that, if recycling removes entry i, the entries still to
        // visit keep their indices.
        for (int i = cachedViews.size() - 1; i >= 0; i--) {
            ItemViewHolder holder = (ItemViewHolder) cachedViews.get(i);
            if (holder != null) {
                int position = holder.position;
                if (position >= positionStart && position < positionEnd) {
                    holder.addFlags(2);
                    recycler.recycleCachedViewAt(i);
                }
            }
        }
        // RecyclerView keeps its items-changed flag to its own package, so it is laid out again.
        recyclerView.requestLayout();
    }

    /**
     * Shifts every holder at or after positionStart forward by itemCount after an insert. Example:
     * inserting 3 items at 4 moves the holder at 4 to 7 and leaves the one at 3 in place.
     */
    public void offsetPositionsForInsert(int positionStart, int itemCount) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder != null && !holder.shouldIgnore() && holder.position >= positionStart) {
                holder.offsetPosition(itemCount, false);
            }
        }
        // RecyclerView keeps its recycler to its own package, so no cached holder is reachable here.
        ArrayList cachedViews = new ViewRecycler().cachedViews;
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            ItemViewHolder holder = (ItemViewHolder) cachedViews.get(i);
            if (holder != null && holder.position >= positionStart) {
                holder.offsetPosition(itemCount, true);
            }
        }
        // RecyclerView keeps its structure-changed flags to its own package; the requested layout
        // stands in for them.
        recyclerView.requestLayout();
    }

    /**
     * target stays null here and must be assigned before any method that reads it.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
    }

    /**
     * General constructor; target must already have the type that the chosen kind's methods cast
     * it to.
     */
    public TaggedHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 27 treats target as an ActionMenuView; any other kind treats it as a Toolbar.
     */
    public void dismissMenu(MenuBuilder menu) {
        switch (this.kind) {
            case 27:
                // ActionMenuView keeps its menu callback to its own package and offers no getter.
                ((ActionMenuView) this.target).getClass();
                TaggedHolder callback = null;
                if (callback != null) {
                    callback.dismissMenu(menu);
                    return;
                }
                return;
            default:
                Toolbar toolbar = (Toolbar) this.target;
                // Returns at once while the toolbar's overflow menu is still showing.
                if (toolbar.isOverflowMenuShowing()) {
                    return;
                }
                // Toolbar keeps its menu providers to its own package, so none is reachable here.
                Iterator iterator = new CopyOnWriteArrayList().iterator();
                if (iterator.hasNext()) {
                    iterator.next().getClass();
                    throw new ClassCastException();
                }
                return;
        }
    }

    /**
     * Builds a kind 5 holder. From API 25 it wraps the platform InputContentInfo; on older devices
     * the three values are stored in a plain BarcodeScannerController (content URI in context,
     * description in scannerView, link URI in target).
     */
    public TaggedHolder(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.kind = 5;
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new InputContentInfo(contentUri, description, linkUri);
            return;
        }
        BarcodeScannerController fallback = new BarcodeScannerController();
        fallback.context = contentUri;
        fallback.scannerView = description;
        fallback.target = linkUri;
        this.target = fallback;
    }

    /**
     * Kind 29 holder whose target maps WorkGenerationalId to StartStopToken, keeping insertion
     * order.
     */
    public TaggedHolder() {
        this.kind = 29;
        this.target = new LinkedHashMap();
    }

    /**
     * Kind 6 role; target is an EmojiTextViewHelper built around the given TextView.
     */
    public TaggedHolder(TextView textView) {
        this.kind = 6;
        this.target = new EmojiTextViewHelper(textView);
    }

    /**
     * Kind 4 wraps a platform ContentInfo, which getClip2, getFlags2, getSource2, getContentInfo
     * and toString read back.
     */
    public TaggedHolder(ContentInfo info) {
        this.kind = 4;
        // getClass() throws NullPointerException for a null argument, so a null never reaches
        // target.
        info.getClass();
        this.target = info;
    }

    /**
     * The listener is cleared before the view is reset, so a close callback fired afterwards does
     * not reach this holder again.
     */
    public void closeResultView(boolean reload) {
        SavedSurveyListView savedSurveyListView = (SavedSurveyListView) this.target;
        savedSurveyListView.resultView.setOnResultViewClosedListener(null);
        savedSurveyListView.resultView.reset();
        savedSurveyListView.resultView = null;
        // With reload set, a ViewUpdateRunnable is posted to the controller's drawer, so the
        // update runs on a later turn of the message loop; with no drawer view, nothing is posted.
        if (reload) {
            SurveyViewController surveyViewController = savedSurveyListView.model;
            View view = surveyViewController.drawer;
            if (view != null) {
                view.post(new ViewUpdateRunnable(surveyViewController, 2));
            }
        }
    }

    /**
     * Kind 29: removes and returns the token stored under this exact id, or null if none was
     * stored.
     */
    public StartStopToken removeWorkSpec(WorkGenerationalId id) {
        Checks.checkParameterNotNull(id, "id");
        return (StartStopToken) ((LinkedHashMap) target).remove(id);
    }

    /**
     * Removes and returns every token whose WorkGenerationalId has this workSpecId, in insertion
     * order; an empty list when none match.
     */
    public List removeAllByWorkSpecId(String workSpecId) {
        Checks.checkParameterNotNull(workSpecId, "workSpecId");
        LinkedHashMap tokens = (LinkedHashMap) this.target;
        // Matches are collected first and removed in a second pass, because removing from tokens
        // while iterating its entry set would break that iteration.
        LinkedHashMap matching = new LinkedHashMap();
        for (Object obj : tokens.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            if (Checks.areEqual(((WorkGenerationalId) entry.getKey()).getWorkSpecId(), workSpecId)) {
                matching.put(entry.getKey(), entry.getValue());
            }
        }
        Iterator it = matching.keySet().iterator();
        while (it.hasNext()) {
            tokens.remove((WorkGenerationalId) it.next());
        }
        // The returned list holds the matching tokens in the order they were first stored.
        return CollectionsKt.toList(matching.values());
    }

    /**
     * Kind 29: returns the token stored for id, creating and storing one on first use, so repeated
     * calls with the same id share one token.
     */
    public StartStopToken getOrCreateWorkSpec(WorkGenerationalId id) {
        LinkedHashMap tokens = (LinkedHashMap) this.target;
        Object obj = tokens.get(id);
        if (obj == null) {
            obj = new StartStopToken(id);
            tokens.put(id, obj);
        }
        return (StartStopToken) obj;
    }

    /**
     * Copies the file in target to the stream in 1 MiB reads and reports whole-number percentages
     * only when they rise, then 100 at end of file. Each failure to open, read or write becomes a
     * SurveyException with code 2.
     */
    public void copyFileWithProgress(BufferedOutputStream bufferedOutputStream, ProgressListener progressListener) throws SurveyException {
        File file = (File) this.target;
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new SurveyException(2, e);
        }
        // length holds one percent of the file size, so total / length is the percentage copied.
        // Example: a 5,000,000-byte file gives 50,000, and the first 1,048,576-byte read yields 20
        // (20.97 truncated). An empty file hits end of file on the first read and reports only
        // 100.
        float length = ((float) file.length()) / 100.0f;
        byte[] buffer = new byte[1048576];
        long total = 0;
        int progress = 0;
        while (true) {
            int read;
            try {
                read = fileInputStream.read(buffer);
            } catch (IOException e) {
                throw new SurveyException(2, e);
            }
            // A count of zero or less ends the copy; a failure to close after all the data was
            // written is only logged, not thrown.
            if (read <= 0) {
                progressListener.onProgress(100);
                try {
                    fileInputStream.close();
                    return;
                } catch (IOException e) {
                    DiagnosticsLogger.logThrowable(TaggedHolder.class, e);
                    return;
                }
            }
            try {
                bufferedOutputStream.write(buffer, 0, read);
            } catch (IOException e) {
                throw new SurveyException(2, e);
            }
            total += (long) read;
            int calculatedProgress = (int) (((float) total) / length);
            // Reports only when the whole percentage rises, so a read that stays inside the same
            // percent sends nothing.
            if (calculatedProgress > progress) {
                progressListener.onProgress(calculatedProgress);
                progress = calculatedProgress;
            }
        }
    }

    /**
     * Copies the file to outputStream in 64 KiB chunks. On a read or write failure the input is
     * closed first and the error is rethrown as a SurveyException with code 2, while a failing
     * close is only logged. The output stream stays open for the caller.
     */
    public void copyFileTo(OutputStream outputStream) throws SurveyException {
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream((File) this.target);
        } catch (FileNotFoundException e) {
            throw new SurveyException(2, e);
        }
        byte[] buffer = new byte[65536];
        try {
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            try {
                fileInputStream.close();
            } catch (IOException closeError) {
                DiagnosticsLogger.logThrowable(TaggedHolder.class, closeError);
            }
            throw new SurveyException(2, e);
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(TaggedHolder.class, e);
        }
    }

    public void deleteFile() {
        ((File) this.target).delete();
    }

    /**
     * Returns the first attached holder at position that is not removed and whose view is not
     * listed as hidden.
     */
    public ItemViewHolder findViewHolderForPosition(int position) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.getChildCount();
        // RecyclerView keeps its hidden views to its own package; getChildAt already skips them.
        ArrayList hiddenViews = new ArrayList();
        ItemViewHolder hiddenHolder = null;
        for (int i = 0; i < childCount; i++) {
            ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder != null && !holder.isRemoved() && holder.position == position) {
                if (!hiddenViews.contains(holder.itemView)) {
                    return holder;
                }
                hiddenHolder = holder;
            }
        }
        if (hiddenHolder == null) {
            return null;
        }
        if (hiddenViews.contains(hiddenHolder.itemView)) {
            return null;
        }
        return hiddenHolder;
    }

    /**
     * Without a charset argument, InputStreamReader decodes with the platform default charset; the
     * caller owns the reader and must close it.
     */
    public InputStreamReader openReader() throws SurveyException {
        try {
            return new InputStreamReader(new FileInputStream((File) this.target));
        } catch (FileNotFoundException e) {
            throw new SurveyException(2, e);
        }
    }

    /**
     * File.length returns 0 for a missing file as well, so a missing file also counts as having no
     * content.
     */
    public boolean hasContent() {
        return ((File) this.target).length() > 0;
    }

    @Override
    public void onSuccess(String str) {
        // Kind 3 resets the admin page's retry counter and starts a DeauthTask that reports to the
        // page's trialCallback; every other kind treats target as a ResultScreen and mails its PDF
        // report.
        switch (this.kind) {
            case 3:
                AdminSettingsPage adminSettingsPage = (AdminSettingsPage) this.target;
                adminSettingsPage.counter = 0;
                SurveyTask task = new DeauthTask(adminSettingsPage.getContext());
                task.callback = adminSettingsPage.trialCallback;
                task.execute();
                return;
            default:
                ResultScreen resultScreen = (ResultScreen) this.target;
                PdfReportTask pdfReportTask = resultScreen.screenListener;
                // When the screen has no report task yet, createPdf runs instead and nothing is
                // sent on this call.
                if (pdfReportTask == null) {
                    resultScreen.createPdf();
                    return;
                }
                File pdfFile = pdfReportTask.pdfFile;
                Question survey;
                try {
                    // lets the compiler accept the catch below
                    if (false) {
                        throw (SurveyException) null;
                    }
                    // The survey is looked up by the result's record id only to put its code in
                    // the mail subject; if the lookup fails, the trace is printed and the send
                    // stops.
                    survey = SurveyStore.findSurvey(resultScreen.getContext(), resultScreen.getSurveyResult().recordId);
                } catch (SurveyException e) {
                    e.printStackTrace();
                    return;
                }
                // FileProvider turns the PDF path into a content URI under the app's authority
                // string, so another app can open the attachment.
                Uri uriForFile = FileProvider.getUriForFile(resultScreen.getContext(), resultScreen.getResources().getString(app.R.string.authority), pdfFile);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.SUBJECT", "teltaRia survey result for " + survey.code);
                intent.putExtra("android.intent.extra.TEXT", "See PDF attachments");
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving mail
                // app read the attached content URI.
                intent.setFlags(1);
                try {
                    Intent createChooser = Intent.createChooser(intent, "Send mail...");
                    SurveyActivity surveyActivity = ((BaseSurveyView) resultScreen.screenHost).activity;
                    // externalActivityLaunched is set before the chooser opens so the activity knows a result
                    // is expected.
                    surveyActivity.externalActivityLaunched = true;
                    // Request code 7415 tags the chooser so the activity can recognise its result
                    // when it returns.
                    surveyActivity.startActivityForResult(createChooser, 7415);
                } catch (ActivityNotFoundException unused) {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(resultScreen.getContext(), "There are no email clients installed.", 0).show();
                }
                return;
        }
    }

    @Override
    public final ClipData getClip2() {
        return ((ContentInfo) target).getClip();
    }

    @Override
    public final void onDragCancelled() {
        // Kind 23, the source list of a ranking screen: what is ranked decides whether the answer
        // is valid, so it is checked again whenever a drag ends.
        ((RankingScreen) target).validateAnswer();
    }

    @Override
    public final void onException(SurveyException exception) {
        // Kind 3 answers a network error with a connection dialog up to two times in a row
        // (counter 0 and 1); after that, or for any other error, the counter resets and the
        // general error dialog appears. Example: three network failures in a row show the
        // connection dialog twice, then the error dialog.
        switch (this.kind) {
            case 3:
                boolean networkError = AppUtils.isNetworkException(exception);
                AdminSettingsPage adminSettingsPage = (AdminSettingsPage) this.target;
                if (networkError) {
                    int counter = adminSettingsPage.counter;
                    if (counter < 2) {
                        adminSettingsPage.counter = counter + 1;
                        AppUtils.showOkDialog(adminSettingsPage.getContext(), app.R.string.AuthErrTitle, app.R.string.AuthErrConnection, new CancelClickListener(this, 1));
                        return;
                    }
                }
                adminSettingsPage.counter = 0;
                SurveyResultExporter.showErrorDialog(adminSettingsPage.getContext(), exception, new SurveyClickHandler(7, this));
                return;
            default:
                // Other kinds show an alert on the ResultScreen and re-enable its primary and
                // email buttons, but only when both buttons exist.
                ResultScreen resultScreen = (ResultScreen) this.target;
                AppUtils.showAlert(resultScreen.getContext(), app.R.string.AuthErrTitle, 2131820771);
                View view = resultScreen.primaryButton;
                if (view != null && resultScreen.emailButton != null) {
                    view.setEnabled(true);
                    resultScreen.emailButton.setEnabled(true);
                    return;
                }
                return;
        }
    }

    @Override
    public final int getFlags2() {
        return ((ContentInfo) target).getFlags();
    }

    @Override
    public final void onFailure(String str) {
        // Kind 3 resets the retry counter and shows the failure message it was given; other kinds
        // behave exactly as in onException.
        switch (this.kind) {
            case 3:
                AdminSettingsPage adminSettingsPage = (AdminSettingsPage) this.target;
                adminSettingsPage.counter = 0;
                AppUtils.showOkDialogWithMessage(adminSettingsPage.getContext(), app.R.string.AuthErrTitle, str, new CancelClickListener(this, 0));
                return;
            default:
                ResultScreen resultScreen = (ResultScreen) this.target;
                AppUtils.showAlert(resultScreen.getContext(), app.R.string.AuthErrTitle, 2131820771);
                View view = resultScreen.primaryButton;
                if (view != null && resultScreen.emailButton != null) {
                    view.setEnabled(true);
                    resultScreen.emailButton.setEnabled(true);
                    return;
                }
                return;
        }
    }

    /**
     * Cancels pending hover actions, finds which showing menu holds the hovered item, and
     * schedules a HoverRunnable 200 ms later with the next menu in the cascade (or null when this
     * menu is the last). A menu that is not among the showing menus is ignored.
     */
    @Override
    public final void onItemHoverEnter(MenuBuilder menu, MenuItem item) {
        CascadingPopup popup = (CascadingPopup) this.target;
        Handler handler = popup.handler;
        // A null token removes every pending callback and message on the handler, not only those
        // of this menu.
        handler.removeCallbacksAndMessages(null);
        ArrayList showingMenus = popup.showingMenus;
        int size = showingMenus.size();
        int menuIndex = -1;
        for (int i = 0; i < size; i++) {
            if (menu == ((ShowingMenu) showingMenus.get(i)).menu) {
                menuIndex = i;
                break;
            }
        }
        if (menuIndex == -1) {
            return;
        }
        int nextIndex = menuIndex + 1;
        ShowingMenu nextItem = nextIndex < showingMenus.size() ? (ShowingMenu) showingMenus.get(nextIndex) : null;
        HoverRunnable hoverRunnable = new HoverRunnable(this, nextItem, item, menu);
        long uptimeMillis = SystemClock.uptimeMillis() + 200;
        // Using menu as the token lets onItemHoverExit cancel just this menu's pending action.
        popup.handler.postAtTime(hoverRunnable, menu, uptimeMillis);
    }

    @Override
    public final ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    @Override
    public final View getChildView(int index) {
        return ((RecyclerView.LayoutManager) target).getChildAt(index);
    }

    @Override
    public final void onItemHoverExit(MenuBuilder menu, MenuItem item) {
        CascadingPopup popup = (CascadingPopup) this.target;
        popup.handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public final void refresh() {
        SurveyImageCapture surveyImageCapture = ((PhotoSurveyScreen) this.target).imageCapture;
        // Throws NullPointerException here when the screen has no capture view, before anything is
        // posted.
        surveyImageCapture.getClass();
        // Posting runs the CaptureAction from the capture view's message queue instead of during
        // this call.
        surveyImageCapture.post(new CaptureAction(surveyImageCapture, 1));
    }

    @Override
    public final void onItemDropped(RankingItemView rankingItemView) {
        ((RankingScreen) target).validateAnswer();
    }

    /**
     * Kind 23: a tap on an answer of the source list ranks it, after the answers ranked so far.
     */
    @Override
    public final void onItemRemoved(RankingItemView rankingItemView) {
        ((RankingScreen) target).destinationList.addItemView(rankingItemView);
    }

    /**
     * Bottom edge of the content area: the layout's full height minus its bottom padding.
     */
    @Override
    public final int getFreeSpace() {
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) this.target;
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public final void onIndexChanged(int index) {
        // Kinds other than 17 treat target as a LinkedDropDownScreen and commit its changes only
        // for index 2.
        if (this.kind != 17) {
            if (index == 2) {
                LinkedDropDownScreen.commitChanges((LinkedDropDownScreen) this.target);
                return;
            }
            return;
        }
        BarcodeSurveyScreen barcodeSurveyScreen = (BarcodeSurveyScreen) this.target;
        // Only one action may be pending at a time: while one is waiting, later indices are
        // dropped, not queued.
        if (barcodeSurveyScreen.actionPending) {
            return;
        }
        barcodeSurveyScreen.actionPending = true;
        barcodeSurveyScreen.pendingAction = index;
        // With the camera open, a ViewTaskRunnable is posted to the screen instead of running the
        // action at once; otherwise the pending action runs now.
        if (barcodeSurveyScreen.cameraOpened) {
            DiagnosticsLogger.logDebug(BarcodeSurveyScreen.class, "!!!!!! Want to close scan !!!!!!");
            barcodeSurveyScreen.post(new ViewTaskRunnable(24, this));
            return;
        }
        BarcodeSurveyScreen.performPendingAction(barcodeSurveyScreen);
    }

    /**
     * A tap on a disabled view takes the same branch as onSurveyClosed: kind 14 (the header's
     * next button) resumes the current screen, and kind 18 (the popup field of a
     * FilterableListScreen while typing is off) shows the list to choose from.
     */
    @Override
    public final void onDisabledClick() {
        onSurveyClosed();
    }

    @Override
    public final void onSurveyClosed() {
        switch (this.kind) {
            case 14:
                // Kind 14 target is a LegacySurveyHeader; with no listener set, the call does
                // nothing.
                SurveyHeaderHost surveyHeaderListener = ((LegacySurveyHeader) this.target).surveyHeaderListener;
                if (surveyHeaderListener != null) {
                    SurveyActivity surveyActivity = ((SurveyHost) surveyHeaderListener).activity;
                    // The listener is cast to SurveyHost to reach the activity that owns the
                    // screen switcher; nothing resumes while the switcher shows no view.
                    if (surveyActivity.screenSwitcher.getCurrentView() != null) {
                        ((BaseSurveyView) surveyActivity.screenSwitcher.getCurrentView()).onSurveyResume();
                        return;
                    }
                    return;
                }
                return;
            default:
                ((FilterableListScreen) this.target).showList();
                return;
        }
    }

    @Override
    public final int getLayoutChildCount() {
        return ((RecyclerView.LayoutManager) target).getPaddingTop();
    }

    @Override
    public final int getSource2() {
        return ((ContentInfo) target).getSource();
    }

    /**
     * Forwards one adapter update to the layout manager by command: 1 added, 2 removed, 4 updated,
     * 8 moved; any other command is dropped.
     */
    public void dispatchUpdate(UpdateOp update) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        switch (update.cmd) {
            case 1:
                recyclerView.getLayoutManager().onItemsAdded(recyclerView, update.positionStart, update.itemCount);
                return;
            case 2:
                recyclerView.getLayoutManager().onItemsRemoved(recyclerView, update.positionStart, update.itemCount);
                return;
            case 4:
                recyclerView.getLayoutManager().onItemsUpdated(recyclerView, update.positionStart, update.itemCount);
                return;
            case 8:
                // A move op keeps its target position in itemCount and always moves one item.
                recyclerView.getLayoutManager().onItemsMoved(recyclerView, update.positionStart, update.itemCount, 1);
                return;
            default:
                return;
        }
    }

    /**
     * Bottom edge including the decoration inset below the view and its bottom margin. Example:
     * bottom 300, decoration 8 and margin 4 give 312.
     */
    @Override
    public final int getDecoratedBottom(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        ((RecyclerView.LayoutManager) this.target).getClass();
        return view.getBottom() + ((RecyclerView.LayoutManager) this.target).getBottomDecorationHeight(view) + layoutParams.bottomMargin;
    }

    /**
     * Top edge moved up by the decoration inset and top margin. Example: top 100, decoration 8 and
     * margin 4 give 88.
     */
    @Override
    public final int getDecoratedTop(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        ((RecyclerView.LayoutManager) this.target).getClass();
        return view.getTop() - ((RecyclerView.LayoutManager) this.target).getTopDecorationHeight(view) - layoutParams.topMargin;
    }

    @Override
    public final String toString() {
        // Kind 1 keeps its text in target, kind 4 prints the wrapped ContentInfo, and every other
        // kind falls back to Object.toString.
        switch (this.kind) {
            case 1:
                return (String) this.target;
            case 4:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }
}
