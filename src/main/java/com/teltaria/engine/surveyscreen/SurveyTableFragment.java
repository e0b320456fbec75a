/*
 * Shows a screen as a grid with one row per question (Option) and one column per answer
 * (ImageMetadata). Depending on the answer type, each row holds checkboxes, radio buttons, numeric
 * text fields, or a single notched slider. onPrepare reads the screen's settings and builds the
 * header and rows, then restores state from stored unsent entries or else from a baseline of
 * earlier results. It then applies show and hide rules and clears the answers of hidden rows. The
 * answered array and the table's child order are shared by onPrepare, isAnswerValid and
 * onValidate, and onValidate writes the grid back through WorkSpecDao. onRelease discards the
 * table, so nothing that reads it may run afterwards.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.survey.db.ScanResult;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.dispatch.ActionDispatcher;
import app.survey.export.SurveyException;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.AnswerType;
import app.survey.model.Attachment;
import app.survey.model.ImageMetadata;
import app.survey.model.Option;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.RuleAction;
import app.survey.model.SettingRegistry;
import app.survey.model.Validation;
import app.survey.SurveyUtils;
import work.runtime.WorkSpecDao;
import app.font.FontFileUtil;
import survey2.SurveyHelper;
import app.sync.StateStore;
import app.survey.job.ProfileJobs;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.ThemedCenterCheckBox;
import com.teltaria.engine.widget.ThemedCenterRadioButton;
import com.teltaria.engine.widget.ThemedEditText;
import com.teltaria.engine.widget.ThemedNotchedSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class SurveyTableFragment extends BaseSurveyScreen
{
  public static final int[] SHADE_LEVELS = new int[] {
    0xff, 0xcc, 0x99, 0x66, 0x33, 0x66, 0x99, 0xcc,
    0xcc, 0x99, 0x66, 0x33, 0x66, 0x99, 0xcc, 0xff };

  public static final int[] WEIGHTS =
    new int[] { 1000, 100, 100, 100, 100, 100, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 1000 };

  /**
   * Maps an option's position to its TableRow. It is filled while onPrepare builds the rows and
   * read by the show and hide rules that follow in the same method.
   */
  public HashMap rowsByQuestionId;
  /**
   * Holds one flag per question row in display order, after any shuffle, so flag i belongs to
   * table child i+1. onPrepare sets a flag when a stored or baseline answer exists, and clears it
   * for hidden rows. isAnswerValid and the slider save in onValidate read these flags.
   */
  public boolean[] answered;
  public TableLayout table;
  /**
   * Radio buttons unless the grid setting names another type. The "&EntryMode" title marker
   * overrides both.
   */
  public AnswerType answerType = AnswerType.RadioButton;
  /**
   * Set when the screen has no answer columns. isAnswerValid then always passes, because no row
   * can hold an answer.
   */
  public boolean noColumns = false;
  /**
   * These three settings are picked out of the screen's properties by onPrepare. Each stays null
   * when the screen lacks it.
   */
  public QuestionProperty gridSetting;
  public QuestionProperty randomOrderSetting;
  public QuestionProperty minAnswersSetting;
  /**
   * Created in the constructor, started at most once by onPrepare and only for slider grids, and
   * set to null by onRelease.
   */
  public ValidationFadeThread animator;

  /**
   * One listener instance is shared by every checkbox in the grid.
   */
  public final AnswerCheckedListener checkListener =
    new AnswerCheckedListener(this, 1);

  /**
   * One listener instance is shared by every radio button in the grid.
   */
  public final AnswerCheckedListener radioListener =
    new AnswerCheckedListener(this, 0);

  /**
   * One dispatcher instance is shared by every row's slider.
   */
  public final ActionDispatcher sliderListener =
    new ActionDispatcher(18, this);
  /**
   * Set to 255 when onScreenShown starts a fade.
   */
  public int alpha;
  /**
   * Set by onScreenShown before it starts a fade thread. onValidate waits a bounded time while
   * this is true, and it also prevents a second fade from starting.
   */
  public boolean fading;
  /**
   * Set when onPrepare starts the animator and cleared by waitWhileLoading.
   */
  public boolean refreshPending = false;
  /**
   * Polled by waitWhileLoading, which blocks until it turns false or the wait gives up.
   */
  public boolean loading = false;

  public SurveyTableFragment(SurveyActivity activity, Question2 screen, SurveyScreenListener listener)
  {
    // The content view must be set before the table lookup below, and the table must exist before
    // onPrepare adds rows to it.
    super(activity, screen, listener);
    // The animator is only constructed here. onPrepare decides whether to start it.
    this.animator = new ValidationFadeThread(this, 1);
    this.fading = false;
    setContentView(2131493030);
    this.table = ((TableLayout)this.findViewById(2131296620));
  }

  /**
   * True only when every unanswered question's row is absent, not visible, or (for entry grids)
   * holds some text, so hidden rows never block validation. Row i is table child i+1 because
   * child 0 is the header.
   */
  private boolean getQuestionBinaryTotal()
  {
    for(int index = 0; index < this.answered.length; ++index) {
      if(!this.answered[index]) {
        View row = this.table.getChildAt(index + 1);
        if(row != null && row.getVisibility() == View.VISIBLE) {
          // Entry grids never set answered flags in onPrepare, so for those grids a visible row
          // counts as done once any of its cells holds text.
          if(this.answerType == AnswerType.Entry && this.hasEntryText((TableRow) row)) {
            continue;
          }
          return false;
        }
      }
    }

    return true;
  }

  private boolean hasEntryText(TableRow row)
  {
    // Column 0 is the row label, so the scan starts at column 1. Every other cell is cast to
    // ThemedEditText, which only holds for Entry grids.
    for(int column = 1; column < row.getChildCount(); ++column) {
      if(((ThemedEditText) row.getChildAt(column)).getText().length() > 0) {
        return true;
      }
    }
    return false;
  }

  public final void waitWhileLoading()
  {
    // Cleared first, so a later onPrepare sees no pending refresh.
    this.refreshPending = false;
    if(this.loading) {
      int loadTimeout = 0;

      // Polls every 100 ms and gives up after 100 polls, about 10 seconds, even if loading is
      // still set. An interrupt is swallowed and still counts as a poll.
      while(this.loading) {
        try {
          Thread.sleep(100L);
        } catch (InterruptedException e) {
          ;
        }

        ++loadTimeout;
        if(loadTimeout == 100) {
          break;
        }
      }
    }

  }

  // run the rules that apply to a question and answer
  public static void runValidRules(SurveyTableFragment fragment, Option question, ImageMetadata answer) {
    ArrayList rules;
    try {
      rules = FontFileUtil.queryJoined(fragment.getContext(), fragment.getScreen(), question, answer);
    } catch (SurveyException e) {
      DiagnosticsLogger.logAppException(SurveyTableFragment.class, e);
      return;
    }

    StringBuilder logMsg = new StringBuilder();
    logMsg.append("Got ").append(rules.size()).append(" rules for question:").append(question == null?"null":question.id).append(" answer:").append(answer == null?"null":answer.recordId);
    DiagnosticsLogger.logDebug(SurveyTableFragment.class, logMsg.toString()); // logDebug

    for (Object item : rules) {
      Validation rule = (Validation) item;

      try {
        Context context = fragment.getContext();
        // The record is fetched again for each rule, so a rule sees the answers saved before this
        // call.
        AnswerRecord result = fragment.getOrCreateAnswerRecord(true);
        if(FontFileUtil.queryConditionTree(context, rule, result.recordId, result.score)) {
          logMsg = new StringBuilder();
          logMsg.append("Rule ").append(rule.id).append(" is valid");
          DiagnosticsLogger.logDebug(SurveyTableFragment.class, logMsg.toString()); //logDebug
          fragment.runRule(rule);
          continue;
        }

        logMsg = new StringBuilder();
        logMsg.append("Rule ").append(rule.id).append(" is invalid");
        DiagnosticsLogger.logDebug(SurveyTableFragment.class, logMsg.toString()); //logDebug
      } catch (SurveyException e) {
        DiagnosticsLogger.logAppException(SurveyTableFragment.class, e);
        break;
      }
    }

  }

  public final void runRule(Validation rule) {
    StringBuilder logMsg = new StringBuilder();
    logMsg.append("Running rule ").append(rule.id).append(" of type ").append(rule.actionCode);
    DiagnosticsLogger.logDebug(SurveyTableFragment.class, logMsg.toString()); //logDebug
    // Only message-box rules act here, by showing the rule's title and message in a dialog. Every
    // other action is only logged.
    if(rule.getAction() == RuleAction.MSGBOX) {
      AppUtils.showDialog(this.getContext(), rule.title, rule.message);
    }

  }

// save an answer
  public final void saveAnswer(Option question, ImageMetadata answer, boolean selected) {
    // A null answer writes nothing. A failed write is logged and not rethrown, so the caller
    // carries on as if it had succeeded.
    if(answer != null) {
      try {
        SurveyHelper.updateSelection(this.getContext(), this.getOrCreateAnswerRecord(true), question, answer, selected);
      } catch (SurveyException e) {
        DiagnosticsLogger.logAppException(SurveyTableFragment.class, e);
      }
    }

  }

  @Override
  public void onAttach()
  {
  }

  @Override
  public void onDetach()
  {
    // Blocks until any load finishes, or the wait gives up, before the screen detaches.
    this.waitWhileLoading();
  }

  @Override
  public boolean isAnswerValid()
  {
    // The screen passes when there are no columns, when there is no minimum-answers setting, or
    // when that setting's value (default 0) is below 1. Any minimum of 1 or more asks for every
    // visible row, so a minimum of 3 gives the same result as a minimum of 1.
    return this.noColumns?true:(this.minAnswersSetting != null?(this.minAnswersSetting.getIntValue(0) < 1?true:this.getQuestionBinaryTotal()):true);
  }

  @Override
  public void onFocusGained()
  {
  }

  @Override
  public void onPause()
  {
  }

  @Override
  public void onRelease()
  {
    // Waits for loading before tearing down views that a load might still use.
    this.waitWhileLoading();
    this.animator = null;

    // Marks each cell so it skips drawing, and drops its drawables and cached bitmaps. The catch
    // swallows any failure so the method always reaches the line that releases the table.
    try {
      for (int childId = 1; childId < this.table.getChildCount(); ++childId) {
        TableRow row = (TableRow) this.table.getChildAt(childId);
        ThemedCenterCheckBox checkBox;
        ThemedCenterRadioButton radioButton;
        ThemedNotchedSlider slider;
        if (this.answerType == AnswerType.Checkboxes) {
          if (row.getChildCount() > 1) {
            for (int column = 1; column < row.getChildCount(); ++column) {
              checkBox = (ThemedCenterCheckBox) row.getChildAt(column);
              checkBox.skipDraw = true;
              checkBox.buttonDrawable = null;
            }
          }
        } else if (this.answerType == AnswerType.RadioButton) {
          if (row.getChildCount() > 1) {
            for (int column = 1; column < row.getChildCount(); ++column) {
              radioButton = (ThemedCenterRadioButton) row.getChildAt(column);
              radioButton.skipDraw = true;
              radioButton.buttonDrawable = null;
            }
          }
        } else if (this.answerType == AnswerType.LikertSlider) {
          // A slider row holds exactly a label and a slider.
          if (row.getChildCount() == 2) {
            slider = (ThemedNotchedSlider) row.getChildAt(1);
            slider.disabled = true;
            slider.cachedBitmap = null;
            slider.bitmapPaint = null;
            slider.thumbDrawable = null;
            slider.trackDrawable = null;
            slider.overlayDrawable = null;
            slider.notchDrawable = null;
          }
        }
      }
    } catch (Exception e) {
      ;
    }

    // After this, onPrepare, onValidate and isAnswerValid would each dereference a null table, so
    // onRelease must be the last call the screen receives.
    this.table = null;
  }

  @Override
  public void onResume() {
  }

  // load the ratings grid
  @Override
  public void onPrepare() throws SurveyException {
    // onPrepare works in this order: settings, then title and header, then columns, then question
    // order, then stored and baseline state, then rows, then rules, and finally clearing the
    // answers of hidden rows. Each later step depends on the ones before it.
    Question2 screen = this.getScreen();
    this.rowsByQuestionId = new HashMap();

    try {
      // Only the grid type, random order and minimum-answers properties are kept, and a later
      // duplicate replaces an earlier one.
      for (QuestionProperty property : SurveyUtils.loadQuestions(this.getContext(), screen)) {
        if (property.getSetting() == AnswerKind.GridType) {
          this.gridSetting = property;
        } else if (property.getSetting() == AnswerKind.RandomOrder) {
          this.randomOrderSetting = property;
        } else if (property.getSetting() == AnswerKind.MinAnswers) {
          this.minAnswersSetting = property;
        }
      }
    } catch (SurveyException e) {
      // A settings failure returns before the header or any row is built, which leaves the table
      // empty and answered unset.
      return;
    }

    String screenText = screen.title;
    boolean isEntryMode = false;
    // The marker is removed from the displayed title and switches on entry mode, so "Rate
    // these&EntryMode" shows as "Rate these" with a numeric entry grid.
    if (screenText.contains("&EntryMode")) {
      screenText = screenText.replace("&EntryMode", "");
      isEntryMode = true;
    }

    this.setScreenText(screenText);
    this.setHeaderText(screen.description);
    this.applyTextHeightPercent(50, true);
    // The required markers appear only for a minimum above zero, which matches the threshold in
    // isAnswerValid.
    if (this.minAnswersSetting != null && this.minAnswersSetting.getIntValue(0) > 0) {
      this.showRequiredMarkers();
    }

    if (this.gridSetting != null) {
      this.answerType = SettingRegistry.likertTypesByName.get(this.gridSetting.value);
    }

    // Applied after the grid setting, so entry mode wins over whatever that setting names.
    if (isEntryMode) {
      this.answerType = AnswerType.Entry;
    }

    ImageMetadata[] data = ProfileJobs.loadSurveyAssets(this.getContext(), screen);
    // With no columns, rows are still built, but only with their labels, because every cell branch
    // below requires at least one column.
    if (data.length == 0) {
      this.noColumns = true;
    }

    // The header has a blank label cell of weight 2, then one weight-1 cell per column. Body rows
    // use the same weights so their cells line up under the headers.
    TableRow layHead = new TableRow(this.getContext());
    layHead.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    TextView tv1 = new TextView(this.getContext());
    tv1.setText(" ");
    layHead.addView(tv1, new TableRow.LayoutParams(0, -1, 2.0F));

    for (ImageMetadata metaData : data) {
      TextView columnHeader = (TextView) this.getLayoutInflater().inflate(2131493032, (ViewGroup) null);
      columnHeader.setText(metaData.key);
      columnHeader.setContentDescription("Column " + metaData.key);
      layHead.addView(columnHeader, new TableRow.LayoutParams(0, -1, 1.0F));
    }

    this.table.addView(layHead);
    Option[] questions = StateStore.fetchRecords(this.getContext(), screen);
    // The order shuffles when the setting's int value is 1 or its boolean value is true.
    // Arrays.asList writes through to the array, and the copy keeps the shuffled order, which
    // becomes the display order that answered indexes follow.
    if (this.randomOrderSetting != null && (this.randomOrderSetting.getIntValue(0) == 1 || this.randomOrderSetting.getBooleanValue()) && questions.length > 0) {
      List shuffled = Arrays.asList(questions);
      Collections.shuffle(shuffled, new Random());
      questions = new Option[shuffled.size()];
      int index = 0;

      for (Iterator iterator = shuffled.iterator(); iterator.hasNext(); ++index) {
        questions[index] = (Option) iterator.next();
      }
    }

    AnswerRecord record = this.getOrCreateAnswerRecord(true);
    if (record == null) {
      // Without an answer record, nothing can be restored or saved, so preparation fails with code
      // 8.
      throw new SurveyException("Failed to load result for screen.", 8);
    }

    Attachment[] results;
    try {
      // Stored unsent entries come first. The baseline is consulted only when the screen has no
      // stored entries at all, so one stored entry for any question stops baseline restoring for
      // every row.
      results = WorkSpecDao.queryUnsentResults(this.getContext(), record);
    } catch (SurveyException e) {
      throw new SurveyException(8, e);
    }

    ArrayList baseline;
    // Earlier results from the screen's baseline, matched to rows below by question code. A screen
    // without a baseline uses an empty list and restores nothing from it.
    if (this.hasResultBaseline()) {
      baseline = app.util.AppUtils.queryAlarms(this.getContext(), this.getResultBaseline(), screen.placeholder, record.score);
    } else {
      baseline = new ArrayList();
    }

    this.answered = new boolean[questions.length];

    for (int rowIndex = 0; rowIndex < questions.length; ++rowIndex) {
      Option question = questions[rowIndex];
      TableRow row = new TableRow(this.getContext());
      row.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
      row.setPadding(0, 0, 0, 1);
      // The row and its label both carry the question. onValidate reads the label's tag, and the
      // hidden-row clearing reads the row's tag.
      row.setTag(question);
      TextView rowLabel = (TextView) this.getLayoutInflater().inflate(2131493036, (ViewGroup) null);
      rowLabel.setText(question.text);
      rowLabel.setTag(question);
      rowLabel.setContentDescription("Row " + question.text);
      row.addView(rowLabel, new TableRow.LayoutParams(0, -1, 2.0F));

      // Each checkbox column looks for an enabled stored entry for this question and column.
      // Without stored entries, it looks for a baseline result with the same question code that
      // matches the column.
      if (data.length > 0 && this.answerType == AnswerType.Checkboxes) {
        for (ImageMetadata answer : data) {
          Attachment entry = null;
          boolean fromBaseline = false;
          if (results.length > 0) {
            for (Attachment candidate : results) {
              if (candidate.enabled && candidate.belongsToParent(question) && candidate.belongsToSurvey(answer)) {
                entry = candidate;
                this.answered[rowIndex] = true;
                break;
              }
            }
          } else {
            for (Object item : baseline) {
              ScanResult previous = (ScanResult) item;
              if (previous.nameValue != null && previous.nameValue.compareTo(question.code) == 0 && previous.matchesMime(answer)) {
                this.answered[rowIndex] = true;
                // A baseline answer is saved to the record at once, so the record agrees with the
                // box checked below.
                this.saveAnswer(question, answer, true);
                fromBaseline = true;
                break;
              }
            }
          }

          ThemedCenterCheckBox checkBox = (ThemedCenterCheckBox) this.getLayoutInflater().inflate(2131493031, (ViewGroup) null);
          checkBox.setText("");
          checkBox.setTag(answer);
          checkBox.setContentDescription("Column " + answer.key + " Row " + question.text);
          if (fromBaseline || entry != null && entry.enabled) {
            checkBox.setChecked(true);
          }

          checkBox.setOnCheckedChangeListener(this.checkListener);
          row.addView(checkBox, new TableRow.LayoutParams(0, -1, 1.0F));
        }
      } else if (data.length > 0 && this.answerType == AnswerType.Entry) {
        // Each cell shows the text of an enabled stored entry for its question and column. Entry
        // cells never set answered, which is why getQuestionBinaryTotal checks their text instead.
        for (ImageMetadata answer : data) {
          Attachment entry = null;
          if (results.length > 0) {
            for (Attachment candidate : results) {
              if (candidate.enabled && candidate.belongsToParent(question) && candidate.belongsToSurvey(answer)) {
                entry = candidate;
                break;
              }
            }
          }

          ThemedEditText editText = (ThemedEditText) this.getLayoutInflater().inflate(2131493033, (ViewGroup) null);
          editText.setText("");
          editText.setTag(answer);
          editText.setContentDescription("Column " + answer.key + " Row " + question.text);
          if (entry != null && entry.enabled) {
            editText.setText(entry.title);
          }

          // Input is limited to the number input class.
          editText.setInputType(InputType.TYPE_CLASS_NUMBER);
          // Typed text can complete a row, so every edit revalidates the screen.
          editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
              SurveyTableFragment.this.validateAnswer();
            }
          });
          row.addView(editText, new TableRow.LayoutParams(0, -1, 1.0F));
        }
      } else if (data.length > 0) {
        // radio buttons or slider: one stored entry or baseline answer per question
        Attachment entry = null;
        ScanResult previous = null;
        // The row's entry is the first enabled stored entry for the question, whatever its column.
        if (results.length > 0) {
          for (Attachment candidate : results) {
            if (candidate.enabled && candidate.belongsToParent(question)) {
              entry = candidate;
              // An entry that holds no answer does not mark the row answered, though it is
              // still the row's entry.
              if (!candidate.isSurveyIdUnset()) {
                this.answered[rowIndex] = true;
              }
              break;
            }
          }
        } else {
          for (Object item : baseline) {
            ScanResult candidate = (ScanResult) item;
            // Without stored entries, the first baseline result with the question's code marks the
            // row answered.
            if (candidate.nameValue != null && candidate.nameValue.compareTo(question.code) == 0) {
              previous = candidate;
              this.answered[rowIndex] = true;
              break;
            }
          }
        }

        if (this.answerType == AnswerType.RadioButton) {
          for (ImageMetadata answer : data) {
            ThemedCenterRadioButton radioButton = (ThemedCenterRadioButton) this.getLayoutInflater().inflate(2131493035, (ViewGroup) null);
            radioButton.setText("");
            radioButton.setTag(answer);
            radioButton.setContentDescription("Column " + answer.key + " Row " + question.text);
            // A column is checked when the stored entry names it. Otherwise it is checked when the
            // baseline result matches it, in which case the choice is also saved to the record
            // straight away.
            if (entry != null && entry.belongsToSurvey(answer) && entry.enabled) {
              radioButton.setChecked(true);
            } else if (previous != null && previous.matchesMime(answer)) {
              radioButton.setChecked(true);
              this.saveAnswer(question, answer, true);
            }

            radioButton.setOnCheckedChangeListener(this.radioListener);
            row.addView(radioButton, new TableRow.LayoutParams(0, -1, 1.0F));
          }
        } else {
          ThemedNotchedSlider slider = (ThemedNotchedSlider) this.getLayoutInflater().inflate(2131493034, (ViewGroup) null);
          // One notch per column. The tag holds the whole column array, so a notch index maps
          // directly to its answer in onValidate and in the hidden-row clearing.
          slider.setMax(data.length);
          slider.setTag(data);
          slider.setContentDescription("Row " + question.text + " Scale");
          slider.setOnNotchedSliderValueChangedListener(this.sliderListener);
          // The selection comes from the stored entry's column, or else the baseline's column, or
          // else the middle notch: with 5 columns that is notch 5/2 = 2. The middle default leaves
          // answered false, so an untouched slider counts as unanswered and its value is not
          // saved.
          if (entry != null && entry.enabled && !entry.isSurveyIdUnset()) {
            for (int notch = 0; notch < data.length; ++notch) {
              if (entry.belongsToSurvey(data[notch])) {
                slider.setSelected(notch);
                this.answered[rowIndex] = true;
                break;
              }
            }
          } else if (previous != null) {
            for (int notch = 0; notch < data.length; ++notch) {
              if (previous.matchesMime(data[notch])) {
                slider.setSelected(notch);
                this.answered[rowIndex] = true;
                this.saveAnswer(question, data[notch], true);
                break;
              }
            }
          } else {
            slider.setSelected(data.length / 2);
          }

          // A weight equal to the column count lets the slider span exactly the header cells,
          // which have weight 1 each.
          row.addView(slider, new TableRow.LayoutParams(0, -1, (float) data.length));
        }
      }

      this.table.addView(row);
      // Keyed by the question id the rules name (the option's position) so the show and hide
      // rules below can find the row.
      this.rowsByQuestionId.put(question.position, row);
    }

    ArrayList rules;
    try {
      // These are the screen's rules. A failure is logged and the rule pass is skipped.
      rules = FontFileUtil.queryByKey(this.getContext(), this.getScreen());
    } catch (SurveyException e) {
      DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
      rules = null;
    }

    if (rules != null) {
      // apply show/hide rules to the question rows
      boolean rulesApplied = true;
      for (Object item : rules) {
        Validation rule = (Validation) item;
        // Only rules that target a row id can show or hide a row.
        if (rule.minId == null) {
          continue;
        }

        try {
          Context context = getContext();
          AnswerRecord result = getOrCreateAnswerRecord(true);
          // When a rule's condition holds, HIDE sets its row to GONE and SHOW sets it to VISIBLE.
          // Later rules for the same id override earlier ones, and ids with no matching row are
          // ignored.
          if (FontFileUtil.queryConditionTree(context, rule, result.recordId, result.score)) {
            if (rule.getAction() == RuleAction.HIDE) {
              if (this.rowsByQuestionId.containsKey(rule.minId)) {
                ((TableRow) this.rowsByQuestionId.get(rule.minId)).setVisibility(View.GONE);
              }
            } else if (rule.getAction() == RuleAction.SHOW) {
              if (this.rowsByQuestionId.containsKey(rule.minId)) {
                ((TableRow) this.rowsByQuestionId.get(rule.minId)).setVisibility(View.VISIBLE);
              }
            }
          }
        } catch (SurveyException e) {
          DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
          // Any failure stops the rule pass and also skips the clearing below, so rows hidden
          // before the failure keep their answers.
          rulesApplied = false;
          break;
        }
      }

      if (rulesApplied) {
        // clear the answers of hidden rows
        if (this.answerType == AnswerType.Checkboxes) {
          for (int childId = 1; childId < this.table.getChildCount(); ++childId) {
            TableRow hiddenRow = (TableRow) this.table.getChildAt(childId);
            Option rowQuestion = (Option) hiddenRow.getTag();
            if (hiddenRow.getVisibility() == View.GONE) {
              for (int column = 1; column < hiddenRow.getChildCount(); ++column) {
                ThemedCenterCheckBox checkBox = (ThemedCenterCheckBox) hiddenRow.getChildAt(column);
                if (checkBox.isChecked()) {
                  ImageMetadata answer = (ImageMetadata) checkBox.getTag();
                  checkBox.setChecked(false);

                  try {
                    SurveyHelper.updateSelection(this.getContext(), this.getOrCreateAnswerRecord(true), rowQuestion, answer, false);
                  } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(SurveyTableFragment.class, e);
                  }
                }

                // Cleared whether or not a box was checked. A hidden row is ignored by
                // getQuestionBinaryTotal in either case.
                this.answered[childId - 1] = false;
              }
            }
          }
        } else {
          for (int childId = 1; childId < this.table.getChildCount(); ++childId) {
            TableRow hiddenRow = (TableRow) this.table.getChildAt(childId);
            Option rowQuestion = (Option) hiddenRow.getTag();
            if (hiddenRow.getVisibility() == View.GONE) {
              ImageMetadata answer;
              if (this.answerType == AnswerType.RadioButton) {
                for (int column = 1; column < hiddenRow.getChildCount(); ++column) {
                  ThemedCenterRadioButton radioButton = (ThemedCenterRadioButton) hiddenRow.getChildAt(column);
                  if (radioButton.isChecked()) {
                    answer = (ImageMetadata) radioButton.getTag();
                    radioButton.setChecked(false);

                    try {
                      SurveyHelper.updateSelection(this.getContext(), this.getOrCreateAnswerRecord(true), rowQuestion, answer, false);
                    } catch (SurveyException e) {
                      DiagnosticsLogger.logAppException(SurveyTableFragment.class, e);
                    }
                  }

                  this.answered[childId - 1] = false;
                }
              } else {
                ThemedNotchedSlider slider = (ThemedNotchedSlider) hiddenRow.getChildAt(1);
                if (this.answered[childId - 1]) {
                  // The answer is read before the notch is reset, so the deselection written below
                  // names the value the slider held.
                  answer = ((ImageMetadata[]) slider.getTag())[slider.getSelected()];
                  // Resets to the middle notch directly and then invalidates so the slider
                  // redraws.
                  slider.selectedIndex = slider.notchCount / 2;
                  slider.invalidate();

                  try {
                    SurveyHelper.updateSelection(this.getContext(), this.getOrCreateAnswerRecord(true), rowQuestion, answer, false);
                  } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(SurveyTableFragment.class, e);
                  }
                }

                this.answered[childId - 1] = false;
              }
            }
          }
        }
      }
    }

    // Starts only for slider grids, only when no start is pending and the animator is not already
    // running.
    if (this.answerType == AnswerType.LikertSlider && !this.refreshPending && !this.animator.isAlive()) {
      this.refreshPending = true;
      this.animator.start();
    }
  }

  // store the grid's answers in the result
  @Override
  public void onValidate() throws SurveyException {
    // Waits for a running fade to end, polling every 50 ms for at most 50 polls, about 2.5
    // seconds.
    for(int waited = 0; this.fading && waited++ < 50; ) {
        try {
            Thread.sleep(50L);
        } catch(InterruptedException e) {
            ;
        }
    }

    // Loads the same record and unsent entries as onPrepare, so each cell can be matched against
    // what is stored.
    AnswerRecord record = this.getOrCreateAnswerRecord(true);
    if(record == null) {
        throw new SurveyException("Failed to load result for screen.", 8);
    } else {
        Attachment[] results;
        try {
            results = WorkSpecDao.queryUnsentResults(this.getContext(), record);
        } catch (SurveyException e) {
            throw new SurveyException(8, e);
        }

        Attachment entry;
        int rowIndex;
        // For each checkbox cell, any stored entry for the question and column is matched, enabled
        // or not. If the box is checked and has no entry, an entry is inserted with the column key
        // as its text. If it is unchecked and has no entry, nothing changes. If it is unchecked
        // with an enabled entry, the entry is disabled. If it is checked with a disabled entry,
        // the entry is re-enabled. Each write marks the result changed.
        if(this.answerType == AnswerType.Checkboxes) {
            for(rowIndex = 1; rowIndex < this.table.getChildCount(); ++rowIndex) {
                TableRow row = (TableRow)this.table.getChildAt(rowIndex);
                Option question = (Option)((TextView)row.getChildAt(0)).getTag();
                boolean anyChecked = false;

                for(int column = 1; column < row.getChildCount(); ++column) {
                    ThemedCenterCheckBox checkBox = (ThemedCenterCheckBox)row.getChildAt(column);
                    ImageMetadata answer = (ImageMetadata)checkBox.getTag();
                    entry = null;
                    if(results.length > 0) {
                        for(int index = 0; index < results.length; ++index) {
                            if(results[index].belongsToParent(question) && results[index].belongsToSurvey(answer)) {
                                entry = results[index];
                                break;
                            }
                        }
                    }

                    if(checkBox.isChecked() && entry == null) {
                        this.setResultChanged(true);
                        WorkSpecDao.insertAnswer(this.getContext(), record, question, answer, true, answer.key);
                        anyChecked = true;
                    } else if(entry == null) {
                        continue;
                    } else if(!checkBox.isChecked()) {
                        if(entry.enabled) {
                            this.setResultChanged(true);
                            entry.enabled = false;
                            WorkSpecDao.updateResult(this.getContext(), entry);
                        }
                    } else if(!entry.enabled) {
                        this.setResultChanged(true);
                        entry.enabled = true;
                        WorkSpecDao.updateResult(this.getContext(), entry);
                        anyChecked = true;
                    } else {
                        anyChecked = true;
                    }
                }

                // When the row has a checked answer, the row's empty-answer entries are
                // deactivated. Otherwise the row gets an active entry with no answer.
                if(anyChecked) {
                    if(results.length > 0) {
                        for(int index = 0; index < results.length; ++index) {
                            if(results[index].belongsToParent(question) && results[index].isSurveyIdUnset()) {
                                if(results[index].enabled) {
                                    this.setResultChanged(true);
                                }

                                // Every empty-answer entry for the row is written as disabled, but
                                // the result is only marked changed when one was enabled before.
                                results[index].enabled = false;
                                WorkSpecDao.updateResult(this.getContext(), results[index]);
                            }
                        }
                    }
                } else {
                    entry = null;
                    if(results.length > 0) {
                        for(int index = 0; index < results.length; ++index) {
                            if(results[index].belongsToParent(question) && results[index].isSurveyIdUnset()) {
                                entry = results[index];
                                break;
                            }
                        }
                    }

                    // With no empty-answer entry, one is inserted. A disabled one is rewritten
                    // through updateAnswer with no answer, and an enabled one is left alone.
                    if(entry == null) {
                        this.setResultChanged(true);
                        WorkSpecDao.insertAnswer(this.getContext(), record, question, (ImageMetadata)null, true, (String)null);
                    } else if(!entry.enabled) {
                        if(!WorkSpecDao.matches(entry, question, (ImageMetadata)null, true, (String)null)) {
                            this.setResultChanged(true);
                        }

                        WorkSpecDao.updateAnswer(this.getContext(), entry, question, (ImageMetadata)null, true, (String)null);
                    }
                }
            }
        } else if(this.answerType == AnswerType.Entry) {
            // For each entry cell, empty text disables an enabled entry, new text inserts an entry
            // holding the text, and changed text updates the matched entry. Unchanged text writes
            // nothing.
            for(rowIndex = 1; rowIndex < this.table.getChildCount(); ++rowIndex) {
                TableRow row = (TableRow)this.table.getChildAt(rowIndex);
                Option question = (Option)((TextView)row.getChildAt(0)).getTag();

                for(int column = 1; column < row.getChildCount(); ++column) {
                    ThemedEditText editText = (ThemedEditText)row.getChildAt(column);
                    ImageMetadata answer = (ImageMetadata)editText.getTag();
                    entry = null;
                    if(results.length > 0) {
                        for(int index = 0; index < results.length; ++index) {
                            if(results[index].belongsToParent(question) && results[index].belongsToSurvey(answer)) {
                                entry = results[index];
                                break;
                            }
                        }
                    }

                    String text = editText.getText().toString();
                    if(text.length() == 0) {
                        if(entry != null && entry.enabled) {
                            this.setResultChanged(true);
                            entry.enabled = false;
                            WorkSpecDao.updateResult(this.getContext(), entry);
                        }
                    } else if(entry == null) {
                        this.setResultChanged(true);
                        WorkSpecDao.insertAnswer(this.getContext(), record, question, answer, true, text);
                    } else if(!WorkSpecDao.matches(entry, question, answer, true, text)) {
                        this.setResultChanged(true);
                        WorkSpecDao.updateAnswer(this.getContext(), entry, question, answer, true, text);
                    }
                }
            }
        } else {
            // The row entry is the first stored entry for the question, enabled or not, so one
            // entry per row is reused for whichever answer the row holds.
            for(rowIndex = 1; rowIndex < this.table.getChildCount(); ++rowIndex) {
                TableRow row = (TableRow)this.table.getChildAt(rowIndex);
                Option question = (Option)((TextView)row.getChildAt(0)).getTag();
                Attachment rowEntry = null;
                if(results.length > 0) {
                    for(int index = 0; index < results.length; ++index) {
                        if(results[index].belongsToParent(question)) {
                            rowEntry = results[index];
                            break;
                        }
                    }
                }

                if(this.answerType == AnswerType.RadioButton) {
                    ThemedCenterRadioButton checkedButton = null;

                    for(int column = 1; column < row.getChildCount(); ++column) {
                        ThemedCenterRadioButton radioButton = (ThemedCenterRadioButton)row.getChildAt(column);
                        if(radioButton.isChecked()) {
                            checkedButton = radioButton;
                            break;
                        }
                    }

                    if(checkedButton != null) {
                        ImageMetadata answer = (ImageMetadata)checkedButton.getTag();
                        if(rowEntry == null) {
                            this.setResultChanged(true);
                            rowEntry = WorkSpecDao.insertAnswer(this.getContext(), record, question, answer, true, answer.key);
                        } else if(!rowEntry.belongsToSurvey(answer) || !rowEntry.enabled) {
                            if(!WorkSpecDao.matches(rowEntry, question, answer, true, answer.key)) {
                                this.setResultChanged(true);
                            }

                            WorkSpecDao.updateAnswer(this.getContext(), rowEntry, question, answer, true, answer.key);
                        }
                    } else if(rowEntry != null) {
                        if(rowEntry.enabled) {
                            this.setResultChanged(true);
                        }

                        // With no button checked, the row's entry is disabled, and the step at the
                        // end of the loop then rewrites it as an entry with no answer.
                        rowEntry.enabled = false;
                        WorkSpecDao.updateResult(this.getContext(), rowEntry);
                    }
                } else if(this.answerType == AnswerType.LikertSlider) {
                    ThemedNotchedSlider slider = (ThemedNotchedSlider)row.getChildAt(1);
                    ImageMetadata answer = ((ImageMetadata[])slider.getTag())[slider.getSelected()];
                    // Saving follows the answered flag rather than the slider position, so a
                    // slider still on its default middle notch writes no value.
                    if(this.answered[rowIndex - 1]) {
                        if(rowEntry == null) {
                            this.setResultChanged(true);
                            rowEntry = WorkSpecDao.insertAnswer(this.getContext(), record, question, answer, true, answer.key);
                        } else {
                            if(!WorkSpecDao.matches(rowEntry, question, answer, true, answer.key)) {
                                this.setResultChanged(true);
                            }

                            WorkSpecDao.updateAnswer(this.getContext(), rowEntry, question, answer, true, answer.key);
                        }
                    } else if(rowEntry != null) {
                        rowEntry.enabled = false;
                        WorkSpecDao.updateResult(this.getContext(), rowEntry);
                    }
                }

                // A row left with no entry gets a new entry with no answer. An entry that ended up
                // disabled is rewritten through updateAnswer with no answer and marks the result
                // changed only when that rewrite alters it.
                if(rowEntry == null) {
                    this.setResultChanged(true);
                    WorkSpecDao.insertAnswer(this.getContext(), record, question, (ImageMetadata)null, true, (String)null);
                } else if(!rowEntry.enabled) {
                    if(!WorkSpecDao.matches(rowEntry, question, (ImageMetadata)null, true, (String)null)) {
                        this.setResultChanged(true);
                    }

                    WorkSpecDao.updateAnswer(this.getContext(), rowEntry, question, (ImageMetadata)null, true, (String)null);
                }
            }
        }

    }
  }

  @Override
  public void onScreenShown() {
    // The fade starts only when validateAnswer reports a problem and no fade is already running.
    // Setting fading first prevents a second start and makes onValidate wait for this fade.
    if(!this.validateAnswer() && !this.fading) {
      this.fading = true;
      this.alpha = 255;
      ValidationFadeThread fadeThread = new ValidationFadeThread(this, 0);
      fadeThread.start();
    }

  }

}
