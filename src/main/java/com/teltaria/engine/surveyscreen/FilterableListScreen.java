/*
 * Presents a survey question whose answer is picked from a filterable list of text items, either
 * inline (an editable text field above a list) or, when isLinkedBorder() is true, through a popup
 * dialog opened from a disabled text field. The constructor wires the views and listeners for one
 * of the two modes. onPrepare reads the question's properties and fills a DropDownAdapter from a
 * linked record's tags, or from rows stored for the screen. It then restores an earlier or
 * baseline answer into selectedText, which isAnswerValid and onValidate later check and save.
 * showPopup and dismissPopup open and close the popup through showDialog and the popupShowing
 * flag, and onRelease detaches listeners and drops view references.
 */
package com.teltaria.engine.surveyscreen;

import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.ThemedEditText;

import java.util.ArrayList;
import java.util.List;

import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.LyricsColumns;
import app.survey.db.MediaRow;
import app.survey.db.PhotoTable;
import app.survey.db.ScanResult;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.QuestionProperty;
import app.survey.model.Question2;
import app.survey.model.Tag;
import app.survey.SurveyUtils;
import app.sync.SyncHelper;
import app.util.AppUtils;
import app.http.TaggedHolder;
import app.admin.ViewTaskRunnable;
import app.dispatch.ActionDispatcher;
import settings.Holder;
import observers.AdapterObserver;

public final class FilterableListScreen extends BaseSurveyScreen {

	/**
	 * Created at the end of a successful onPrepare and set to null by onRelease; isAnswerValid and
	 * showPopup treat a null adapter as no list loaded.
	 */
	public DropDownAdapter adapter;

    /**
     * Opens the popup seeded with the current selection. It returns at once if the popup is
     * already showing, so a repeated tap does not reset the text being edited. The selection at
     * opening time is first copied into savedText.
     */
    public static void showPopup(FilterableListScreen screen)
    {
        if(screen.popupShowing)
        {
            return;
        }

        screen.savedText = screen.selectedText;
        screen.popupView.setVisibility(View.INVISIBLE);

        if(screen.selectedText != null)
            screen.popupTextField.setText(screen.selectedText);
        else
            screen.popupTextField.setText("");

        // Puts the caret after the seeded text, e.g. position 3 for "Yes"; it is skipped when the
        // field is empty.
        if(screen.popupTextField.getText().length() > 0)
            screen.popupTextField.setSelection(screen.popupTextField.getText().length());

        // With a selection the list is hidden so only the chosen value shows; with none, the full
        // list is shown to pick from.
        if(screen.selectedText != null)
        {
            screen.hideList();
        } else
        {
            screen.showList();
        }


        // Enforce required answer
        if(screen.adapter != null)
        {
            // Confirm is enabled for any selection. With no selection it is disabled when
            // MinAnswers is above 0, and enabled only when the field is blank. Example: MinAnswers
            // 1 and nothing chosen disables it; not required and typed "ab" with no match also
            // disables it.
            if(screen.selectedText != null)
                screen.popupConfirmButton.setEnabled(true);
            else if(screen.minAnswersAnswer != null && screen.minAnswersAnswer.getIntValue(0) > 0)
                screen.popupConfirmButton.setEnabled(false);
            else if(screen.popupTextField.getText().length() == 0)
                screen.popupConfirmButton.setEnabled(true);
            else
                screen.popupConfirmButton.setEnabled(false);
        }
        else
        {
            // Same rule as above without the selection check, since no list has been loaded.
            if(screen.minAnswersAnswer != null && screen.minAnswersAnswer.getIntValue(0) > 0)
                screen.popupConfirmButton.setEnabled(false);
            else if(screen.popupTextField.getText().length() == 0)
                screen.popupConfirmButton.setEnabled(true);
            else
                screen.popupConfirmButton.setEnabled(false);
        }

        // The flag is set only after the dialog is handed to showDialog, and dismissPopup relies
        // on it to skip closing a popup that is not open.
        screen.showDialog(screen.popupView, screen.popupDismissListener);
        screen.popupShowing = true;

        screen.popupView.postInvalidate();
        screen.popupView.post(new ViewTaskRunnable(26, screen));
    }
    
    /**
     * Does nothing unless the popup is showing. It hides the keyboard only when the keyboard is in
     * use, then closes the dialog by passing null to showDialog.
     */
    public static void dismissPopup(FilterableListScreen screen)
    {
        if(!screen.popupShowing)
        {
            return;
        }

        if(screen.keyboardEnabled)
        {
            screen.hideKeyboard();
        }
        
        screen.showDialog(null, null);
        screen.popupShowing = false;
    }
    /**
     * These three are filled by onPrepare, matched by AnswerKind; any of them stays null when the
     * question has no such property.
     */
    public QuestionProperty selectListAnswer;
    public QuestionProperty minAnswersAnswer;
    public QuestionProperty dropDownFilterAnswer;

    /**
     * The record loaded from the SelectListId value; its id keys the query for the linked list's
     * tags.
     */
    public MediaRow linkRecord;

    /**
     * The chosen list item, or null when none; onValidate saves null as an empty string.
     */
    public String selectedText = null;

    public String savedText = null;

    /**
     * Starts true to match the list being visible after layout; hideList and showList change
     * visibility only when this flag differs.
     */
    public boolean listShown = true;
    /**
     * Cleared in onPrepare when the screen title contains "&HideKeyboard".
     */
    public boolean keyboardEnabled = true;
    /**
     * Set only when the DropDownFilter value equals "Contains" exactly; the compareTo check is
     * case-sensitive.
     */
    public boolean containsFilter = false;
    public boolean popupShowing = false;

    public final ScreenCallbackListener popupDismissListener;
    public SearchTextWatcher textWatcher;

    public AdapterObserver adapterObserver;

    /**
     * Registered on the adapter in popup mode, while adapterObserver is registered in inline mode.
     */
    public final DateType popupAdapterObserver;
    public AutoCompleteItemClickListener itemClickListener;
    public FocusBackgroundListener2 focusListener;

    public LinearLayout textLayout;
    public ThemedEditText textField;
    public ListView listView;

    public ImageView dropDownIcon;

    public ImageView clearTextButton;

    public View popupView;

    public LinearLayout popupTextLayout;
    public ThemedEditText popupTextField;
    public ListView popupListView;

    public ImageView popupDropDownIcon;

    public SurveyEngineButton popupConfirmButton;

    public SurveyEngineButton popupCancelButton;

    public ImageView popupClearTextButton;

    public FocusBackgroundListener2 popupFocusListener;
    public SearchTextWatcher popupTextWatcher;
    public AutoCompleteItemClickListener popupItemClickListener;
    public ScreenCallbackListener disabledClickListener;
    public ButtonClickListener2 clickListener;
    public ButtonClickListener2 popupClickListener;
    public ButtonClickListener2 dropDownClickListener;
    public ButtonClickListener2 popupDropDownClickListener;
    public ButtonClickListener2 popupConfirmListener;
    public ButtonClickListener2 popupCancelListener;
    public ButtonClickListener2 clearTextListener;
    public ButtonClickListener2 popupClearTextListener;

    /**
     * Listeners are built before the layout is set, because the view setup below attaches them.
     * Classes used for several listeners get this screen plus a distinct index per instance.
     */
    public FilterableListScreen(SurveyActivity activity, Question2 screen, SurveyScreenListener listener)
    {
        super(activity, screen, listener);
        textWatcher = new SearchTextWatcher(this, 0);
        adapterObserver = new AdapterObserver(1, this);
        popupAdapterObserver = new DateType();
        itemClickListener = new AutoCompleteItemClickListener(this, 1);
        focusListener = new FocusBackgroundListener2(this, 0);
        popupFocusListener = new FocusBackgroundListener2(this, 1);
        popupTextWatcher = new SearchTextWatcher(this, 1);
        popupItemClickListener = new AutoCompleteItemClickListener(this, 0);
        popupDismissListener = new ScreenCallbackListener(this);
        disabledClickListener = new ScreenCallbackListener(this);
        // This listener and popupDisabledClickListener are held only in locals, so only the views
        // they are attached to keep them.
        ActionDispatcher textDisabledClickListener = new ActionDispatcher(14, this);
        clickListener = new ButtonClickListener2(this, 0);
        popupClickListener = new ButtonClickListener2(this, 1);
        TaggedHolder popupDisabledClickListener = new TaggedHolder(18, this);
        dropDownClickListener = new ButtonClickListener2(this, 2);
        popupDropDownClickListener = new ButtonClickListener2(this, 3);
        popupConfirmListener = new ButtonClickListener2(this, 4);
        popupCancelListener = new ButtonClickListener2(this, 5);
        clearTextListener = new ButtonClickListener2(this, 6);
        popupClearTextListener = new ButtonClickListener2(this, 7);
        // The content view must be set before the findViewById calls below can find anything.
        setContentView(R.layout.survey_screen_with_dropdown);

        textLayout = (LinearLayout)findViewById(R.id.surveyscreen_dropdown);
        textField = (ThemedEditText)findViewById(R.id.screen_text);
        listView = (ListView)findViewById(R.id.screen_autocomplete);

        dropDownIcon = (ImageView)findViewById(R.id.screen_dropdown);
        clearTextButton = (ImageView)findViewById(R.id.screen_clear_text);
        clearTextButton.setOnClickListener(clearTextListener);

        // Inline mode: the text field stays editable, and typing goes to textWatcher while picks
        // from the list go to itemClickListener.
        if(!isLinkedBorder()) {
            dropDownIcon.setOnClickListener(dropDownClickListener);
            textField.addTextChangedListener(textWatcher);
            textField.setOnClickListener(clickListener);
            textField.setOnDisabledClickListener(textDisabledClickListener);
            textField.setOnFocusChangeListener(focusListener);
            textField.setHint(R.string.surveyscreen_hint);

            // setup the list view
            listView.setOnItemClickListener(itemClickListener);
            listView.setScrollbarFadingEnabled(false);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setVerticalFadingEdgeEnabled(false);
        }
        else
        {
            // Popup mode: the inline list is removed and the text field is made unfocusable and
            // disabled, so a tap on it goes to disabledClickListener instead.
            listView.setVisibility(View.GONE);
            textField.setEnabled(false);
            textField.setFocusable(false);
            textField.setFocusableInTouchMode(false);
            textField.setOnDisabledClickListener(disabledClickListener);
            textField.setSingleLine();

            // load the popup views
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with no parent because it is shown through showDialog rather than added to
            // this screen's layout.
            popupView = inflater.inflate(R.layout.auto_complete_dialog, null);
            popupTextLayout = (LinearLayout)popupView.findViewById(R.id.surveyscreen_dropdown);
            popupTextField = (ThemedEditText)popupView.findViewById(R.id.screen_text);
            popupListView = (ListView)popupView.findViewById(R.id.screen_autocomplete);
            popupDropDownIcon = (ImageView)popupView.findViewById(R.id.screen_dropdown);
            popupClearTextButton = (ImageView)popupView.findViewById(R.id.screen_clear_text);
            popupClearTextButton.setOnClickListener(popupClearTextListener);
            popupConfirmButton = (SurveyEngineButton)popupView.findViewById(R.id.surveyscreen_popup_save_text_button);
            popupConfirmButton.setOnClickListener(popupConfirmListener);
            popupCancelButton = (SurveyEngineButton)popupView.findViewById(R.id.surveyscreen_popup_cancel_text_button);
            popupCancelButton.setOnClickListener(popupCancelListener);

            popupTextField.addTextChangedListener(popupTextWatcher);
            popupTextField.setOnFocusChangeListener(popupFocusListener);
            popupTextField.setOnClickListener(popupClickListener);
            popupTextField.setOnDisabledClickListener(popupDisabledClickListener);
            popupListView.setOnItemClickListener(popupItemClickListener);
            popupListView.setScrollbarFadingEnabled(false);
            popupListView.setDivider(null);
            popupListView.setDividerHeight(0);
            popupListView.setVerticalFadingEdgeEnabled(false);

            dropDownIcon.setOnClickListener(dropDownClickListener);
            popupDropDownIcon.setOnClickListener(popupDropDownClickListener);

            textField.setHint(R.string.select_option_hint);
            popupTextField.setHint(R.string.surveyscreen_hint);
        }

        // Hidden at first; isAnswerValid shows it once the inline field holds text.
        clearTextButton.setVisibility(View.INVISIBLE);
    }

    /**
     * In popup mode the list is made INVISIBLE, keeping its space in the dialog; inline it is made
     * GONE so the layout collapses. Both need the views that onRelease sets to null.
     */
    public final void hideList()
    {
        if(listShown)
        {
            listShown = false;
            if(isLinkedBorder())
            {
                popupListView.setVisibility(View.INVISIBLE);
            }
            else
            {
                listView.setVisibility(View.GONE);
            }
        }
    }

    public final void showList()
    {
        if(!listShown)
        {
            listShown = true;
            if(isLinkedBorder())
            {
                popupListView.setVisibility(View.VISIBLE);
            }
            else
            {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Called after each edit of the search text. Typing on the soft keyboard does not reach the
     * activity as a touch, so it is passed on as user interaction for the inactivity timer.
     */
    public final void refreshFilter()
    {
        dispatchUserInteraction();
    }

    /**
     * False in popup mode, in landscape, or when the title turned the keyboard off.
     */
    @Override
    public final boolean isInteractive() {
        return !isLinkedBorder() && !isLandscape() && keyboardEnabled;
    }

    /**
     * Besides the check, this shows the clear button only when the inline field has text. The
     * result is true when the adapter exists and an item is selected. With no selection it is
     * false if MinAnswers is above 0, and otherwise true only for an empty field. Example: not
     * required, typed "ab", no match gives false.
     */
    @Override
    public final boolean isAnswerValid() {

        if(textField.getText().length() > 0 && !isLinkedBorder())
            clearTextButton.setVisibility(View.VISIBLE);
        else
            clearTextButton.setVisibility(View.INVISIBLE);

        // manually enforce that a choice was made
        if(adapter != null && selectedText != null)
            return true;
        else if(minAnswersAnswer != null && minAnswersAnswer.getIntValue(0) > 0)
            return false;
        else
            return textField.getText().length() == 0;
    }

    @Override
    public final void onAttach() {

    }

    /**
     * Detaches listeners from the views and nulls the references, popup views first in popup mode.
     * Afterwards no method that touches the views may run.
     */
    @Override
    public final void onRelease()
    {
        if(isLinkedBorder())
        {
            // release the popup
            popupClearTextButton.setOnClickListener(null);
            popupClearTextListener = null;
            popupClearTextButton = null;
            popupDropDownIcon.setOnClickListener(null);
            popupDropDownClickListener = null;
            popupDropDownIcon = null;
            popupListView.setAdapter(null);
            adapter = null;
            popupCancelButton.setOnClickListener(null);
            popupCancelListener = null;
            popupCancelButton = null;
            popupConfirmButton.setOnClickListener(null);
            popupConfirmListener = null;
            popupConfirmButton = null;
            popupListView.setOnItemClickListener(null);
            popupItemClickListener = null;
            popupListView = null;
            popupTextField.removeTextChangedListener(popupTextWatcher);
            popupTextWatcher = null;
            popupTextField.setOnClickListener(null);
            popupClickListener = null;
            popupTextField.setOnFocusChangeListener(null);
            popupFocusListener = null;
            popupTextField = null;
            popupTextLayout = null;
            popupView = null;

            if(adapter != null)
            {
                adapter.unregisterDataSetObserver(popupAdapterObserver);
            }
        }
        else
        {
            if(adapter != null)
            {
                adapter.unregisterDataSetObserver(adapterObserver);
            }
        }

        clearTextButton.setOnClickListener(null);
        clearTextListener = null;
        clearTextButton = null;
        dropDownIcon.setOnClickListener(null);
        dropDownClickListener = null;
        dropDownIcon = null;
        listView.setAdapter(null);
        adapter = null;
        adapterObserver = null;
        listView.setOnItemClickListener(null);
        itemClickListener = null;
        listView = null;
        textField.removeTextChangedListener(textWatcher);
        textWatcher = null;
        textField.setOnClickListener(null);
        clickListener = null;
        textField.setOnDisabledClickListener(null);
        disabledClickListener = null;
        textField.setOnFocusChangeListener(null);
        focusListener = null;
        textField = null;
        textLayout = null;
    }

    /**
     * The keyboard is raised only for the inline, portrait, keyboard-enabled case, the same
     * conditions as isInteractive.
     */
    @Override
    public final void onFocusGained() {
        // if the screen is not in landscape mode show the keyboard
        if(!isLandscape() && !isLinkedBorder() && keyboardEnabled)
        {
            focusAndShowKeyboard(textField);
        }
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void onResume() {
    }

    /**
     * Runs in this order: read properties, set texts, build the item list, wire the adapter, then
     * restore any prior answer. Only a missing answer record throws.
     */
    @Override
    public final void onPrepare() throws SurveyException {

        Question2 screen = getScreen();

        // load the properties of the screen
        QuestionProperty[] questions;
        // If the properties cannot be loaded, the method returns with no adapter and no restored
        // answer.
        try{
            questions = SurveyUtils.loadQuestions(getContext(), screen);

            // pick out the properties this screen uses
            for(QuestionProperty a : questions)
            {
                if(a.getSetting() == AnswerKind.SelectListId)
                {
                    selectListAnswer = a;
                }
                else if(a.getSetting() == AnswerKind.MinAnswers){
                    minAnswersAnswer = a;
                }
                else if(a.getSetting() == AnswerKind.DropDownFilter){
                    dropDownFilterAnswer = a;
                }
            }
        }catch(SurveyException e)
        {
            return;
        }

        String screenText = screen.title;

        // Example: "Pick fruit &HideKeyboard" becomes "Pick fruit" with keyboardEnabled false.
        if(screenText.contains("&HideKeyboard"))
        {
            keyboardEnabled = false;
            screenText =  screenText.replace("&HideKeyboard", "").trim();
        }

        setHeaderText(screen.description);
        setScreenText(screenText);

        if(!isLinkedBorder()) {
            applyTextHeightPercent(50, true);
        }

        // Required markers appear only when the first MinAnswers value is above 0.
        if(minAnswersAnswer != null && minAnswersAnswer.getIntValue(0) > 0)
        {
            this.showRequiredMarkers();
        }

        // Stays null unless the linked list yields at least one tag. Any exception on that path
        // also resets it to null, so the stored list below is used instead.
        ArrayList<String> items = null;
        try {
            if (selectListAnswer != null) {
                // The SelectListId value is read as an int and widened to a long record id.
                long selectListId = selectListAnswer.getIntValue(0);

                linkRecord = SyncHelper.loadRecord(getContext(), getSurvey(), selectListId);

                if (linkRecord != null) {
                    Holder results = SurveyDatabase.queryTable(getContext(), "MHMEBVPUGX", PhotoTable.allColumns, SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{ PhotoTable.secondColumn }), new String[]{String.valueOf(linkRecord.id)}, 0, "LGAKHDKVFX", false);

                    // read the items of the linked list
                    Tag[] tags = null;

                    // The finally block closes the query result even if reading fails; that
                    // exception then reaches the outer catch and triggers the fallback.
                    try {
                        tags = SurveyDatabase.readTags(results);
                    } finally {
                        results.close();
                    }

                    if (tags.length > 0) {
                        items = new ArrayList<String>();
                        for (Tag tag : tags) {
                            items.add(tag.name);
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            items = null;
        }

        // The fallback reads the text column of every row stored for this screen's id, in cursor
        // order. No rows give an empty list, never null.
        if(items == null)
        {
            // fall back to the list stored for this screen
            Holder surveycursor1 = SurveyDatabase.queryTable(this.getContext(), "KLJNVAVFDF", LyricsColumns.allColumns, SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{ LyricsColumns.questionIdColumn }), new String[]{ String.valueOf(getScreen().id) }, 0, null, false);

            try {
                items = new ArrayList<String>();

                // The emptiness check comes first because the do-while reads a row before it ever
                // calls moveToNext.
                if(!surveycursor1.isEmpty()){
                    surveycursor1.moveFirst();
                    do {

                        String item = surveycursor1.getString2(LyricsColumns.textColumn);
                        items.add(item);

                    } while (((Cursor) surveycursor1.source).moveToNext());
                }
            } finally {
                surveycursor1.close();
            }
        }

        if(dropDownFilterAnswer != null)
        {
            if(dropDownFilterAnswer.value.compareTo("Contains") == 0)
                containsFilter = true;
        }

        // Items is never null here, so the adapter always gets a list, possibly empty.
        adapter = new DropDownAdapter(this, getContext(), items);

        // The adapter and its observer go to the list of the active mode, and the matching field
        // has keyboard suggestions turned off.
        if(isLinkedBorder()) {

            adapter.registerDataSetObserver(popupAdapterObserver);
            popupTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            popupListView.setAdapter(adapter);
        } else {

            adapter.registerDataSetObserver(adapterObserver);
            textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            listView.setAdapter(adapter);
        }


        // Without a keyboard the field is disabled, so an answer can only come from picking in the
        // list.
        if(!keyboardEnabled)
        {
            if(isLinkedBorder())
                popupTextField.setEnabled(false);
            else
                textField.setEnabled(false);
        }

        // A null record is an error with code 10; every later step needs the record.
        AnswerRecord answerRecord = getOrCreateAnswerRecord(true);

        if(answerRecord == null)
            throw new SurveyException("Error in screen load. Screen has no result.", 10);

        // A stored answer is used only if the first unsent attachment is enabled; otherwise the
        // baseline result, if any, is tried.
        Attachment[] attachments = WorkSpecDao.queryUnsentResults(this.getContext(), answerRecord);

        ScanResult scanResult = null;
        // The baseline lookup runs only when the screen has one, and its result is used only when
        // no enabled stored answer exists.
        if(this.hasResultBaseline())
        {
            scanResult = AppUtils.queryAlarm(this.getContext(), this.getResultBaseline(), screen.placeholder, answerRecord.score);

        }


        // check if there is an answer for the screen already
        if(attachments.length > 0 && attachments[0].enabled) {

            // findItemIgnoreCase maps the stored title to the list's own spelling. Example: stored
            // "yes" with list item "Yes" gives "Yes" in the field and hides the list; no match
            // clears the field and shows the list.
            selectedText = adapter.findItemIgnoreCase(attachments[0].title);

            if(selectedText == null) {
                textField.setText("");
                showList();
            } else {

                textField.setText(selectedText);

                if(textField.getText().length() > 0)
                {
                    textField.setSelection(textField.getText().length());
                }
                // An empty matched item counts as no visible choice, so the list stays open.
                if(selectedText.length() == 0)
                {
                    // show the list options
                    showList();
                }
                else
                {
                    hideList();
                }
            }
        } else if(scanResult != null) {
            // otherwise use the baseline result
            selectedText = adapter.findItemIgnoreCase(scanResult.hashValue);

            // Same handling as for a stored answer, matched on the baseline's hash value.
            if(selectedText == null) {
                textField.setText("");
                showList();
            } else {

                textField.setText(selectedText);

                if(textField.getText().length() > 0)
                {
                    textField.setSelection(textField.getText().length());
                }
                if(selectedText.length() == 0)
                {
                    // show the list options
                    showList();
                }
                else
                {
                    hideList();
                }
            }
        } else {
            // With no prior answer, the list stays hidden until typing filters it when the
            // keyboard is on. With the keyboard off, typing is impossible, so the list is shown.
            if (keyboardEnabled) {
                hideList();
            }else{
                showList();
            }
        }
    }

    /**
     * Returns without saving when validateAnswer fails. Otherwise it saves selectedText, with null
     * stored as an empty string.
     */
    @Override
    public final void onValidate() throws SurveyException {

        if(!validateAnswer())
        {
            return;
        }

        AnswerRecord answerRecord = getOrCreateAnswerRecord(true);

        if(answerRecord == null)
            throw new SurveyException("Error in screen save. Screen has no result.", 9);

        Attachment[] attachments = WorkSpecDao.queryUnsentResults(this.getContext(), answerRecord);

        String result;
        if(selectedText == null)
            result = "";
        else
            result = selectedText;

        // if there is no answer already create one
        if(attachments.length == 0) {

            // The first save always marks the result changed and inserts a new entry, returning
            // before the update below.
            setResultChanged(true);

            // create the entry for the survey result
            WorkSpecDao.insertAnswer(getContext(), answerRecord, null, null, true, result);
            return;

        }
        else if(!WorkSpecDao.matches(attachments[0], null, null, true, result))
        {
            // The changed flag is set only when the stored entry differs from the new value.
            setResultChanged(true);
        }

        // The update runs even when nothing changed, rewriting the same value.
        WorkSpecDao.updateAnswer(getContext(), attachments[0], null, null, true, result);
    }

    @Override
    public final void onPause() {
    }


}
