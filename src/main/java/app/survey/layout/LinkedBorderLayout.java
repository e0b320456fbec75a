/*
 * Runs a list of survey screens together as one page, fanning each layout callback out over all of
 * them. Lifecycle, completeness and availability checks, record persistence and task queuing loop
 * over `screens` in list order. For lifecycle, completeness and availability, one failing screen
 * decides the result. An overlay container shows a replacement view and switches
 * `activity.backHandler` between a menu callback and the stored default. `onSurveyPause` releases
 * every screen and sets `screens` to null, so the iterating methods need the list set again before
 * they run.
 */
package app.survey.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.controller.ActionRunner;
import app.controller.IndexListener;
import app.controller.SurveyContext;
import app.dispatch.SurveyTimerState;
import app.font.FontFileUtil;
import app.http.TaggedHolder;
import app.survey.export.SurveyException;
import app.survey.model.AnswerRecord;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;
import com.teltaria.engine.surveyscreen.SurveyScreenLayoutType;
import com.teltaria.engine.widget.FixedFocusScrollView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import survey.SurveyUtils;

import tasks.CodedTask;

public final class LinkedBorderLayout extends BaseSurveyView {
 public LinearLayout linearLayout;
 public FixedFocusScrollView scrollView;
 public TaggedHolder listener;
 /**
  * Raw list of `BaseSurveyScreen`. Order matters: the last element supplies the answer record and
  * the first is handled differently in `unbindQuestion`.
  */
 public ArrayList screens;
 /**
  * Back handler restored whenever no menu callback is supplied.
  */
 public IndexListener defaultCallback;
 public BaseSurveyScreen currentScreen;
 public RelativeLayout screenContainer;
 public View currentView;
 public boolean pending;

 public LinkedBorderLayout(SurveyActivity activity) {
  super(activity);
 }

 /**
  * Forwards to the base class only once every screen has `triggeredForAutomation` set. An empty
  * list forwards at once.
  */
 public void onScreenReady() {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   if(!screen.triggeredForAutomation) {
    return;
   }
  }
  super.onScreenReady();
 }

 /**
  * Stored as the fallback. It becomes the active back handler now only when no overlay view is
  * showing, since an overlay keeps whatever handler `onScreenUpdated` installed.
  */
 public void onScreenValidated(IndexListener callback) {
  defaultCallback = callback;
  if(currentView == null) {
   activity.backHandler = defaultCallback;
  }
 }

 /**
  * Any current overlay view is always removed before a new one is added, so the container holds at
  * most one child. A null `screenView` just hides it. The back handler is then the menu callback
  * if given, else `defaultCallback`.
  */
 public void onScreenUpdated(View screenView, IndexListener menuCallback) {
  if(screenView == null) {
   if(currentView != null) {
    screenContainer.removeAllViews();
    screenContainer.setVisibility(View.GONE);
    currentView = null;
   }
  } else {
   if(currentView != null) {
    screenContainer.removeAllViews();
    screenContainer.setVisibility(View.GONE);
    currentView = null;
   }
   currentView = screenView;
   // -1 is `MATCH_PARENT`, so the overlay fills the container in both directions.
   RelativeLayout.LayoutParams screenLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
   screenContainer.addView(screenView, screenLayoutParams);
   screenContainer.setVisibility(View.VISIBLE);
  }
  if(menuCallback == null) {
   activity.backHandler = this.defaultCallback;
  } else {
   activity.backHandler = menuCallback;
  }
 }

 /**
  * Passes the cancel on to the base class only if every screen reports a valid answer.
  */
 public void onScreenCancelled() {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   if(!screen.answerValid) {
    return;
   }
  }
  super.onScreenCancelled();
 }

 /**
  * Stops at the first screen whose answer fails. An empty list counts as complete.
  */
 public boolean isComplete() {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   if(!screen.validateAnswer()) {
    return false;
   }
  }
  return true;
 }

 public ScrollView getMainScrollView() {
  return this.scrollView;
 }

 public SurveyScreenLayoutType getScreenLayoutType() {
  return SurveyScreenLayoutType.SurveyScreenLayoutTypeLinkedBorder;
 }

 /**
  * Concatenates the sections found for each screen's question, keeping the order of the screens.
  */
 public ArrayList buildWidgets(SurveyActivity ctx)
  throws SurveyException {
  ArrayList sectionList = new ArrayList();
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   ArrayList sections = FontFileUtil.queryByKey(ctx, screen.getScreen());
   sectionList.addAll(sections);
  }
  return sectionList;
 }

 /**
  * Requires at least one screen: with an empty list, `get(-1)` throws `IndexOutOfBoundsException`.
  */
 public AnswerRecord createSurveyModel() {
  AnswerRecord answerRecordLast;
  BaseSurveyScreen screenLast = (BaseSurveyScreen) this.screens.get(this.screens.size() - 1);
  answerRecordLast = screenLast.getOrCreateAnswerRecord(false);
  return answerRecordLast;
 }

 /**
  * Reopens each existing answer record by clearing `complete` and writing the row back. Screens
  * without a record are skipped.
  */
 public void loadData()
  throws SurveyException {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   if(screen.answerRecord != null) {
    screen.answerRecord.complete = false;
    SurveyUtils.updateRow(screen.getContext(), screen.answerRecord);
   }
  }
 }

 /**
  * True only if every screen passes the availability check, and true for an empty list.
  */
 public boolean canGoNext() {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   if(!SurveyTimerState.isSurveyAvailable(screen)) {
    return false;
   }
  }
  return true;
 }

 public boolean wantsKeyboard() {
  return false;
 }

 /**
  * When the text height is not 100 or an anchor view is set, the applied percent is reset to 100
  * and the max height to 0 before resuming.
  */
 public void onScreenShown() {
  if(currentScreen != null) {
   BaseSurveyScreen localBaseSurveyScreen = currentScreen;
   if((localBaseSurveyScreen.textHeightPercent != 100) || (localBaseSurveyScreen.anchorView != null)) {
    localBaseSurveyScreen.lastAppliedPercent = 100;
    localBaseSurveyScreen.viewHeightMax = 0;
   }
   localBaseSurveyScreen.onResume();
  }
 }

 public void onScreenHidden() {
  if(currentScreen != null) {
   BaseSurveyScreen localBaseSurveyScreen = currentScreen;
   if((localBaseSurveyScreen.textHeightPercent != 100) || (localBaseSurveyScreen.anchorView != null)) {
    localBaseSurveyScreen.lastAppliedPercent = 100;
    localBaseSurveyScreen.viewHeightMax = 0;
   }
   localBaseSurveyScreen.onPause();
  }
 }

 /**
  * Each screen's focus-request listener is cleared before it is released. Afterwards all view and
  * list references are dropped, and the overlay and its back handler are cleared if showing.
  */
 public void onSurveyPause() {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   screen.setOnSurveyScreenFocusRequestListener(null);
   screen.release();
  }
  if(currentView != null) {
   screenContainer.removeAllViews();
   screenContainer.setVisibility(View.GONE);
   activity.backHandler = null;
   currentView = null;
  }
  screenContainer = null;
  this.linearLayout = null;
  this.scrollView = null;
  this.screens.clear();
  this.screens = null;
  currentScreen = null;
  this.listener = null;
 }

 public void onSurveyResume() {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   screen.onScreenShown();
  }
 }

 public void onDestroyView() {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   screen.detachScreen();
  }
 }

 /**
  * Queues one code-0 `ScreenActionTask` per screen, in list order.
  */
 public void bindQuestion(SurveyContext ctx2) throws SurveyException {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   ScreenActionTask task = new ScreenActionTask(screen, 0);
   ctx2.enqueue(task);
  }
 }

 /**
  * Unlike `bindQuestion`, these code-1 tasks go straight to the runner rather than into the
  * context queue.
  */
 public void applyAnswer(ActionRunner android)
  throws SurveyException {
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   ScreenActionTask task = new ScreenActionTask(screen, 1);
   android.execute(task);
  }
 }

 /**
  * One timestamp is taken up front, so every changed record saved in this pass gets the same time.
  */
 public void validate()
  throws SurveyException {
  Timestamp timestamp;
  Calendar calendar = Calendar.getInstance();
  calendar.setTimeInMillis(System.currentTimeMillis());
  Date now = calendar.getTime();
  timestamp = new Timestamp(now.getTime());
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   // Screens whose answer fails validation are skipped entirely: their record is neither saved nor
   // marked complete.
   if(screen.validateAnswer()) {
    if(screen.answerRecord != null) {
     screen.answerRecord.complete = true;
     if(screen.resultChanged) {
      screen.answerRecord.timestamp = timestamp;
     }
     SurveyUtils.updateRow(screen.getContext(), screen.answerRecord);
    }
    screen.validate();
   }
  }
 }

 /**
  * The first screen gets a code-1 `WorkerTask` that also carries this layout. Every later screen
  * gets a code-2 `ScreenActionTask`. A code-5 `CodedTask` is always queued last, and it is the
  * only task when the list is empty.
  */
 public void unbindQuestion(SurveyContext ctx2) throws SurveyException {
  boolean first = true;
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   if(first) {
    WorkerTask worker = new WorkerTask(1, this, screen);
    ctx2.enqueue(worker);
    first = false;
   } else {
    ScreenActionTask task = new ScreenActionTask(screen, 2);
    ctx2.enqueue(task);
   }
  }
  ctx2.enqueue(new CodedTask(5, this));
 }

 /**
  * Same persistence as `validate()`, but done for every screen with a record, whether or not its
  * answer is valid, and without calling `screen.validate()`.
  */
 public void saveState()
  throws SurveyException {
  Timestamp timestamp;
  Calendar calendar = Calendar.getInstance();
  calendar.setTimeInMillis(System.currentTimeMillis());
  Date now = calendar.getTime();
  timestamp = new Timestamp(now.getTime());
  Iterator iter = this.screens.iterator();
  while(iter.hasNext()) {
   BaseSurveyScreen screen = (BaseSurveyScreen) iter.next();
   if(screen.answerRecord != null) {
    screen.answerRecord.complete = true;
    if(screen.resultChanged) {
     screen.answerRecord.timestamp = timestamp;
    }
    SurveyUtils.updateRow(screen.getContext(), screen.answerRecord);
   }
  }
 }
}
