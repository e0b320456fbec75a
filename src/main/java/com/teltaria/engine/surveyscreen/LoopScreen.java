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

/**
 * Lists the loop iterations of a response. The user can add an iteration or reopen an unfinished
 * one. The screen is valid once enough iterations are complete.
 */
public final class LoopScreen extends BaseSurveyScreen {
  public RecyclerView iterationList;
  public final LinearLayout footer;
  public final ThemedAnswerTextView continueButton;
  public QuestionProperty minAnswers;
  public QuestionProperty loopIdentity;
  public QuestionProperty addIterationLabel;
  public QuestionProperty continueSurveyLabel;
  public QuestionProperty defaultIterationLabel;
  public int requiredIterations = 0;
  public SurveyAnswerAdapter iterationAdapter;
  public boolean addPending = false;
  public boolean isWideLayout;
  public String iterationLabel;

  public LoopScreen(SurveyActivity var1, Question2 var2, SurveyScreenListener var3) {
    super(var1, var2, var3);
    this.isWideLayout = false;
    this.iterationLabel = "Iteration";
    final TaggedHolder var4 = new TaggedHolder(21, this);
    ClickActionListener var5 = new ClickActionListener(9, this);
    this.setContentView(R.layout.layout_screen_loop);
    this.iterationList = (RecyclerView) this.findViewById(R.id.screen_loop_template_items);
    this.footer = (LinearLayout) this.findViewById(R.id.screen_loop_template_footer_layout);
    this.continueButton = (ThemedAnswerTextView) this.findViewById(R.id.screen_loop_template_continue_survey_button);
    ImageView var8 = (ImageView) this.findViewById(R.id.screen_loop_template_continue_survey_button_image);
    FrameLayout var10 = (FrameLayout) this.findViewById(R.id.screen_loop_template_continue_survey_button_frame);
    LinearLayoutManager var7 = new LinearLayoutManager(var1);
    var7.setOrientation(1);
    this.iterationList.setLayoutManager(var7);
    this.isWideLayout = var1.getResources().getBoolean(R.bool.is_wide_layout);
    if (isWideLayout) {
      this.iterationAdapter = new SurveyAnswerAdapter(var1.getString(R.string.screen_appointment_template_add_iteration));
    } else {
      this.iterationAdapter = new SurveyAnswerAdapter(var1.getString(R.string.screen_selection_template_add_iteration));
    }


    this.iterationLabel = var1.getString(R.string.screen_navigation_template_iteration);

    SurveyAnswerAdapter var6 = this.iterationAdapter;
    var6.itemListener = var4;
    this.iterationList.setAdapter(var6);
    this.footer.setClickable(true);

    this.continueButton.setOnClickListener(var5);
    this.continueButton.setText(var1.getString(R.string.common_ok));

    var8.setOnClickListener(var5);
    var8.setImageResource(R.drawable.list_action_add_dark);
    var10.setBackgroundColor(var1.getResources().getColor(R.color.surveyListActionBg));
  }

  @Override
  public final void onAttach() {
  }

  @Override
  public final void onFocusGained() {
  }

  @Override
  public final boolean isAnswerValid() {
    // While an add is pending the screen always counts as valid. Otherwise only items with index 2
    // count; onPrepare sets index 2 on every iteration found in the active history rows.
    if (!this.addPending && this.requiredIterations != 0) {
      ArrayList var2 = this.iterationAdapter.items;
      int var4 = var2.size();

      int var3 = 0;
      for (int var5 = 0; var5 < var4; ++var5) {
        if (((Shortcut) var2.get(var5)).index == 2) {
          ++var3;
        }
      }

      if (var3 < this.requiredIterations) {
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
    Question2 var1 = this.getScreen();

    try {
      for (QuestionProperty var9 : SurveyUtils.loadQuestions(this.getContext(), var1)) {
        if (var9.getSetting() != AnswerKind.MaxLoopIterations) {
          if (var9.getSetting() == AnswerKind.LoopIdentityScreenId) {
            this.loopIdentity = var9;
          } else if (var9.getSetting() == AnswerKind.MinAnswers) {
            this.minAnswers = var9;
          } else if (var9.getSetting() == AnswerKind.LoopAddIterationLabel) {
            this.addIterationLabel = var9;
          } else if (var9.getSetting() == AnswerKind.LoopContinueSurveyLabel) {
            this.continueSurveyLabel = var9;
          } else if (var9.getSetting() == AnswerKind.LoopDefaultIterationLabel) {
            this.defaultIterationLabel = var9;
          }
        }
      }
    } catch (SurveyException var10) {
      // If the settings fail to load, the method returns without loading iterations, and the
      // adapter and addPending keep their old state.
      return;
    }

    this.requiredIterations = WorkerUtils.getTriggerCount(this.getContext(), this.getSurveyResult(), var1);
    int var2 = var1.title.trim().length();
    boolean var3 = this.isWideLayout;
    if (var2 == 0) {
      if (var3) {
        this.setScreenText(this.getResources().getString(R.string.screen_appointment_template_));
      } else {
        this.setScreenText(this.getResources().getString(R.string.screen_selection_template_));
      }
    } else {
      this.setScreenText(var1.title);
    }

    this.setScreenTextMode(VerticalAlignment.AlignTop);
    this.setTextMaxHeightPercentage(50);
    if (this.minAnswers != null && this.minAnswers.getIntValue(0) > 0) {
      this.showRequiredMarkers();
      // MinAnswers can raise the trigger count but never lower it. For example, a count of 1 with
      // MinAnswers 3 gives 3.
      if (this.requiredIterations < this.minAnswers.getIntValue(0)) {
        this.requiredIterations = this.minAnswers.getIntValue(0);
      }
    }

    if (var1.description.trim().length() == 0) {
      if (var3) {
        this.setHeaderText(this.getResources().getString(2131820732));
      } else {
        this.setHeaderText(this.getResources().getString(2131820844));
      }
    } else {
      this.setHeaderText(var1.description);
    }

    if (this.defaultIterationLabel != null) {
      this.iterationLabel = this.defaultIterationLabel.value;
    }

    if (this.continueSurveyLabel != null) {
      String var13 = this.continueSurveyLabel.value;
      this.continueButton.setText(var13);
    }

    if (this.addIterationLabel != null) {
      this.iterationAdapter.footerText = this.addIterationLabel.value;
    }

    // var4 is the identity value matched against each row's second column. It stays 0 when unset
    // or not a number, because the parse error is swallowed.
    long var4 = 0L;
    if (this.loopIdentity != null) {
      try {
        var4 = Long.valueOf(this.loopIdentity.value);
      } catch (Exception var18) {
      }
    }

    Context context = this.getContext();
    SurveyResponse var12 = this.getSurveyResult();
    String name = this.iterationLabel;
    ArrayList shortcuts = new ArrayList();
    TaggedHolder accountInstance = SurveyDatabase.responseTable;
    long var6 = var1.screenId;
    long var8 = -1L;
    // The first query runs only for responses with an owner. Each new id in the sorted rows
    // becomes an entry with index 1, named label plus id+1 (id 0 gives "Iteration 1").
    if (var12.ownerId != null) {
      WorkRequestBuilder closureId = FolderColumns.loopIterationColumn;
      Cursor cursorTemp = SurveyDatabase.rawQuery2(context, "SELECT " + closureId + ", ST.ST_SID, " + FolderColumns.answerTextColumn +
              " FROM " + SurveyDatabase.ruleTable +
              " INNER JOIN " + SurveyDatabase.pageTable +
              " ON " + EventTable.idColumn + "=" + FolderColumns.answerIdColumn +
              " INNER JOIN (SELECT " + SongColumns.recordIdColumn + " AS ST_SID, " + SongColumns.uuidColumn + " AS ST_CI  FROM " + accountInstance +
              " WHERE " + SongColumns.surveyIdColumn + "=" + var6 + " AND " + SongColumns.sizeColumn + "=" + var1.surveyId +
              " ORDER BY " + SongColumns.startedAtColumn +
              ") AS ST ON ST.ST_CI = " + FolderColumns.screenCustomIdColumn +
              " WHERE " + EventTable.firstColumn + "=" + var12.ownerId +
              " ORDER BY " + closureId);

      // An empty result adds nothing.
      if (cursorTemp.getCount() == 0) {
        cursorTemp.close();
      } else {
        cursorTemp.moveToFirst();
        long var29 = -1L;
        Shortcut loopShortcut = null;

        do {
          long iterationId = cursorTemp.getLong(0);
          Long storedAnswerId;
          if (cursorTemp.isNull(1)) {
            storedAnswerId = null;
          } else {
            storedAnswerId = cursorTemp.getLong(1);
          }

          if (var29 != iterationId) {
            loopShortcut = new Shortcut();
            loopShortcut.id = iterationId;
            loopShortcut.name = JobTypeMapper.concat(name, " ").append(String.valueOf(iterationId + 1L)).toString();
            loopShortcut.index = 1;
            shortcuts.add(loopShortcut);
            var29 = iterationId;
          }

          // A row whose second column equals var4 replaces the default name with the stored text
          // from column 2.
          if (loopShortcut != null && storedAnswerId != null && storedAnswerId.longValue() == var4) {
            loopShortcut.name = cursorTemp.getString(2);
          }
        } while (cursorTemp.moveToNext());

        cursorTemp.close();
      }
    }

    // Second query, over the active history rows of this response. Each id found gets index 2; an
    // entry from the first query with the same id is reused, otherwise a new entry is appended.
    WorkRequestBuilder closureId2 = HistoryColumns.scoreColumn;
    Cursor cursorTemp2 = SurveyDatabase.rawQuery2(context, "SELECT " + closureId2 + ", ST.ST_SID, " + ScreenColumns.requiredTextColumnG +
            " FROM " + SurveyDatabase.skipRuleTable +
            " INNER JOIN (SELECT " + SongColumns.recordIdColumn + " AS ST_SID, " + SongColumns.ownerIdColumn + " AS ST_CI  FROM " + accountInstance +
            " WHERE " + SongColumns.surveyIdColumn + "=" + var6 + " AND " + SongColumns.sizeColumn + "=" + var1.surveyId +
            " ORDER BY " + SongColumns.startedAtColumn +
            ") AS ST ON ST.ST_SID = " + HistoryColumns.questionIdColumn +
            " LEFT JOIN " + SurveyDatabase.answerTable +
            " ON " + ScreenColumns.requiredIntColumnB + "=" + HistoryColumns.idColumn + " AND " + ScreenColumns.defaultZeroIntColumnE + "=1 WHERE " + HistoryColumns.recordIdColumn + "=" + var12.serverId + " AND " + HistoryColumns.completeColumn + "=1" +
            " ORDER BY " + closureId2);

    if (cursorTemp2.getCount() == 0) {
      cursorTemp2.close();
    } else {
      cursorTemp2.moveToFirst();
      Shortcut var24 = null;

      do {
        long var11 = cursorTemp2.getLong(0);
        Long storedAnswerId;
        if (cursorTemp2.isNull(1)) {
          storedAnswerId = null;
        } else {
          storedAnswerId = cursorTemp2.getLong(1);
        }

        // Rows are sorted by id, so the lookup runs once per id. var8 starts at -1, so the first
        // row always triggers it.
        if (var8 != var11) {
          int var14 = shortcuts.size();
          int var15 = 0;
          // Linear search by id; var24 is left null when no entry matches.
          do {
            if (var15 >= var14) {
              var24 = null;
              break;
            }

            var24 = (Shortcut) shortcuts.get(var15);
            ++var15;
          } while (var24.id != var11);

          if (var24 == null) {
            var24 = new Shortcut();
            var24.id = var11;
            var24.name = JobTypeMapper.concat(name, " ").append(String.valueOf(var11 + 1L)).toString();
            var24.index = 2;
            shortcuts.add(var24);
          } else {
            var24.index = 2;
          }

          var8 = var11;
        }

        // The name is replaced only with non-empty text. The left join can leave column 2 null.
        if (var24 != null && storedAnswerId != null && storedAnswerId.longValue() == var4 && !cursorTemp2.isNull(2)) {
          String var30 = cursorTemp2.getString(2);
          if (var30.length() > 0) {
            var24.name = var30;
          }
        }
      } while (cursorTemp2.moveToNext());

      cursorTemp2.close();
    }

    // Replaces the adapter items in one step and notifies the adapter. Clearing addPending lets
    // the user add or open an iteration again.
    SurveyAnswerAdapter var16 = this.iterationAdapter;
    var16.items = shortcuts;
    var16.notifyDataSetChanged();
    this.addPending = false;
  }

  @Override
  public final void onValidate() {
  }

  @Override
  public final void onRelease() {
    // With the listener cleared, clicks on holders that are still bound are ignored.
    this.iterationAdapter.itemListener = null;
    this.iterationList.setAdapter(null);
    this.iterationList = null;
    this.iterationAdapter = null;
  }
}
