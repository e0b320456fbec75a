/*
 * Lists a survey loop's iterations from the database and hands a tapped iteration's id, or null,
 * to the host's completeSurvey. onPrepare reads the screen's properties, sets texts and the
 * required count, then runs two queries. The first builds one entry with index 1 per iteration id.
 * The second marks ids found in rows whose complete column equals 1 as index 2, appending them if
 * absent. isAnswerValid counts index-2 entries against requiredIterations. The addPending flag is
 * shared with IterationViewHolder, which sets it, and is cleared at the end of each onPrepare.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.database.Cursor;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.WorkerUtils;
import app.http.TaggedHolder;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.EventTable;
import app.survey.db.FolderColumns;
import app.survey.db.HistoryColumns;
import app.survey.db.ScreenColumns;
import app.survey.db.SongColumns;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.AnswerKind;
import app.survey.model.Shortcut;
import app.survey.model.SurveyResponse;
import app.survey.SurveyUtils;
import app.survey.widget.ClickActionListener;
import mapping.JobTypeMapper;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.ThemedAnswerTextView;

import java.util.ArrayList;

public final class LoopScreen extends BaseSurveyScreen {
  public RecyclerView iterationList;
  public final LinearLayout footer;
  public final ThemedAnswerTextView continueButton;
  public QuestionProperty minAnswers;
  public QuestionProperty loopIdentity;
  public QuestionProperty addIterationLabel;
  public QuestionProperty continueSurveyLabel;
  public QuestionProperty defaultIterationLabel;
  /**
   * Number of index-2 entries isAnswerValid requires; 0 turns the check off. onPrepare sets it
   * from WorkerUtils.getTriggerCount and raises it to the MinAnswers value when that is larger.
   */
  public int requiredIterations = 0;
  public SurveyAnswerAdapter iterationAdapter;
  /**
   * Set by IterationViewHolder before it calls completeSurvey, so a second tap does nothing;
   * onPrepare resets it after reloading the list. While it is set, isAnswerValid passes.
   */
  public boolean addPending = false;
  public boolean isWideLayout;
  public String iterationLabel;

  public LoopScreen(SurveyActivity activity, Question2 screen, SurveyScreenListener host) {
    super(activity, screen, host);
    this.isWideLayout = false;
    // Placeholder: the constructor replaces it with a resource string, and onPrepare may replace
    // that with the LoopDefaultIterationLabel value.
    this.iterationLabel = "Iteration";
    final TaggedHolder itemListener = new TaggedHolder(21, this);
    ClickActionListener continueListener = new ClickActionListener(9, this);
    this.setContentView(R.layout.layout_screen_loop);
    this.iterationList = this.findViewById(R.id.screen_loop_template_items);
    this.footer = this.findViewById(R.id.screen_loop_template_footer_layout);
    this.continueButton = this.findViewById(R.id.screen_loop_template_continue_survey_button);
    ImageView continueImage = this.findViewById(R.id.screen_loop_template_continue_survey_button_image);
    FrameLayout continueFrame = this.findViewById(R.id.screen_loop_template_continue_survey_button_frame);
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    // 1 is LinearLayoutManager.VERTICAL.
    layoutManager.setOrientation(1);
    this.iterationList.setLayoutManager(layoutManager);
    // The wide-layout resource flag picks the add-iteration footer text here, and the fallback
    // title and header texts in onPrepare.
    this.isWideLayout = activity.getResources().getBoolean(R.bool.is_wide_layout);
    if (isWideLayout) {
      this.iterationAdapter = new SurveyAnswerAdapter(activity.getString(R.string.screen_appointment_template_add_iteration));
    } else {
      this.iterationAdapter = new SurveyAnswerAdapter(activity.getString(R.string.screen_selection_template_add_iteration));
    }


    this.iterationLabel = activity.getString(R.string.screen_navigation_template_iteration);

    // The adapter passes this listener to its row holders, and IterationViewHolder casts the
    // listener's target back to LoopScreen to reach addPending and screenHost.
    this.iterationAdapter.itemListener = itemListener;
    this.iterationList.setAdapter(this.iterationAdapter);
    this.footer.setClickable(true);

    // The button and its image share one listener, so both react the same way. The button text
    // stays the common OK string unless onPrepare applies LoopContinueSurveyLabel.
    this.continueButton.setOnClickListener(continueListener);
    this.continueButton.setText(activity.getString(R.string.common_ok));

    continueImage.setOnClickListener(continueListener);
    continueImage.setImageResource(R.drawable.list_action_add_dark);
    continueFrame.setBackgroundColor(activity.getResources().getColor(R.color.surveyListActionBg));
  }

  @Override
  public final void onAttach() {
  }

  @Override
  public final void onFocusGained() {
  }

  @Override
  public final boolean isAnswerValid() {
    // Example: with requiredIterations 2 and entries at index 2, 1, 2 the count is 2 and the check
    // passes; with only one index-2 entry it fails.
    if (!this.addPending && this.requiredIterations != 0) {
      ArrayList<Shortcut> items = this.iterationAdapter.items;
      int itemCount = items.size();

      int completedCount = 0;
      for (int i = 0; i < itemCount; ++i) {
        if (items.get(i).index == 2) {
          ++completedCount;
        }
      }

      if (completedCount < this.requiredIterations) {
        return false;
      }
    }

    return true;
  }

  @Override
  public final void onDetach() {
  }

  @Override
  public final void onResume() {
  }

  @Override
  public final void onPause() {
  }

  @Override
  public final void onPrepare() throws SurveyException {
    Question2 screen = this.getScreen();

    try {
      // Each setting keeps the last property seen for it, and MaxLoopIterations is skipped. A
      // SurveyException here ends onPrepare early, so the list, texts and addPending stay as they
      // were.
      for (QuestionProperty property : SurveyUtils.loadQuestions(this.getContext(), screen)) {
        if (property.getSetting() != AnswerKind.MaxLoopIterations) {
          if (property.getSetting() == AnswerKind.LoopIdentityScreenId) {
            this.loopIdentity = property;
          } else if (property.getSetting() == AnswerKind.MinAnswers) {
            this.minAnswers = property;
          } else if (property.getSetting() == AnswerKind.LoopAddIterationLabel) {
            this.addIterationLabel = property;
          } else if (property.getSetting() == AnswerKind.LoopContinueSurveyLabel) {
            this.continueSurveyLabel = property;
          } else if (property.getSetting() == AnswerKind.LoopDefaultIterationLabel) {
            this.defaultIterationLabel = property;
          }
        }
      }
    } catch (SurveyException e) {
      return;
    }

    this.requiredIterations = WorkerUtils.getTriggerCount(this.getContext(), this.getSurveyResult(), screen);
    // A blank or whitespace-only title falls back to a resource string chosen by isWideLayout; the
    // description gets the same fallback further down.
    if (screen.title.trim().length() == 0) {
      if (this.isWideLayout) {
        this.setScreenText(this.getResources().getString(R.string.screen_appointment_template_));
      } else {
        this.setScreenText(this.getResources().getString(R.string.screen_selection_template_));
      }
    } else {
      this.setScreenText(screen.title);
    }

    this.setScreenTextMode(VerticalAlignment.AlignTop);
    this.setTextMaxHeightPercentage(50);
    // Example: a trigger count of 1 and MinAnswers 3 give requiredIterations 3. MinAnswers 0 keeps
    // the trigger count and shows no required markers.
    if (this.minAnswers != null && this.minAnswers.getIntValue(0) > 0) {
      this.showRequiredMarkers();
      if (this.requiredIterations < this.minAnswers.getIntValue(0)) {
        this.requiredIterations = this.minAnswers.getIntValue(0);
      }
    }

    if (screen.description.trim().length() == 0) {
      if (this.isWideLayout) {
        this.setHeaderText(this.getResources().getString(2131820732));
      } else {
        this.setHeaderText(this.getResources().getString(2131820844));
      }
    } else {
      this.setHeaderText(screen.description);
    }

    // Property values override the constructor defaults only when the property exists.
    if (this.defaultIterationLabel != null) {
      this.iterationLabel = this.defaultIterationLabel.value;
    }

    if (this.continueSurveyLabel != null) {
      this.continueButton.setText(this.continueSurveyLabel.value);
    }

    if (this.addIterationLabel != null) {
      this.iterationAdapter.footerText = this.addIterationLabel.value;
    }

    // identityScreenId is matched against each row's second column. It stays 0 when unset
    // or not a number, because the parse error is swallowed.
    long identityScreenId = 0L;
    if (this.loopIdentity != null) {
      try {
        identityScreenId = Long.valueOf(this.loopIdentity.value);
      } catch (Exception ignored) {
      }
    }

    Context context = this.getContext();
    SurveyResponse response = this.getSurveyResult();
    String name = this.iterationLabel;
    ArrayList<Shortcut> shortcuts = new ArrayList<>();
    // Both queries use the same ST subquery over this table, filtered on this screen's id and
    // survey id and ordered by start time. Its ST_SID values become column 1 of each row.
    TaggedHolder responseTable = SurveyDatabase.responseTable;
    long screenId = screen.screenId;
    long lastHistoryIterationId = -1L;
    // The first query runs only when the response has an owner id. Without one, only entries from
    // the second query appear.
    if (response.ownerId != null) {
      WorkRequestBuilder iterationColumn = FolderColumns.loopIterationColumn;
      // Columns read: 0 is the iteration id, 1 is ST_SID (checked for null), 2 is the answer text.
      // Ordering by the iteration column keeps each id's rows together, which the grouping below
      // relies on.
      Cursor cursorTemp = SurveyDatabase.rawQuery2(context, "SELECT " + iterationColumn + ", ST.ST_SID, " + FolderColumns.answerTextColumn +
              " FROM " + SurveyDatabase.ruleTable +
              " INNER JOIN " + SurveyDatabase.pageTable +
              " ON " + EventTable.idColumn + "=" + FolderColumns.answerIdColumn +
              " INNER JOIN (SELECT " + SongColumns.recordIdColumn + " AS ST_SID, " + SongColumns.uuidColumn + " AS ST_CI  FROM " + responseTable +
              " WHERE " + SongColumns.surveyIdColumn + "=" + screenId + " AND " + SongColumns.sizeColumn + "=" + screen.surveyId +
              " ORDER BY " + SongColumns.startedAtColumn +
              ") AS ST ON ST.ST_CI = " + FolderColumns.screenCustomIdColumn +
              " WHERE " + EventTable.firstColumn + "=" + response.ownerId +
              " ORDER BY " + iterationColumn);

      if (cursorTemp.getCount() == 0) {
        cursorTemp.close();
      } else {
        cursorTemp.moveToFirst();
        // -1 makes the first row open a new entry unless its id is itself -1.
        long lastIterationId = -1L;
        Shortcut loopShortcut = null;

        do {
          long iterationId = cursorTemp.getLong(0);
          Long storedAnswerId;
          if (cursorTemp.isNull(1)) {
            storedAnswerId = null;
          } else {
            storedAnswerId = cursorTemp.getLong(1);
          }

          if (lastIterationId != iterationId) {
            loopShortcut = new Shortcut();
            loopShortcut.id = iterationId;
            // Example: label "Iteration" and iteration id 0 give the name "Iteration 1".
            loopShortcut.name = JobTypeMapper.concat(name, " ").append(String.valueOf(iterationId + 1L)).toString();
            // Index 1 marks an entry found so far only by this query; the second query may change
            // it to 2.
            loopShortcut.index = 1;
            shortcuts.add(loopShortcut);
            lastIterationId = iterationId;
          }

          // A row whose second column equals identityScreenId replaces the name with the stored text
          // from column 2.
          if (loopShortcut != null && storedAnswerId != null && storedAnswerId.longValue() == identityScreenId) {
            // Unlike the second query, column 2 gets no null or empty check here.
            loopShortcut.name = cursorTemp.getString(2);
          }
        } while (cursorTemp.moveToNext());

        cursorTemp.close();
      }
    }

    WorkRequestBuilder historyIterationColumn = HistoryColumns.scoreColumn;
    // Takes rows with the complete column equal to 1 for this response's server id. The LEFT JOIN
    // keeps rows that have no matching answer, so column 2 can be null, which the loop checks.
    Cursor cursorTemp2 = SurveyDatabase.rawQuery2(context, "SELECT " + historyIterationColumn + ", ST.ST_SID, " + ScreenColumns.requiredTextColumnG +
            " FROM " + SurveyDatabase.skipRuleTable +
            " INNER JOIN (SELECT " + SongColumns.recordIdColumn + " AS ST_SID, " + SongColumns.ownerIdColumn + " AS ST_CI  FROM " + responseTable +
            " WHERE " + SongColumns.surveyIdColumn + "=" + screenId + " AND " + SongColumns.sizeColumn + "=" + screen.surveyId +
            " ORDER BY " + SongColumns.startedAtColumn +
            ") AS ST ON ST.ST_SID = " + HistoryColumns.questionIdColumn +
            " LEFT JOIN " + SurveyDatabase.answerTable +
            " ON " + ScreenColumns.requiredIntColumnB + "=" + HistoryColumns.idColumn + " AND " + ScreenColumns.defaultZeroIntColumnE + "=1 WHERE " + HistoryColumns.recordIdColumn + "=" + response.serverId + " AND " + HistoryColumns.completeColumn + "=1" +
            " ORDER BY " + historyIterationColumn);

    if (cursorTemp2.getCount() == 0) {
      cursorTemp2.close();
    } else {
      cursorTemp2.moveToFirst();
      Shortcut loopShortcut = null;

      do {
        long iterationId = cursorTemp2.getLong(0);
        Long storedAnswerId;
        if (cursorTemp2.isNull(1)) {
          storedAnswerId = null;
        } else {
          storedAnswerId = cursorTemp2.getLong(1);
        }

        // Rows are sorted by id, so the lookup runs once per id. lastHistoryIterationId starts at -1, so the first
        // row always triggers it.
        if (lastHistoryIterationId != iterationId) {
          int shortcutCount = shortcuts.size();
          int i = 0;
          // Linear search by id; loopShortcut is left null when no entry matches.
          do {
            if (i >= shortcutCount) {
              loopShortcut = null;
              break;
            }

            loopShortcut = shortcuts.get(i);
            ++i;
          } while (loopShortcut.id != iterationId);

          // Both branches set index 2, so every id from this query counts toward isAnswerValid.
          // Ids missing from the first query are appended after the existing entries, with the
          // default name.
          if (loopShortcut == null) {
            loopShortcut = new Shortcut();
            loopShortcut.id = iterationId;
            loopShortcut.name = JobTypeMapper.concat(name, " ").append(String.valueOf(iterationId + 1L)).toString();
            loopShortcut.index = 2;
            shortcuts.add(loopShortcut);
          } else {
            loopShortcut.index = 2;
          }

          lastHistoryIterationId = iterationId;
        }

        // Only non-empty stored text replaces the name, so a blank keeps the default or
        // first-query name.
        if (loopShortcut != null && storedAnswerId != null && storedAnswerId.longValue() == identityScreenId && !cursorTemp2.isNull(2)) {
          String storedName = cursorTemp2.getString(2);
          if (storedName.length() > 0) {
            loopShortcut.name = storedName;
          }
        }
      } while (cursorTemp2.moveToNext());

      cursorTemp2.close();
    }

    // The list is swapped whole and the adapter notified. Clearing addPending here lets taps
    // through again after each reload.
    this.iterationAdapter.items = shortcuts;
    this.iterationAdapter.notifyDataSetChanged();
    this.addPending = false;
  }

  @Override
  public final void onValidate() {
  }

  @Override
  public final void onRelease() {
    // Cuts the adapter and holder links to this screen. The list and adapter are null afterwards,
    // so onPrepare and isAnswerValid must not run after release.
    this.iterationAdapter.itemListener = null;
    this.iterationList.setAdapter(null);
    this.iterationList = null;
    this.iterationAdapter = null;
  }
}
