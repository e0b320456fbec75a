/*
 * Shows one survey question as a set of answer choices, either as check box or radio rows in a
 * vertical list or as image check boxes in a flow layout, optionally with a free-text "other"
 * field. onPrepare reads the question's properties, loads and orders the answers, builds the views
 * and restores earlier picks from unsent results or baseline scan results, then applies the
 * screen's show/hide rules and deselects hidden answers. While the screen is open, setSelection
 * and saveSelection persist each change at once, and isAnswerValid checks the minimum count and
 * the other field's input. onValidate then reconciles every check state with the stored
 * attachments, inserting new ones or updating existing ones. Most callbacks branch on
 * selectableImages, and the list-mode loops must skip the other field's row.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyEngineEditText;
import com.teltaria.engine.widget.SurveyEngineTextView;
import com.teltaria.engine.widget.ThemedAnswerTextView;

import app.survey.db.ScanResult;
import app.survey.db.SurveyDatabase;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.font.FontFileUtil;
import app.survey.job.ProfileJobs;
import work.runtime.WorkSpecDao;
import listener.TextWatcherAdapter;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.AttributeType;
import app.survey.model.ImageMetadata;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.RuleAction;
import app.survey.model.Validation;
import app.survey.SurveyUtils;
import survey2.SurveyHelper;
import app.theme.BarcodeScannerController;
import app.theme.TextStyleManager;
import app.util.AppUtils;
import app.survey.widget.FlowLayout;
import app.survey.widget.ImageTextCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The class has two layouts, chosen by the selectableImages property. In image mode, imageLayout
 * holds one ImageTextCheckBox per answer. In list mode, answerList holds inflated rows, and each
 * row carries its button and answer as tags. Property fields stay null until onPrepare fills them,
 * so every reader checks them for null first.
 */
public final class MultipleChoiceScreen extends BaseSurveyScreen {
    /**
     * Editor action listener attached to the other field in onPrepare and dropped again in
     * onRelease.
     */
    public DoneActionListener doneListener;
    public SurveyEngineEditText otherEditText;
    public ScrollView scrollView;
    public LinearLayout answerList;
    public View otherContainer = null;
    /**
     * Set by onPrepare only when maxAnswers is exactly 1, and it selects the radio-row layout
     * instead of the check box row.
     */
    public boolean radioMode = false;
    /**
     * True only in list mode when both otherAnswerId and keyboardType exist. Loops test it
     * together with otherContainer because that row has no q_checkbox tag and cannot be cast to a
     * button.
     */
    public boolean hasOtherField = false;
    /**
     * Button of the answer whose recordId equals otherAnswerId. saveSelection compares against it
     * so that selecting that answer also stores the numeric value.
     */
    public CompoundButton otherButton = null;
    /**
     * Key of the other answer once onPrepare has moved it to the end. It stays an empty string
     * when no answer matches otherAnswerId.
     */
    public String otherAnswerText;
    public SurveyEngineTextView errorText;
    /**
     * Set each time the screen is shown and consumed by the first isAnswerValid call that finds
     * the other field empty, so the fail message appears at most once per showing.
     */
    public boolean flashRequested = false;
    /**
     * Question properties matched by setting kind in onPrepare. Each stays null when the screen
     * does not define it, and a null property behaves like its default: no shuffle, minimum 0, no
     * limit, no other field, list mode.
     */
    public QuestionProperty randomOrder;
    public QuestionProperty minAnswers;
    public QuestionProperty maxAnswers;
    public QuestionProperty otherAnswerId;
    public QuestionProperty otherDeselectAll;
    public QuestionProperty selectableImages;
    public QuestionProperty showLabels;
    public QuestionProperty keyboardType;
    public QuestionProperty regEx;
    public QuestionProperty regExFailMessage;
    public QuestionProperty smallImages;

    /**
     * Text watcher added to the other field after its initial text is set, with code 2 passed to
     * the adapter.
     */
    public TextWatcherAdapter otherTextWatcher;

    /**
     * Maps each answer's recordId to its row view or image check box so that show/hide rules can
     * find the view for a target id. In image mode, the other answer has no entry.
     */
    public HashMap answerViews;

    /**
     * Code 0 is attached to list rows and code 1 to image check boxes in onPrepare.
     */
    public final AnswerClickListener answerClickListener = new AnswerClickListener(this, 0);
    public final AnswerClickListener imageClickListener = new AnswerClickListener(this, 1);

    public ThemedAnswerTextView subtitleView;
    public FlowLayout imageLayout;
    /**
     * asyncPending is raised by onAttach in image mode and cleared by onDetach and onRelease,
     * which also set detached.
     */
    public boolean asyncPending = false;
    public boolean detached = false;
    /**
     * Runnable that onAttach starts on a new thread when the screen uses selectable images.
     */
    public final DeferredAction deferredAction = new DeferredAction(3, this);

    /**
     * Reset to 255 whenever the invalid-answer flash starts.
     */
    public int textAlpha;
    /**
     * Polled by onValidate, which waits while it is set.
     */
    public boolean animating = false;

    /**
     * setContentView must run before the findViewById calls, or they would return null. Answer
     * views are created later in onPrepare, not here.
     */
    public MultipleChoiceScreen(SurveyActivity paramSurveyActivity, Question2 paramScreen, SurveyScreenListener paramSurveyScreenListener) {
        super(paramSurveyActivity, paramScreen, paramSurveyScreenListener);
        this.doneListener = new DoneActionListener();
        this.otherTextWatcher = new TextWatcherAdapter(this, 2);
        setContentView(R.layout.multiplechoice);
        this.scrollView = ((ScrollView)findViewById(R.id.scroller));
        this.answerList = ((LinearLayout)findViewById(R.id.answer_list));
        // Keeps the scrollbar drawn instead of letting it fade, so a long answer list shows it can
        // scroll.
        this.scrollView.setScrollbarFadingEnabled(false);
        this.subtitleView = ((ThemedAnswerTextView)findViewById(R.id.text));
        // Linked-border screens use the alternate text color, and the answer labels in onPrepare
        // do the same.
        if (isLinkedBorder())
            subtitleView.enableAltColor();

    }

    /**
     * Unchecks every answer except the given view. Each answer goes through setSelection, so each
     * change is also persisted. In image mode it walks imageLayout. In list mode it walks
     * answerList, skips the other field's row, and when the cleared answer is the other answer it
     * also hides that field and the keyboard.
     */
    public static void uncheckOthers( MultipleChoiceScreen paramMultipleChoiceScreen, View paramView)
    {
        int childCount;
        if ((paramMultipleChoiceScreen.selectableImages!=null) && (paramMultipleChoiceScreen.selectableImages.getBooleanValue())) {
            childCount = paramMultipleChoiceScreen.imageLayout.getChildCount();
            for (int i=0; i<childCount; i++) {
                View localView = paramMultipleChoiceScreen.imageLayout.getChildAt(i);
                if (localView!=paramView) {
                    ImageMetadata localImageMetadata = (ImageMetadata)localView.getTag(R.id.q_tag);
                    paramMultipleChoiceScreen.setSelection((CompoundButton)localView, localImageMetadata, false);
                }
            }
            return;
        }
        int childCount2 = paramMultipleChoiceScreen.answerList.getChildCount();
        for (int i=0; i<childCount2; i++ ) {
            View localView = paramMultipleChoiceScreen.answerList.getChildAt(i);
            // The other field's row is excluded because it carries no q_checkbox tag; the tapped
            // view itself is excluded so it keeps its state.
            if (!((localView == paramMultipleChoiceScreen.otherContainer)&&(paramMultipleChoiceScreen.hasOtherField)) &&
                    (localView!=paramView)) {
                CompoundButton localCompoundButton = (CompoundButton)localView.getTag(R.id.q_checkbox);
                 ImageMetadata localImageMetadata = (ImageMetadata)localView.getTag(R.id.q_tag);
                paramMultipleChoiceScreen.setSelection(localCompoundButton, localImageMetadata, false);
                // getIntValue(0) yields 0 when the property has no value, so the comparison then
                // matches only an answer whose recordId is 0.
                if ((paramMultipleChoiceScreen.otherAnswerId!=null) && (paramMultipleChoiceScreen.hasOtherField) &&
                        (localImageMetadata.recordId == paramMultipleChoiceScreen.otherAnswerId.getIntValue(0))) {
                    paramMultipleChoiceScreen.otherContainer.setVisibility(View.GONE);
                    paramMultipleChoiceScreen.hideKeyboard();
                }
            }
        }
    }

    /**
     * Static access to the private count, for callers that hold the screen as a parameter.
     */
    public static int countChecked( MultipleChoiceScreen paramMultipleChoiceScreen) {
        return paramMultipleChoiceScreen.getCheckedCount();
    }

    /**
     * Loads the rules joined to one answer and runs each rule whose condition tree holds for the
     * current answer record's id and score. A failed query or a failed evaluation is logged and
     * ends the method, so the rules after a failing one are not checked. Only runRule acts on a
     * rule that holds.
     */
    public static void applyRules( MultipleChoiceScreen paramMultipleChoiceScreen, ImageMetadata imageAnswer) {
        ArrayList rules = null;
        try {
            rules = FontFileUtil.queryJoined(paramMultipleChoiceScreen.getContext(), paramMultipleChoiceScreen.getScreen(), null, imageAnswer);
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
            return;
        }
        int size = rules.size();
        DiagnosticsLogger.logDebug(MultipleChoiceScreen.class, "Got " + size + " rules for answer");

        Iterator ruleIt = rules.iterator();
        while(ruleIt.hasNext()){
            Validation localValidation  = (Validation)ruleIt.next();
            try {
                Context context = paramMultipleChoiceScreen.getContext();
                // The record is fetched again for each rule and created if missing, so every rule
                // sees the same record that the selections are saved under.
                AnswerRecord record = paramMultipleChoiceScreen.getOrCreateAnswerRecord(true);
                if ( FontFileUtil.queryConditionTree(context,
                        localValidation, record.recordId,
                        record.score)) {
                    long ruleId = localValidation.surveyId;
                    DiagnosticsLogger.logDebug(MultipleChoiceScreen.class, "Rule " + ruleId + " is valid for answer");
                    paramMultipleChoiceScreen.runRule(localValidation);
                }
                else {
                    long ruleId = localValidation.surveyId;
                    DiagnosticsLogger.logDebug(MultipleChoiceScreen.class, "Rule " + ruleId + " is invalid for answer");
                }
            } catch (SurveyException localSurveyException1) {
                DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, localSurveyException1);
                return;
            }
        }
        return;
    }

    /**
     * Shows a dialog whose body is formatted with the configured maximum. For example, maxAnswers
     * 3 fills in 3, and a missing property fills in 0.
     */
    public static void showMaxAnswersDialog( MultipleChoiceScreen paramMultipleChoiceScreen) {
        String str1 = AppHelper.getString(paramMultipleChoiceScreen.getContext(), R.string.maxselectionsdialogtitle);
        int i = 0;
        if (paramMultipleChoiceScreen.maxAnswers!=null) {
            i = paramMultipleChoiceScreen.maxAnswers.getIntValue(0);
        }
        Object[] arrayOfObject = { Integer.valueOf(i) };
        String str2 = AppHelper.getFormattedString(R.string.maxselectionsdialogbody, paramMultipleChoiceScreen.getContext(), arrayOfObject);
        app.dialog.AppUtils.showDialog(paramMultipleChoiceScreen.getContext(), str1, str2);
    }

    /**
     * Counts the checked answers in whichever layout is active. In list mode the other field's row
     * is skipped because it has no button. For example, four answer rows with two checked plus the
     * field row gives 2. Hidden answers still count if checked, which is why onPrepare unchecks
     * them.
     */
    private int getCheckedCount() {
        int cnt = 0;
        if ((this.selectableImages!=null) && (this.selectableImages.getBooleanValue())) {
            int childCount = this.imageLayout.getChildCount();
            for (int i=0; i<childCount; i++) {
                if (((ImageTextCheckBox)this.imageLayout.getChildAt(i)).isChecked())
                    ++cnt;
            }
            return cnt;
        }
        int childCount = this.answerList.getChildCount();
        for (int i=0; i<childCount; i++ ) {
            View localView = this.answerList.getChildAt(i);
            if ((!this.hasOtherField) || (localView != this.otherContainer))
                if (((CompoundButton)localView.getTag(R.id.q_checkbox)).isChecked())
                    ++cnt;
        }
        return cnt;
    }

    @Override
    public final void focusAndShowKeyboard(View view) {
        // The keyboard is requested only while the other field is present and visible; otherwise
        // the call is dropped.
        if ((!this.hasOtherField) || (this.otherContainer == null) || (this.otherContainer.getVisibility() != View.VISIBLE))
            return;
        super.focusAndShowKeyboard(view);
    }

    /**
     * Hides the view registered for a rule target and ignores ids with no view. It does not
     * uncheck the answer; onPrepare clears hidden checked answers after it applies all rules.
     * Hiding the other answer also hides its text field and closes the keyboard.
     */
    public final void hideAnswer(long ruleTargetId) {
        if (answerViews.containsKey(ruleTargetId)) {
            View view = (View)answerViews.get(ruleTargetId);
            view.setVisibility(View.GONE);
            if ((this.otherAnswerId!=null) && (this.hasOtherField) && (ruleTargetId == this.otherAnswerId.getIntValue(0))) {
                this.otherContainer.setVisibility(View.GONE);
                hideKeyboard();
            }
        }
    }

    /**
     * Only MSGBOX rules have a visible effect here, showing the rule's title and message. Any
     * other action type is logged and otherwise ignored.
     */
    public final void runRule(Validation rule) {
        long ruleId = rule.surveyId;
        int ruleType = rule.actionCode;
        DiagnosticsLogger.logDebug(MultipleChoiceScreen.class, "Running rule "+ruleId +" of type "+ruleType);
        if (rule.getAction() == RuleAction.MSGBOX) {
            app.dialog.AppUtils.showDialog(getContext(), rule.title, rule.message);
        }
    }

    /**
     * Persists one answer's state into the answer record and does nothing when the answer metadata
     * is null. For the other answer it also stores or clears the numeric value. Storage errors are
     * logged, not thrown, so the check box can show a state that was not saved.
     */
    public final void saveSelection( CompoundButton paramCompoundButton, ImageMetadata paramImageMetadata, boolean paramBoolean) {
        if (paramImageMetadata == null)
            return;
        try {
            SurveyHelper.updateSelection(getContext(), getOrCreateAnswerRecord(true), null, paramImageMetadata, paramBoolean);
            if (paramCompoundButton == this.otherButton) {
                saveNumeric(paramImageMetadata, paramBoolean);
            }
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
        }
    }

    /**
     * Changes the button only when its state differs, but persists the requested state either way.
     * For example, asking for true on an already checked box writes true again and returns false.
     * The return value tells callers whether the visible state actually changed.
     */
    public final boolean setSelection( CompoundButton paramCompoundButton, ImageMetadata paramImageMetadata, boolean paramBoolean) {
        if (paramCompoundButton.isChecked()!=paramBoolean) {
            paramCompoundButton.setChecked(paramBoolean);
            saveSelection(paramCompoundButton, paramImageMetadata, paramBoolean);
            return true;
        }
        saveSelection(paramCompoundButton, paramImageMetadata, paramBoolean);
        return false;
    }

    /**
     * Acts only when the other field uses the Numeric keyboard type. Selecting with non-empty text
     * parses it, so "42" is stored as 42. Deselecting, or empty text, clears the stored value with
     * a null "INTEGER" entry. Text that does not parse, such as "4x", is logged and leaves the
     * stored value as it was.
     */
    public final void saveNumeric(ImageMetadata answer, boolean paramBoolean) {
        if ((this.keyboardType==null) || (this.keyboardType.getValueType() != AttributeType.Numeric))
            return;
        try {
            if ((paramBoolean) && (this.otherEditText.getText().length() > 0)) {
                Long v = Long.valueOf(Long.parseLong(this.otherEditText.getText().toString()));
                SurveyDatabase.updateConditionsInt(getContext(), getOrCreateAnswerRecord(true), null, answer, v);
                return;
            }
            SurveyDatabase.updateConditions(getContext(), getOrCreateAnswerRecord(true), null, answer, null, "INTEGER");

            return ;
        } catch (NumberFormatException e) {
            DiagnosticsLogger.logThrowable(MultipleChoiceScreen.class, e);
            return ;
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
        }
    }

    @Override
    public final boolean isInteractive() {
        // The screen counts as interactive only while the other field is on screen, which is the
        // only place for typed input.
        if ((this.hasOtherField) && (this.otherContainer != null) && (this.otherContainer.getVisibility() == View.VISIBLE))
            return true;
        return false;
    }

    @Override
    public final boolean isAnswerValid() {
        // Checks run in order: minimum count, then, only while the other field is visible, that it
        // is not empty, then the regex. Each failing step returns false before the subtitle color
        // is restored.
        int min = 0;
        if (this.minAnswers!=null) {
            min = this.minAnswers.getIntValue(0);
        }
        // With minAnswers 2 and one box checked, this returns false. With no minAnswers property,
        // the minimum is 0 and the check always passes.
        if (getCheckedCount() < min)
            return false;
        if ((this.hasOtherField) && (this.otherContainer != null) && (this.otherEditText!=null) && (this.otherContainer.getVisibility() == View.VISIBLE)) {
            // An empty other field is never valid. Only the first failure after the screen is
            // shown also writes the fail message, and only when a message property exists.
            if (this.otherEditText.getText().length() == 0) {
                if (this.flashRequested) {
                    this.flashRequested = false;
                    if (this.regExFailMessage!=null) {
                        this.errorText.setTextColor(Color.BLACK);
                        this.errorText.setText(this.regExFailMessage.value);
                        return false;
                    }
                }
                return false;
            }
            boolean regexOK = true;
            if (this.regEx!=null) {
                String localObject = this.regEx.value;
                try {
                    CharSequence input = this.otherEditText.getText();
                    // Pattern.matches requires the whole input to match, so the pattern "[0-9]+"
                    // rejects "12a". A pattern that fails to compile counts as a match.
                    regexOK = Pattern.matches(localObject, input);
                } catch (Exception localException) {
                    regexOK = true;
                }
            }
            // Without a keyboardType property, the field is treated as plain text.
            AttributeType keyType = AttributeType.Text;
            if (this.keyboardType != null) {
                keyType = this.keyboardType.getValueType();
            }
            // For text-type fields, a non-empty entry that fails the regex is still accepted. Only
            // other keyboard types (for example Numeric) reach the rejection below.
            if ((! regexOK) && (keyType == AttributeType.Text) && (this.otherEditText.getText().length() > 0) ) {
                this.subtitleView.updateTextColor();
                return true;
            }
            if (!regexOK) {
                if (this.regExFailMessage!=null) {
                    this.errorText.setTextColor(Color.BLACK);
                    this.errorText.setText(this.regExFailMessage.value);
                }
                return false;
            } else {
                // Clears a message left by an earlier failed check once the input matches.
                this.errorText.setText("");
            }
        }
        // Restores the subtitle color that onScreenShown may have set to red.
        this.subtitleView.updateTextColor();
        return true;
    }

    @Override
    public final void onRelease() {
        // The same two flags as onDetach are set first, then the view and property references are
        // dropped. After this the screen cannot be prepared or validated again without rebuilding.
        this.detached = true;
        this.asyncPending = false;
        this.answerList = null;
        this.scrollView = null;
        this.subtitleView = null;
        if (this.imageLayout != null) {
            int childCount = this.imageLayout.getChildCount();
            for (int i=0; i<childCount; i++) {
                // Each pass removes index 0 because removal shifts the remaining children down.
                // The loop count was read before any removal, so every child is visited once.
                ImageTextCheckBox localImageTextCheckBox = (ImageTextCheckBox)this.imageLayout.getChildAt(0);
                this.imageLayout.removeViewAt(0);
                if (localImageTextCheckBox.image != null)
                    localImageTextCheckBox.image = null;
                localImageTextCheckBox.bitmap = null;
            }
            this.imageLayout = null;
        }
        this.otherButton = null;
        this.otherAnswerText = null;
        // The listeners are detached from the field before it is released; the listener objects
        // themselves are dropped too.
        if (this.otherEditText!=null) {
            this.otherEditText.setOnEditorActionListener(null);
            this.doneListener = null;
            this.otherEditText.addTextChangedListener(null);
            this.otherTextWatcher = null;
        }
        this.otherEditText = null;
        this.errorText = null;
        this.otherContainer = null;
        this.randomOrder = null;
        this.minAnswers = null;
        this.maxAnswers = null;
        this.otherAnswerId = null;
        this.otherDeselectAll = null;
        this.selectableImages = null;
        this.showLabels = null;
        this.keyboardType = null;
        this.regEx = null;
        this.regExFailMessage = null;
    }

    @Override
    public final void onScreenShown() {
        // Arms the one-time error message in isAnswerValid. The animating flag stays set until the
        // animation work clears it, and onValidate waits on it.
        this.flashRequested = true;
        // validateAnswer comes from the base class. When it fails and no flash is running, the
        // subtitle turns red, the fade animation restarts, and a thread with code 2 takes over.
        // The animating check keeps a second showing from stacking another flash.
        if (!validateAnswer() &&(!this.animating)) {
            this.animating = true;
            this.textAlpha = 255;
            this.subtitleView.setTextColor(getContext().getResources().getColor(R.color.preview_red));
            AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.two_fade_transition);
            this.subtitleView.clearAnimation();
            this.subtitleView.startAnimation(animation);
            new AnimationThread(this, 2).start();
        }
    }

    @Override
    public final void onDetach() {
        // Only the flags change here; views and properties stay in place so the screen can still
        // be validated.
        this.detached = true;
        this.asyncPending = false;
    }

    @Override
    public final void onFocusGained() {

    }

    /**
     * Builds the whole screen in this order: properties, header texts, answer order, prior
     * selections, views, rules, then deselection of hidden answers. Rules must run after the views
     * exist because they are looked up through answerViews. A property load failure returns early
     * with no answers; a missing answer record throws.
     */
    @Override
    public final void onPrepare() throws SurveyException {
        QuestionProperty q = null;
        Question2 localScreen = getScreen();
        this.answerViews = new HashMap();
        try {
            // When a setting kind appears more than once, the later property overwrites the
            // earlier one.
            List properties = Arrays.asList(SurveyUtils.loadQuestions(getContext(), localScreen));
            Iterator iterator = properties.iterator();
            while(iterator.hasNext()) {
                q = (QuestionProperty)iterator.next();
                if (q.getSetting() == AnswerKind.RandomOrder) {
                    this.randomOrder = q;
                } else if (q.getSetting() == AnswerKind.MinAnswers) {
                    this.minAnswers = q;
                } else if (q.getSetting() == AnswerKind.MaxAnswers) {
                    this.maxAnswers = q;
                } else if (q.getSetting() == AnswerKind.OtherAnswerID) {
                    this.otherAnswerId = q;
                } else if (q.getSetting() == AnswerKind.OtherDeSelectAll) {
                    this.otherDeselectAll = q;
                } else if (q.getSetting() == AnswerKind.SelectableImages) {
                    this.selectableImages = q;
                } else if (q.getSetting() == AnswerKind.ShowLabels) {
                    this.showLabels = q;
                } else if (q.getSetting() == AnswerKind.KeyboardType) {
                    this.keyboardType = q;
                } else if (q.getSetting() == AnswerKind.RegEx) {
                    this.regEx = q;
                } else if (q.getSetting() == AnswerKind.RegExFailMessage) {
                    this.regExFailMessage = q;
                } else if (q.getSetting() == AnswerKind.SmallImages) {
                    this.smallImages = q;
                }
            }
        } catch (SurveyException e) {
            return;
        }
        setScreenText(localScreen.title);
        setHeaderText(localScreen.description);
        setTextMaxHeightPercentage(50);
        // Required markers appear only for a positive minimum; a minimum of 0 leaves the question
        // optional.
        if ((this.minAnswers!=null) && (this.minAnswers.getIntValue(0) > 0))
            showRequiredMarkers();
        // Radio rows allow one choice, matching maxAnswers 1; any other limit uses check boxes.
        if ((this.maxAnswers!=null) && (this.maxAnswers.getIntValue(0) == 1))
            this.radioMode = true;

        ImageMetadata[] answers = ProfileJobs.loadSurveyAssets(getContext(), localScreen);
        this.otherAnswerText = "";
        // Shuffling is enabled by either an integer value of 1 or a true boolean value. The
        // shuffled list is then copied into a fresh array in its new order.
        if ((this.randomOrder!=null) && ((this.randomOrder.getIntValue(0) == 1) || (this.randomOrder.getBooleanValue()))) {
            List data = Arrays.asList(answers);
            Collections.shuffle(data, new Random());
            int S = data.size();
            ImageMetadata[] tmp = new ImageMetadata[S];
            int X = 0;
            int i = 0;
            while(i < S) {
                ImageMetadata sel = (ImageMetadata)data.get(i);
                tmp[X] = sel;
                X++;
                i++;
            }
            answers = tmp;
        }
        // the "other" answer is always moved to the end of the list
        if (this.otherAnswerId != null) {
            // The other answer is swapped with the last one. For example, [A, O, B, C] with O as
            // the other answer becomes [A, C, B, O]. The loop then reaches O again at the last
            // index and takes its key from the else branch.
            int oid = this.otherAnswerId.getIntValue(Integer.valueOf( 0 ));
            for(int i=0; i < answers.length; i++) {
                ImageMetadata k = answers[i];
                if (k.recordId == oid)
                    if (i != answers.length - 1) {
                        ImageMetadata tmp = answers[answers.length - 1];
                        answers[answers.length - 1] = k;
                        answers[i] = tmp;
                        this.otherAnswerText = answers[answers.length - 1].key;
                    } else {
                        this.otherAnswerText = k.key;
                    }
            }
        }
        // An empty description hides the subtitle entirely instead of leaving a blank line.
        this.subtitleView.setText(localScreen.description);
        if (localScreen.description.length() == 0)
            this.subtitleView.setVisibility(View.GONE);

        // Selections are stored under this record, so a screen without one cannot load.
        AnswerRecord result = getOrCreateAnswerRecord(true);
        if (result == null)
            throw new SurveyException("Error in screen load. Screen has no result.", 10);

        // Earlier picks come from unsent attachments first. Baseline scan results, when a baseline
        // exists, are consulted only if there are no attachments at all.
        Attachment[] attachedSelections = WorkSpecDao.queryUnsentResults(getContext(), result);
        ArrayList scanResults = hasResultBaseline() ?
                AppUtils.queryAlarms(getContext(), getResultBaseline(), localScreen.placeholder, result.score) : new ArrayList();
        // Each created answer view takes the next consecutive id from this counter.
        int resourceId = 10088;

        if ((this.selectableImages!=null) && (this.selectableImages.getBooleanValue())) {
            this.scrollView.removeAllViews();
            LinearLayout.LayoutParams scrollViewLayout = (LinearLayout.LayoutParams) this.scrollView.getLayoutParams();
            // The top, left and right margins of the scroll area are zeroed and the bottom margin
            // is kept.
            scrollViewLayout.setMargins(0, 0, 0, scrollViewLayout.bottomMargin);
            this.scrollView.setLayoutParams(scrollViewLayout);

            this.imageLayout = new FlowLayout(getContext(), null);
            // If the spacing dimensions cannot be read, a 1-pixel gap is used instead.
            try {
                Resources res = this.imageLayout.getResources();
                this.imageLayout.horizontalSpacing = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                this.imageLayout.verticalSpacing = res.getDimensionPixelSize(R.dimen.activity_vertical_margin);
            } catch (Exception localException) {
                this.imageLayout.horizontalSpacing = 1;
                this.imageLayout.verticalSpacing = 1;
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            this.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            this.scrollView.addView(this.imageLayout);

            TextStyleManager tsm = (TextStyleManager)BarcodeScannerController.getInstance(getContext()).context;
            // Label size follows the current text-size setting, read through the drawable table
            // for that size index.
            int resourceTextSize = TextStyleManager.textSizeDrawables[tsm.textSize].resolveResourceId(R.dimen.sizeContentLarge);
            int selN = answers.length;
            for(int i=0; i < selN; i++) {
                ImageMetadata sel = answers[i];
                // The other answer gets no image check box and no answerViews entry, so image mode
                // has no other field.
                if ((this.otherAnswerId!=null) && (sel.recordId == this.otherAnswerId.getIntValue(Integer.valueOf( 0 )))) {
                    continue;
                }
                Context context = getContext();
                ImageTextCheckBox checkBox = new ImageTextCheckBox(context);
                // In edit mode the font setup is skipped. Otherwise a missing typeface falls back
                // to sans serif.
                if (!checkBox.isInEditMode()) {
                    try {
                        checkBox.fontSet = SurveyEngine.getInstance(context);
                    } catch (SurveyException e) {
                        checkBox.fontSet = null;
                    }
                    Typeface typeface = checkBox.getTypeface();
                    if (typeface == null) {
                        checkBox.setTypeface(Typeface.SANS_SERIF);
                    } else {
                        checkBox.setTypeface(typeface);
                    }
                }
                // Bitmap state starts empty, with an 80×40 bitmap size and a density taken from
                // the display.
                checkBox.bitmap = null;
                checkBox.imageWidth = 0;
                checkBox.imageHeight = 0;
                checkBox.bitmapWidth = 80;
                checkBox.bitmapHeight = 40;
                checkBox.image = null;
                checkBox.density = checkBox.getResources().getDisplayMetrics().density;
                new Paint().setColor(-65536);
                checkBox.checkedDrawable = context.getResources().getDrawable(R.drawable.picture_selected);
                checkBox.uncheckedDrawable = context.getResources().getDrawable(R.drawable.picture_unselected);
                // Labels are hidden only when showLabels is present and false; an absent property
                // shows them.
                if ((this.showLabels!=null) && (!this.showLabels.getBooleanValue()) ) {
                    checkBox.setHideText(true);
                } else {
                    checkBox.setHideText(false);
                }
                checkBox.setText(sel.key);
                // Ids, tags and listener let the shared helpers treat image boxes like rows.
                // q_checkbox is null because the view is the button itself.
                checkBox.setId(resourceId);
                resourceId ++;
                checkBox.setTag(R.id.q_tag, sel);
                checkBox.setTag(R.id.q_checkbox, null);
                checkBox.setOnClickListener(this.imageClickListener);
                checkBox.setTextColor(getResources().getColor(R.color.panel_text_color));
                checkBox.setTextSize(0, getContext().getResources().getDimensionPixelSize(resourceTextSize));

                // The first attachment that belongs to the answer decides its checked state and
                // marks the screen as triggered for automation. A baseline scan match only checks
                // the box here and is not written through setSelection, unlike in list mode.
                if (attachedSelections.length > 0) {
                    for(int i1=0; i1<attachedSelections.length; i1++) {
                        if (attachedSelections[i1].belongsToSurvey(sel)) {
                            checkBox.setChecked(attachedSelections[i1].enabled);
                            setHasTrggeredForAutomation(true);
                            break;
                        }
                    }
                } else {
                    Iterator it = scanResults.iterator();
                    while(it.hasNext()) {
                        ScanResult scanResult = (ScanResult) it.next();
                        if (scanResult.matchesMime(sel)) {
                            checkBox.setChecked(true);
                            break;
                        }
                    }
                }
                this.imageLayout.addView(checkBox);
                // Registered so that show/hide rules can find this box by the answer's recordId.
                this.answerViews.put(sel.recordId, checkBox);
            }
        } else {
            // where collects the restored text for the other field, and checked records whether
            // the other answer was restored as selected. Both set the field's initial state below.
            String where = "";
            boolean checked = false;
            int n = answers.length;
            for(int i=0; i<n; i++) {
                ImageMetadata answer = answers[i];
                View v = null;
                CompoundButton checkBox = null;
                ThemedAnswerTextView label = null;
                // Radio and check box rows use different layouts and child ids, so the button and
                // label are looked up per mode.
                if (this.radioMode) {
                    v = getLayoutInflater().inflate(R.layout.multiplechoice_item_radio, null);
                    checkBox = (RadioButton)v.findViewById(R.id.q_radio);
                    label = (ThemedAnswerTextView)v.findViewById(R.id.q_text2);
                } else {
                    v = getLayoutInflater().inflate(R.layout.multiplechoice_item, null);
                    checkBox = (CheckBox)v.findViewById(R.id.q_checkbox2);
                    label = (ThemedAnswerTextView)v.findViewById(R.id.q_text);
                }
                v.setId(resourceId);
                resourceId ++;
                v.setTag(R.id.q_tag, answer);
                // The row stores its answer and its button as tags and handles clicks itself. The
                // button is not clickable, so taps reach the row's listener.
                v.setTag(R.id.q_checkbox, checkBox);
                v.setOnClickListener(this.answerClickListener);
                checkBox.setClickable(false);
                label.setText(answer.key);
                if (isLinkedBorder())
                    label.enableAltColor();

                // For the other answer, the attachment's title is the text previously typed into
                // the field.
                if (attachedSelections.length > 0) {
                    for(int i1=0; i1<attachedSelections.length; i1++) {
                        if (attachedSelections[i1].belongsToSurvey(answer)) {
                            checkBox.setChecked(attachedSelections[i1].enabled);
                            setHasTrggeredForAutomation(true);
                            if ((this.otherAnswerId != null) && (answer.recordId == this.otherAnswerId.getIntValue(Integer.valueOf( 0 )))) {
                                checked = attachedSelections[i1].enabled;
                                where = attachedSelections[i1].title;
                            }
                            break;
                        }
                    }
                } else {
                    // A baseline match is persisted immediately through setSelection. For the
                    // other answer, the scan's hash value becomes the field text and, with a
                    // Numeric keyboard, is stored as a number or cleared when empty.
                    Iterator it = scanResults.iterator();
                    while(it.hasNext()) {
                        ScanResult scanResult = (ScanResult) it.next();
                        if (scanResult.matchesMime(answer)) {
                            setSelection(checkBox, answer, true);
                            if ((this.otherAnswerId!=null) && (answer.recordId == this.otherAnswerId.getIntValue(Integer.valueOf( 0 )))) {
                                where = scanResult.hashValue;
                                if ((this.keyboardType!=null) && (this.keyboardType.getValueType() == AttributeType.Numeric)) {
                                    try {
                                        if ((where != null) && (where.length() > 0)) {
                                            Long v1 = Long.valueOf(Long.parseLong(where));
                                            SurveyDatabase.updateConditionsInt(getContext(), getOrCreateAnswerRecord(true), null, answer, v1);
                                        } else {
                                            SurveyDatabase.updateConditions(getContext(), getOrCreateAnswerRecord(true), null, answer, null, "INTEGER");
                                        }

                                    } catch (NumberFormatException e) {
                                        DiagnosticsLogger.logThrowable(MultipleChoiceScreen.class, e);
                                    } catch (SurveyException e) {
                                        DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
                                    }

                                }

                                checked = true;
                            }
                            break;
                        }
                    }
                }
                // Remembered so that saveSelection can recognise the other answer's button.
                if ((this.otherAnswerId!=null) && (answer.recordId == this.otherAnswerId.getIntValue(Integer.valueOf( 0 )))) {
                    this.otherButton = checkBox;
                }
                this.answerList.addView(v);
                this.answerViews.put(answer.recordId, v);
            }

            // The other field exists only when both the other answer id and a keyboard type are
            // defined.
            if ((this.otherAnswerId!=null) && (this.keyboardType!=null)) {
                this.hasOtherField = true;
                this.otherContainer = getLayoutInflater().inflate(R.layout.multiplechoice_item_otherfield, null);
                this.otherEditText = (SurveyEngineEditText)this.otherContainer.findViewById(R.id.q_otherinput);
                this.otherEditText.setSingleLine();
                // The field is prefilled with the restored text, and the cursor is placed after
                // it.
                this.otherEditText.setText(where);
                this.errorText = (SurveyEngineTextView)this.otherContainer.findViewById(R.id.q_othererror);
                this.errorText.setText("");
                if(this.otherEditText.getText().length() > 0) {
                    this.otherEditText.setSelection(this.otherEditText.getText().length());
                }
                // The switch depends on the declaration order of the AttributeType constants. Any
                // unmatched type gets a multi-line plain-text field.
                switch (this.keyboardType.getValueType().ordinal()) {
                    case 1: {
                        // numeric keyboard
                        this.otherEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS + InputType.TYPE_CLASS_NUMBER);
                        this.otherEditText.setSingleLine();
                        break;
                    }
                    case 2: {
                        // e-mail keyboard
                        this.otherEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS + InputType.TYPE_CLASS_TEXT);
                        this.otherEditText.setSingleLine();
                        break;
                    }
                    default: {
                        this.otherEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS + InputType.TYPE_CLASS_TEXT);
                        this.otherEditText.setSingleLine(false);
                    }
                }
                // The watcher is added after setText, so the prefill does not trigger it.
                this.otherEditText.setOnEditorActionListener(this.doneListener);
                this.otherEditText.addTextChangedListener(this.otherTextWatcher);
                // The field starts visible only if the
                // "other" answer was restored as checked.
                if (checked)
                    this.otherContainer.setVisibility(View.VISIBLE);
                else {
                    this.otherContainer.setVisibility(View.GONE);
                }
                // Appended as the last child, directly below the other answer, which was moved to
                // the end.
                this.answerList.addView(this.otherContainer);
            }
        }

        // apply the show/hide rules of this screen to the answers
        ArrayList scanResultsByKey = null;
        try {
            // A failed rule query ends onPrepare here, so hidden-answer deselection below is
            // skipped too.
            scanResultsByKey = FontFileUtil.queryByKey(getContext(), getScreen());
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
            return;
        }
        Iterator it = scanResultsByKey.iterator();
        while(it.hasNext()) {
            Validation r = (Validation)it.next();
            // Rules without a target answer are skipped.
            if (r.maxId == null)
                continue;
            boolean validNow = false;
            try {
                Context context = getContext();
                AnswerRecord record = getOrCreateAnswerRecord(true);
                validNow = FontFileUtil.queryConditionTree(context, r, record.recordId, record.score);
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
                return;
            }
            // HIDE shows its target when the condition fails, and SHOW hides its target when the
            // condition fails. For example, a SHOW rule for answer 7 that evaluates false hides
            // answer 7. The last rule for a given target wins.
            if (validNow) {
                if (r.getAction() == RuleAction.HIDE) {
                    hideAnswer(r.maxId);
                } else if (r.getAction() == RuleAction.SHOW) {
                    long ruleTargetId = r.maxId;
                    if (this.answerViews.containsKey(ruleTargetId)) {
                        View view = (View)this.answerViews.get(ruleTargetId);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (r.getAction() == RuleAction.SHOW) {
                    hideAnswer(r.maxId);
                } else if (r.getAction() == RuleAction.HIDE) {
                    long ruleTargetId = r.maxId;
                    if (this.answerViews.containsKey(ruleTargetId)) {
                        View view = (View)this.answerViews.get(ruleTargetId);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // answers hidden by rules are deselected
        int childCount = 0;
        // Hidden image boxes that are checked are unchecked and the cleared state is persisted
        // directly, so a hidden answer cannot stay selected.
        if ((this.selectableImages!=null) && (this.selectableImages.getBooleanValue())) {
            childCount = this.imageLayout.getChildCount();
            for (int i=0; i<childCount; i++) {
                View tmpView = this.imageLayout.getChildAt(i);
                if (tmpView.getVisibility() == View.GONE) {
                    ImageTextCheckBox localImageTextCheckBox = (ImageTextCheckBox)tmpView;
                    if (localImageTextCheckBox.isChecked()) {
                        ImageMetadata localImageMetadata = (ImageMetadata)tmpView.getTag(R.id.q_tag);
                        localImageTextCheckBox.setChecked(false);
                        try {
                            SurveyHelper.updateSelection(getContext(), getOrCreateAnswerRecord(true), null, localImageMetadata, false);
                        } catch (SurveyException localSurveyException3) {
                            DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, localSurveyException3);
                        }
                    }
                }
            }
            return;
        }
        childCount = this.answerList.getChildCount();
        for (int i=0; i<childCount; i++) {
            View tmpView = this.answerList.getChildAt(i);
            // The other field's row is skipped because it has no button tag; the other answer's
            // own row is handled like any other.
            if ((tmpView.getVisibility() == View.GONE) && ((!this.hasOtherField) || (tmpView != this.otherContainer))) {
                CompoundButton localCompoundButton = (CompoundButton)tmpView.getTag(R.id.q_checkbox);
                if (localCompoundButton.isChecked()) {
                    ImageMetadata localImageMetadata = (ImageMetadata)tmpView.getTag(R.id.q_tag);
                    localCompoundButton.setChecked(false);
                    try {
                        SurveyHelper.updateSelection(getContext(), getOrCreateAnswerRecord(true), null, localImageMetadata, false);
                    } catch (SurveyException e) {
                        DiagnosticsLogger.logAppException(MultipleChoiceScreen.class, e);
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onValidate() throws SurveyException {
        // wait a little for a running hint animation to finish
        int pass = 0;
        // Waits for the flash for at most 50 passes of 50 ms, about 2.5 seconds, and then
        // continues even if animating is still set. An interrupted sleep just counts as a pass.
        while (this.animating) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
            pass ++;
            if (pass == 50){
                break;
            }
        }
        // Results are saved under the same record used during loading; a missing record aborts the
        // save.
        AnswerRecord result = getOrCreateAnswerRecord(true);
        if (result == null) {
            throw new SurveyException("Error in screen save. Screen has no result.", 9);
        }
        // Each answer is matched to its existing attachment. A checked answer without one gets a
        // new attachment, an existing one is updated when its state differs, and an unchecked
        // answer without one writes nothing. Each write that changes data marks the result as
        // changed.
        Attachment[] attachedSelections = WorkSpecDao.queryUnsentResults(getContext(), result);

        if ((this.selectableImages!=null) && (this.selectableImages.getBooleanValue())) {
            int childCount = this.imageLayout.getChildCount();
            for (int i=0; i<childCount; i++) {
                CompoundButton cb = (CompoundButton)this.imageLayout.getChildAt(i);
                ImageMetadata sel = (ImageMetadata)cb.getTag(R.id.q_tag);
                Attachment picked = null;
                if (attachedSelections.length > 0) {
                    for(int i1=0; i1 < attachedSelections.length; i1++) {
                        if (attachedSelections[i1].belongsToSurvey(sel)) {
                            picked = attachedSelections[i1];
                            break;
                        }
                    }
                }
                if ((picked == null) && (cb.isChecked())) {
                    setResultChanged(true);
                    // An answer whose key is blank is stored with the text "x".
                    String text = sel.key.trim().length() == 0?"x":sel.key;
                    WorkSpecDao.insertAnswer(getContext(), result, null, sel, true, text);
                } else if ((picked!=null) && (picked.enabled != cb.isChecked())) {
                        if (picked.enabled != cb.isChecked())
                            setResultChanged(true);
                     picked.enabled = cb.isChecked();

                     WorkSpecDao.updateResult(getContext(), picked);
                }
            }
        } else {
            int childCount = this.answerList.getChildCount();
            for (int i=0; i<childCount; i++) {
                View view = this.answerList.getChildAt(i);
                // For the other answer, the text stored is what was typed into the field, not the
                // answer's key, and the numeric value is saved as well.
                if ((!this.hasOtherField) || (view != this.otherContainer)) {
                    CompoundButton cb = (CompoundButton)view.getTag(R.id.q_checkbox);
                    ImageMetadata sel = (ImageMetadata)view.getTag(R.id.q_tag);
                    Attachment picked = null;
                    if (attachedSelections.length > 0)
                        for(int i1=0; i1 < attachedSelections.length; i1++) {
                            if (attachedSelections[i1].belongsToSurvey(sel)) {
                                picked = attachedSelections[i1];
                                break;
                            }
                        }
                    if ((picked == null) && (cb.isChecked())) {
                        setResultChanged(true);
                        String text = sel.key;
                        if ((this.hasOtherField) && (this.otherAnswerId!=null) &&
                            (sel.recordId == this.otherAnswerId.getIntValue( 0 ))) {
                                text = this.otherEditText.getText().toString();
                                saveNumeric(sel, true);
                            }
                        WorkSpecDao.insertAnswer(getContext(), result,  null, sel, true, text);
                    } else if (picked != null) {
                        // An existing attachment for the other answer is always rewritten with the
                        // current check state and text. The result is marked changed only when the
                        // stored values differ from them.
                        if (hasOtherField && otherAnswerId!=null &&
                            (sel.recordId == this.otherAnswerId.getIntValue( 0))
                        ) {
                            if (!WorkSpecDao.matches(picked, null, sel, cb.isChecked(),
                                    this.otherEditText.getText().toString()))
                                setResultChanged(true);
                            WorkSpecDao.updateAnswer(getContext(), picked, null, sel, cb.isChecked(),
                                    this.otherEditText.getText().toString());
                            saveNumeric(sel, cb.isChecked());
                        } else {
                            if (picked.enabled != cb.isChecked()) {
                                if (picked.enabled != cb.isChecked())
                                    setResultChanged(true);
                                picked.enabled = cb.isChecked();
                                WorkSpecDao.updateResult(getContext(), picked);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onAttach() {
        // Only image mode starts the deferred work, on its own thread, with asyncPending raised
        // for its duration.
        if ((this.selectableImages!=null) && (this.selectableImages.getBooleanValue())) {
            this.asyncPending = true;
            Thread t = new Thread(this.deferredAction);
            t.start();
        }
    }

    @Override
    public final void onResume() {

    }
}
