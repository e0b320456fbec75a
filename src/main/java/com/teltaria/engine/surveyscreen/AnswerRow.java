/*
 * Holds one answer row of the chained drop-down screen: a label, a container, a read-only input
 * and an image, plus whether the row is active, which question it is bound to and which item is
 * selected. The constructor sends taps on the label and the image to one shared listener and
 * blocks direct typing in the input, so its text changes only through setInputText. Every row
 * starts inactive and hidden, and onPrepare reveals only as many rows as there are questions.
 * setActive and setVisibility change the label and the container together.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltaria.engine.R;
import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;
import com.teltaria.engine.widget.ThemedAnswerTextView;
import com.teltaria.engine.widget.ThemedEditText;

import app.dispatch.ActionDispatcher;
import app.survey.alarm.AlarmResultLoader;
import app.survey.model.ImageMetadata;
import app.survey.widget.ClickActionListener;

public final class AnswerRow {

    /**
     * Mirrors the last value passed to setActive; the constructor leaves it false.
     */
    public boolean active = false;
    public final LinearLayout container;
    public final int index;
    public final ThemedEditText input;
    public final ThemedAnswerTextView label;
    public ActionDispatcher listener = null;

    /**
     * Stays null until onPrepare binds a question; a null here marks the end of the used rows for
     * validation, saving and the row refresh.
     */
    public ImageMetadata question;
    /**
     * The chosen item. Its items list supplies the choices for the next row, and the commit action
     * clears it when an earlier row changes.
     */
    public LinkedDropDownItem selected;

    public AnswerRow(final int index, final ThemedAnswerTextView label,
                     final LinearLayout container, final ThemedEditText input,
                     final ImageView image, final ActionDispatcher listener) {
        // The label and the image share this listener, so a tap on either one has the same effect
        // for this row.
        final View.OnClickListener answerClickAction
                = new ClickActionListener(5, this);
        final AlarmResultLoader disableClickAction = new AlarmResultLoader(
                16, this);

        this.index = index;
        question = null;

        this.label = label;
        this.label.setOnClickListener(answerClickAction);
        this.container = container;

        this.input = input;
        // The field is disabled and cannot take focus, so the user never edits it in place; taps
        // on it while disabled go to disableClickAction instead.
        this.input.setEnabled(false);
        this.input.setFocusable(false);
        this.input.setFocusableInTouchMode(false);
        // 0xff000000 is opaque black in ARGB.
        this.input.setTextColor(0xff000000);
        this.input.setOnDisabledClickListener(disableClickAction);
        this.input.setSingleLine();

        image.setOnClickListener(answerClickAction);

        this.selected = null;
        this.input.setEnabled(false);

        this.listener = listener;

        // Calling this runs the same path later code uses, so the dim state and the empty hint are
        // applied from the start.
        setActive(false);
        setVisibility(View.GONE);
    }

    /**
     * Besides storing the flag, this sets the input hint: an active row shows the survey input
     * hint and an inactive row shows an empty one.
     */
    public final void setActive(final boolean enabled) {
        active = enabled;
        TextView tv = input;

        // Inactive rows are shown dimmed
        container.setAlpha((enabled) ? 1.0f : 0.5f);

        label.setAlpha((enabled) ? 1.0f : 0.5f);

        if (enabled)
            tv.setHint(R.string.survey_input_hint);
        else
            tv.setHint("");
    }

    public final void setInputText(final String str) {
        input.setText(str);
    }

    /**
     * Only the label and the container change; the image is not touched here.
     */
    public final void setVisibility(final int v) {
        label.setVisibility(v);
        container.setVisibility(v);
    }
}
