/*
 * Shows a survey screen with up to five chained drop-down answers, where each row offers the child
 * items of the row above. onPrepare reads the minimum-answers setting, labels one row per question
 * and parses the item tree from the screen's JSON. It then restores saved answers row by row,
 * activating a row only when the row above has a selection. A separate overlay (title, input, list
 * and reset, confirm and cancel controls) is loaded for one row by setupOverlay. The listener
 * classes then change the rows and the overlay through this screen's public fields. isAnswerValid
 * checks the chain of selections, and onValidate writes one answer per bound row.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.ThemedAnswerTextView;
import com.teltaria.engine.widget.ThemedEditText;

import app.dispatch.ActionDispatcher;
import app.http.TaggedHolder;
import app.survey.SurveyUtils;
import app.survey.export.SurveyException;
import app.survey.job.ProfileJobs;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.Attachment;
import app.survey.model.ImageMetadata;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.AnswerRecord;
import watch.ScreenTextWatcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public final class LinkedDropDownScreen extends BaseSurveyScreen {

    public final boolean autoClose = true;

    /**
     * The row the overlay is editing. setupOverlay sets it, and the confirm action uses it to
     * decide which row gets the chosen item.
     */
    public int activeIndex = 0;

    /**
     * Replaced on every setupOverlay call and null before the first one; the confirm action skips
     * the item lookup while it is null.
     */
    public DropDownAdapter overlayAdapter = null;
    public final LinearLayout overlayContainer;
    /**
     * commitChanges does nothing unless this is true, and it clears the flag after running, so
     * repeated confirm or cancel taps do not repeat that step.
     */
    public boolean dirty = false;
    /**
     * The top-level items parsed from the screen's JSON; they are the choices for row 0, and
     * findItemByValue casts each element to LinkedDropDownItem.
     */
    public List dropDownItems;
    public final SurveyEngineButton overlayButton;
    public final ThemedEditText overlayInput;
    /**
     * Follows the visibility of overlayList; showOverlay and the item tap handler keep the two in
     * step.
     */
    public boolean overlayVisible = true;

    /**
     * Set in onPrepare when a property has the MinAnswers setting; while it is null, isAnswerValid
     * accepts the screen as it is.
     */
    public QuestionProperty minAnswers;
    public final ListView overlayList;
    public final View overlayView;
    /**
     * Five rows whose list position equals their index; setupOverlay and the restore steps rely on
     * this when they read rows.get(index - 1).
     */
    public final ArrayList<AnswerRow> rows;
    public final ThemedAnswerTextView overlayTitle;
    public final TaggedHolder watcher;
    public final Boolean flag;

    public LinkedDropDownScreen(final SurveyActivity act,
                                final Question2 screen, final SurveyScreenListener cb) {
        super(act, screen, cb);

        // One dispatcher is shared by all five rows.
        final ActionDispatcher listener = new ActionDispatcher(
                15, this);
        dirty = false;
        watcher = new TaggedHolder(
                19, this);
        // The overlay's actions are told apart only by their mode numbers: 0 handles list taps and
        // 0, 1 and 2 are reset, confirm and cancel for ResetConfirmClickListener.
        final DropDownItemClickListener itemSelectAction
                = new DropDownItemClickListener(this, 0);
        final ResetConfirmClickListener resetAction
                = new ResetConfirmClickListener(
                this, 0);
        final ResetConfirmClickListener commitAction
                = new ResetConfirmClickListener(
                this, 1);
        final ResetConfirmClickListener cancelAction
                = new ResetConfirmClickListener(
                this, 2);
        final FocusBackgroundListener inputFocusChange
                = new FocusBackgroundListener(
                this, 0);
        final ScreenTextWatcher inputWatcher = new ScreenTextWatcher(this, 1);

        flag = Boolean.FALSE;
        // The layout must be set before the findViewById calls below, or the row views cannot be
        // found.
        setContentView(R.layout.linked_dropdown_screen);
        this.rows = new ArrayList<>();

        this.rows.add(new AnswerRow(
                0,
                findViewById(R.id.lddSurveyTextQ1),
                findViewById(R.id.lddSurveyContainerQ1),
                findViewById(R.id.lddSurveyInputQ1),
                findViewById(R.id.lddSurveyLinkQ1),
                listener));

        this.rows.add(new AnswerRow(
                1,
                findViewById(R.id.lddSurveyTextQ2),
                findViewById(R.id.lddSurveyContainerQ2),
                findViewById(R.id.lddSurveyInputQ2),
                findViewById(R.id.lddSurveyLinkQ2),
                listener));

        this.rows.add(new AnswerRow(
                2,
                findViewById(R.id.lddSurveyTextQ3),
                findViewById(R.id.lddSurveyContainerQ3),
                findViewById(R.id.lddSurveyInputQ3),
                findViewById(R.id.lddSurveyLinkQ3),
                listener));

        this.rows.add(new AnswerRow(
                3,
                findViewById(R.id.lddSurveyTextQ4),
                findViewById(R.id.lddSurveyContainerQ4),
                findViewById(R.id.lddSurveyInputQ4),
                findViewById(R.id.lddSurveyLinkQ4),
                listener));

        this.rows.add(new AnswerRow(
                4,
                findViewById(R.id.lddSurveyTextQ5),
                findViewById(R.id.lddSurveyContainerQ5),
                findViewById(R.id.lddSurveyInputQ5),
                findViewById(R.id.lddSurveyLinkQ5),
                listener));

        // Loaded with no parent and not attached to the screen by this constructor; the fields
        // below refer to its child views.
        overlayView = getLayoutInflater().inflate(
                R.layout.linked_drop_down_item_selector, null);
        overlayContainer = overlayView
                .findViewById(R.id.lddSelectDropdownContainer);

        overlayTitle = overlayView
                .findViewById(R.id.lddSelectInputTitle);

        overlayTitle.setVisibility(View.VISIBLE);
        overlayInput = overlayView
                .findViewById(R.id.lddSelectInput);

        overlayList = overlayView
                .findViewById(R.id.lddSelectItemDropDownList);

        final ImageView resetLink = overlayView
                .findViewById(R.id.lddSelectResetValue);
        final ImageView deleteLink = overlayView
                .findViewById(R.id.lddSelectResetDelete);
        // The reset action only empties the overlay input; it does not change any row's selection.
        deleteLink.setOnClickListener(resetAction);

        overlayButton = overlayView
                .findViewById(R.id.lddSelectItemResetYesButton);
        overlayButton.setOnClickListener(commitAction);

        final SurveyEngineButton cancelButton = overlayView
                .findViewById(R.id.lddSelectItemResetNoButton);

        cancelButton.setOnClickListener(cancelAction);

        overlayInput.addTextChangedListener(inputWatcher);
        overlayInput.setOnFocusChangeListener(inputFocusChange);
        // List taps use mode 0, which copies the tapped item's value into overlayInput.
        overlayList.setOnItemClickListener(itemSelectAction);
        overlayList.setScrollbarFadingEnabled(false);
        // A null divider with a height of 0 removes the lines between list entries.
        overlayList.setDivider(null);
        overlayList.setDividerHeight(0);
        overlayList.setVerticalFadingEdgeEnabled(false);
        overlayInput.setHint(R.string.hint_lddSelectInput);
    }

    /**
     * Does nothing unless dirty is set. Otherwise it hides the keyboard, calls showDialog with no
     * arguments and clears dirty, so a second call does nothing until dirty is set again.
     */
    public static void commitChanges(
            final LinkedDropDownScreen screen) {
        if (!screen.dirty)
            return;

        if(screen.autoClose)
            screen.hideKeyboard();

        screen.showDialog(null, null);
        screen.dirty = false;
    }

    /**
     * A linear scan that compares values exactly, including case, and returns the first match. It
     * returns null for an empty list or when no value matches, and callers then leave the row's
     * input as it was.
     */
    public static LinkedDropDownItem findItemByValue(final List items,
                                                      final String profileId) {
        for (int i = 0; i < items.size(); i++) {
            final LinkedDropDownItem p = (LinkedDropDownItem)items
                    .get(i);
            if (p.value.compareTo(profileId) == 0)
                return (LinkedDropDownItem)items.get(i);
        }
        return null;
    }

    /**
     * Checks only when the minimum is above zero, walking the rows in order. A row with no
     * question ends the walk as valid, a bound row with no selection makes it invalid, and a
     * selection with no children ends the walk as valid. For example, with three questions where
     * row 1's choice has an empty items list, row 2 may stay blank.
     */
    @Override
    public final boolean isAnswerValid() {
        final QuestionProperty pMinAnswers = minAnswers;
        if (pMinAnswers != null
                && pMinAnswers.getIntValue(0) > 0) {
            int index;
            // Every shown row must have a selection until a leaf item is reached
            for (index = 0; index < rows
                    .size(); index++)
                if (rows
                        .get(index).question == null)
                    return true;
                else if (rows
                        .get(index).selected == null)
                    return false;
                else if (rows
                        .get(index).selected.items == null
                        || rows
                        .get(index).selected.items
                        .size() == 0)
                    break;
        }

        return true;
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void onFocusGained() {
    }

    @Override
    public final void onPause() {
    }

    /**
     * Fills the rows from the questions and the saved unsent answers; the calls must run in this
     * order, because each restore step reads the selection made by the step before it.
     */
    @Override
    public final void onPrepare() throws SurveyException {
        final Question2 row = getScreen();

        // If the question settings fail to load, preparation stops here and no title or rows are
        // set.
        try
        {
            final QuestionProperty[] props = SurveyUtils.loadQuestions(
                    getContext(), row);

            for (int index = 0; index < props.length; index++) {
                QuestionProperty pp = props[index];

                if (pp.getSetting() == AnswerKind.MinAnswers)
                    minAnswers = pp;
            }
        } catch(final SurveyException ex) {
            return;
        }
        setTextMaxHeightPercentage(40);
        setScreenText(row.title);

        final ImageMetadata[] questions = ProfileJobs
                .loadSurveyAssets(getContext(), row);
        // A missing answer record is reported with error code 10.
        final AnswerRecord result = getOrCreateAnswerRecord(true);
        if (result == null)
            throw new SurveyException(
                    "Error in screen load. Screen has no result.",
                    10);

        // Saved answers are taken from the record's unsent results, and each one is matched to a
        // question through belongsToSurvey.
        final Attachment[] rows = WorkSpecDao.queryUnsentResults(
                getContext(), result);

        // Load drop down items from json
        final Gson gson = new GsonBuilder().create();

        // The screen's extra text holds the JSON item tree, which is parsed with the type given by
        // QuestionSetting.getType().
        String value = row.extra;
        final QuestionSetting typeAdapter = new QuestionSetting();

        dropDownItems = (List) gson
                .fromJson(value, TypeToken.get(typeAdapter.getType()));

        int i;
        // Row 0 is activated whenever there is at least one question. Its saved title is matched
        // against the top-level items, and if several enabled results belong to the question, the
        // last match in the list wins because the loop does not stop.
        if (questions.length > 0) {
            // First drop down - all column values
            final AnswerRow answerRow = this.rows
                    .get(0);
            answerRow.setVisibility(View.VISIBLE);
            answerRow.label.setText(questions[0].key);
            this.rows.get(0)
                    .setActive(true);
            this.rows.get(0).question = questions[0];
            // Restore saved answer
            for (i = 0; i < rows.length; i++)
                if (rows[i].belongsToSurvey(questions[0])
                        && rows[i].enabled) {
                    this.rows
                            .get(0).selected = findItemByValue(dropDownItems,
                            rows[i].title);
                    if (this.rows.get(0).selected != null)
                    this.rows
                            .get(0).setInputText(this.rows
                            .get(0).selected.value);
                }
        }
        // Rows 1 to 4 follow one pattern. Each row is shown and labelled when its question exists,
        // but it is restored and activated only when the row above has a selection, and its saved
        // title is looked up in that selection's items.
        if (questions.length > 1)
        {
            final AnswerRow answerRow = this.rows
                    .get(1);

            answerRow.setVisibility(View.VISIBLE);
            answerRow.label.setText(questions[1].key);
            this.rows.get(1).question = questions[1];
            // Restore saved answer
            if (this.rows
                    .get(0).selected != null)
            {
                for (i = 0; i < rows.length; i++)
                    if (rows[i].belongsToSurvey(questions[1])
                            && rows[i].enabled)
                    {
                        this.rows
                                .get(1).selected = findItemByValue(this.rows
                                .get(0).selected.items,
                                rows[i].title);
                        if (this.rows.get(1).selected != null)
                        this.rows
                                .get(1).setInputText(this.rows
                                .get(1).selected.value);
                    }

                this.rows.get(1)
                        .setActive(true);
            }
        }
        if (questions.length > 2)
        {
            final AnswerRow answerRow = this.rows
                    .get(2);
            answerRow.setVisibility(View.VISIBLE);

            answerRow.label.setText(questions[2].key);
            this.rows.get(2).question = questions[2];
            // Restore saved answer
            if (this.rows
                    .get(1).selected != null)
            {
                for (i = 0; i < rows.length; i++)
                    if (rows[i].belongsToSurvey(questions[2])
                            && rows[i].enabled)
                    {
                        this.rows
                                .get(2).selected = findItemByValue(this.rows
                                .get(1).selected.items,
                                rows[i].title);
                        if (this.rows.get(2).selected != null)
                        this.rows
                                .get(2).setInputText(this.rows
                                .get(2).selected.value);
                    }

                this.rows.get(2)
                        .setActive(true);
            }
        }
        if (questions.length > 3)
        {
            final AnswerRow answerRow = this.rows
                    .get(3);
            answerRow.setVisibility(View.VISIBLE);

            answerRow.label.setText(questions[3].key);
            this.rows.get(3).question = questions[3];
            // Restore saved answer
            if (this.rows
                    .get(2).selected != null)
            {
                for (i = 0; i < rows.length; i++)
                    if (rows[i].belongsToSurvey(questions[3])
                            && rows[i].enabled)
                    {
                        this.rows
                                .get(3).selected = findItemByValue(this.rows
                                .get(2).selected.items,
                                rows[i].title);
                        if (this.rows.get(3).selected != null)
                        this.rows
                                .get(3).setInputText(this.rows
                                .get(3).selected.value);
                    }

                this.rows.get(3)
                        .setActive(true);
            }
        }
        if (questions.length > 4)
        {
            final AnswerRow answerRow = this.rows
                    .get(4);
            answerRow.setVisibility(View.VISIBLE);

            answerRow.label.setText(questions[4].key);
            this.rows.get(4).question = questions[4];
            // Restore saved answer
            if (this.rows
                    .get(3).selected != null)
            {
                for (i = 0; i < rows.length; i++)
                    if (rows[i].belongsToSurvey(questions[4])
                            && rows[i].enabled)
                    {
                        this.rows
                                .get(4).selected = findItemByValue(this.rows
                                .get(3).selected.items,
                                rows[i].title);
                        if (this.rows.get(4).selected != null)
                        this.rows
                                .get(4).setInputText(this.rows
                                .get(4).selected.value);
                    }

                this.rows.get(4)
                        .setActive(true);
            }
        }
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onResume() {
    }

    /**
     * Saves only when validateAnswer passes. A missing answer record is reported with error code
     * 9.
     */
    @Override
    public final void onValidate() throws SurveyException {
        if (validateAnswer()) {
            final AnswerRecord result = getOrCreateAnswerRecord(true);
            if (result == null) {
                throw new SurveyException(
                        "Error in screen save. Screen has no result.",
                        9);
            }


            final Attachment[] attachments = WorkSpecDao.queryUnsentResults(
                    getContext(), result);
            // Stops at the first row without a question. Each row updates the first saved result
            // that belongs to its question, or inserts a new one if there is none; the saved text
            // is the input text, and the boolean records whether an item is selected.
            for (int i = 0; i < this.rows
                    .size(); i++) {
                final AnswerRow answerRow = this.rows
                        .get(i);
                if (answerRow.question == null) {
                    break;
                }
                Attachment row = null;
                if (attachments.length > 0) {
                    for (int j = 0; j < attachments.length; j++) {
                        if (attachments[j].belongsToSurvey(answerRow.question)) {
                            row = attachments[j];
                            break;
                        }
                    }
                }

                if (row == null) {
                    WorkSpecDao.insertAnswer(
                            getContext(), result, null, answerRow.question,
                            answerRow.selected != null, answerRow.input
                                    .getText().toString());

                } else {
                    WorkSpecDao.updateAnswer(getContext(),
                            row, null, answerRow.question,
                            answerRow.selected != null, answerRow.input
                                    .getText().toString());
                }
            }
        }
    }

    @Override
    public final void onAttach() {
    }

    /**
     * Loads the overlay for one row. Index 0 lists the top-level items, and any other index lists
     * the children of the row above's selection, so that row must already have a selection. The
     * title is copied from the row's label.
     */
    public void setupOverlay(final int index) {
        activeIndex = index;
        if (overlayAdapter != null)
        {
            // The old adapter is removed from the list before it is dropped, so the list never
            // shows the previous row's items.
            overlayList.setAdapter(null);
            overlayAdapter = null;
        }
        if (index == 0) {
            // first dropdown
            overlayAdapter = new DropDownAdapter(this, getContext(),
                    dropDownItems);
        } else {
            // load items from the previous answer
            overlayAdapter = new DropDownAdapter(this, getContext(),
                    rows.get(index - 1).selected.items);
        }

        final String text = rows.get(index).label.getText()
                .toString();
        overlayTitle.setText(text);
        overlayList.setAdapter(overlayAdapter);
    }

    /**
     * Does nothing while overlayVisible is already true; DropDownItemClickListener handles hiding
     * the list.
     */
    public final void showOverlay()
    {
        if (overlayVisible) return;
        overlayVisible = true;
        overlayList.setVisibility(View.VISIBLE);
    }
}
