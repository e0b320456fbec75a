/*
 * Hosts exactly one survey screen as a child view and forwards the layout callbacks to it.
 * Binding, applying and unbinding are handed to `LayoutAction` with ids 0, 1 and 2, which read
 * `surveyScreen` only when they run. An overlay container is created on the first
 * `onScreenUpdated` call to show a replacement view and swap `activity.backHandler`, and
 * `onSurveyPause` removes it again. `buildWidgets` queries the survey database directly for the
 * screen's sections.
 */
package app.survey.layout;

import app.controller.ActionRunner;
import app.controller.IndexListener;
import app.controller.SurveyContext;
import app.dispatch.SurveyTimerState;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.AlbumColumns;
import app.survey.db.SongColumns;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.model.AnswerRecord;
import app.survey.model.Question2;
import app.survey.job.Formatter2;
import settings.Holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;

import java.util.ArrayList;

import survey.SurveyUtils;

public final class SingleScreenLayout extends BaseSurveyView {
 public BaseSurveyScreen surveyScreen;
 public IndexListener defaultCallback;
 public RelativeLayout screenContainer;
 public View currentView;

 public SingleScreenLayout(SurveyActivity activity) {
  super(activity);
 }

 /**
  * Stores the fallback back handler and applies it only when no overlay view is showing.
  */
 public void onScreenValidated(IndexListener callback) {
  defaultCallback = callback;
  if(currentView == null) {
   activity.backHandler = defaultCallback;
  }
 }

 public void onScreenUpdated(View screenView, IndexListener menuCallback) {
  // The container is created lazily and starts hidden, so it only becomes visible once a view is
  // added below.
  if(screenContainer == null) {
   screenContainer = new RelativeLayout(this.getContext());
   screenContainer.setVisibility(View.GONE);
   addView(screenContainer, new RelativeLayout.LayoutParams(-1, -1));
  }
  if(screenView == null) {
   if(currentView != null) {
    screenContainer.removeAllViews();
    screenContainer.setVisibility(View.GONE);
    currentView = null;
   }
  } else {
   // Any previous overlay is removed first, so the container holds at most one child.
   if(currentView != null) {
    screenContainer.removeAllViews();
    screenContainer.setVisibility(View.GONE);
    currentView = null;
   }
   currentView = screenView;
   RelativeLayout.LayoutParams screenLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
   screenContainer.addView(screenView, screenLayoutParams);
   screenContainer.setVisibility(View.VISIBLE);
  }
  // With no menu callback, the back handler reverts to the stored default.
  if(menuCallback == null) {
   activity.backHandler = defaultCallback;
  } else {
   activity.backHandler = menuCallback;
  }
 }

 public boolean isComplete() {
  return this.surveyScreen.validateAnswer();
 }

 /**
  * This layout has no main scroll view of its own.
  */
 public ScrollView getMainScrollView() {
  return null;
 }

 /**
  * Joins the log and response tables and selects rows matching the screen's survey and screen ids,
  * where two further columns are null.
  */
 public ArrayList buildWidgets(SurveyActivity ctx)
  throws SurveyException {
  String[] selectionArgs = new String[2];
  Question2 screen = surveyScreen.getScreen();
  StringBuilder tablesBuilder = new StringBuilder();
  tablesBuilder.append(SurveyDatabase.logTable);
  tablesBuilder.append(" INNER JOIN ");
  tablesBuilder.append(SurveyDatabase.responseTable);
  tablesBuilder.append(" ON ");
  Formatter2.appendColumn(SongColumns.recordIdColumn, tablesBuilder, " = ");
  String tables = tablesBuilder.append(AlbumColumns.trackColumn.toString()).toString();
  StringBuilder selectionBuilder = new StringBuilder();
  Formatter2.appendColumn(SongColumns.recordIdColumn, selectionBuilder, "=? AND ");
  Formatter2.appendColumn(AlbumColumns.yearColumn, selectionBuilder, "=? AND ");
  Formatter2.appendColumn(AlbumColumns.sizeColumn, selectionBuilder, " IS NULL  AND ");
  String selection = selectionBuilder.append(AlbumColumns.durationColumn.toString()).append(" IS NULL").toString();
  WorkRequestBuilder[] columns = AlbumColumns.allColumns;
  // The placeholders are filled in order: the survey id first, then the screen id.
  selectionArgs[0] = String.valueOf(screen.surveyId);
  selectionArgs[1] = String.valueOf(screen.screenId);
  Holder cursorSection = SurveyDatabase.queryTable(ctx, tables, columns, selection, selectionArgs, 0L, "CZUUKCUTXZ", false);

  ArrayList sections;
  // The cursor is closed before a `SurveyException` propagates, and again on the normal path.
  try {
   sections = SurveyDatabase.readSections(cursorSection);
  } catch (SurveyException e) {
   cursorSection.close();
   throw e;
  }

  cursorSection.close();
  return sections;
 }

 /**
  * Passes false to the screen's get-or-create call, as the multi-screen layout does for its last
  * screen.
  */
 public AnswerRecord createSurveyModel() {
  AnswerRecord answerRecordLast;
  answerRecordLast = this.surveyScreen.getOrCreateAnswerRecord(false);
  return answerRecordLast;
 }

 /**
  * Reopens the answer record by clearing `complete` and writing it back. Nothing happens when the
  * screen has no record.
  */
 public void loadData()
  throws SurveyException {
  if(this.surveyScreen.answerRecord != null) {
   this.surveyScreen.answerRecord.complete = false;
   SurveyUtils.updateRow(this.surveyScreen.getContext(), this.surveyScreen.answerRecord);
  }
 }

 public boolean canGoNext() {
  this.getContext();
  return SurveyTimerState.isSurveyAvailable(this.surveyScreen);
 }

 public boolean wantsKeyboard() {
  return this.surveyScreen.isInteractive();
 }

 /**
  * A screen with a non-default text height or an anchor view has its applied percent and max
  * height reset before resuming.
  */
 public void onScreenShown() {
  if((this.surveyScreen.textHeightPercent != 100) || (this.surveyScreen.anchorView != null)) {
   this.surveyScreen.lastAppliedPercent = 100;
   this.surveyScreen.viewHeightMax = 0;
  }
  this.surveyScreen.onResume();
 }

 public void onScreenHidden() {
  if((this.surveyScreen.textHeightPercent != 100) || (this.surveyScreen.anchorView != null)) {
   this.surveyScreen.lastAppliedPercent = 100;
   this.surveyScreen.viewHeightMax = 0;
  }
  this.surveyScreen.onPause();
 }

 /**
  * Each step is null-guarded, so a second call does nothing more. Afterwards `surveyScreen` is
  * null, and the methods that dereference it need `setSurveyScreen` to run first.
  */
 public void onSurveyPause() {
  if(screenContainer != null) {
   if(currentView != null) {
    screenContainer.removeAllViews();
    screenContainer.setVisibility(View.GONE);
    activity.backHandler = null;
    currentView = null;
   }
   removeView(screenContainer);
   screenContainer = null;
  }
  if(this.surveyScreen != null) {
   this.surveyScreen.release();
  }
  this.surveyScreen = null;
 }

 public void onSurveyResume() {
  this.surveyScreen.onScreenShown();
 }

 public void onDestroyView() {
  this.surveyScreen.detachScreen();
 }

 public void bindQuestion(SurveyContext ctx2) throws SurveyException {
  ctx2.enqueue(new LayoutAction(this, 0));
 }

 /**
  * The old screen is removed and released before the new one is added, so only one screen is ever
  * a child. -1 is `MATCH_PARENT`.
  */
 public void setSurveyScreen(BaseSurveyScreen surveyScreen) {
  if(this.surveyScreen != null) {
   removeView(this.surveyScreen);
   this.surveyScreen.release();
   this.surveyScreen = null;
  }
  this.surveyScreen = surveyScreen;
  addView(surveyScreen, new FrameLayout.LayoutParams(-1, -1));
 }

 public void applyAnswer(ActionRunner android)
  throws SurveyException {
  android.execute(new LayoutAction(this, 1));
 }

 /**
  * The result is saved and the screen validated only when its answer passes. Otherwise nothing is
  * written.
  */
 public void validate()
  throws SurveyException {
  if(this.surveyScreen.validateAnswer()) {
   this.surveyScreen.saveResult();
   this.surveyScreen.validate();
  }
 }

 public void unbindQuestion(SurveyContext ctx2) throws SurveyException {
  ctx2.enqueue(new LayoutAction(this, 2));
 }

 /**
  * Saves the result whether or not the answer is valid.
  */
 public void saveState()
  throws SurveyException {
  this.surveyScreen.saveResult();
 }

}
