/*
 * A survey screen that starts a puzzle section: until an answer is stored it shows a start button,
 * and once one exists it hides the button and shows a status line instead. onPrepare reads the
 * first unsent result for the screen's answer record into storedAnswer and sets the button and
 * text visibility from it. onValidate writes storedAnswer back, inserting a new answer or updating
 * the existing one, and flags the result as changed only when the stored value differs.
 * isAnswerValid and onValidate both treat a null or empty storedAnswer as no answer.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.Question2;
import app.survey.widget.ClickActionListener;

import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.ThemedAnswerTextView;

public final class CognitiveStartScreen extends BaseSurveyScreen
{
	public SurveyEngineButton startButton;
	public LinearLayout container;
	public ThemedAnswerTextView statusText;
	public ClickActionListener answerHolder;
	public String storedAnswer;

	public CognitiveStartScreen(Context context, Question2 screen, SurveyScreenListener listener)
	{
		super(context, screen, listener);

	}

	@Override
	public final void onRelease()
	{
		// The click listener is removed before the fields are nulled so the button holds no
		// reference back to this screen.
		startButton.setOnClickListener(null);
		answerHolder = null;
		startButton = null;
		statusText = null;
	}

	@Override
	public final void onPrepare() throws SurveyException
	{
		this.getSurvey();
		Question2 screen = this.getScreen();
		// Screen text starting with the cognitive marker introduces the puzzles
		if (screen.title.toLowerCase().startsWith("&cognitive") == true)
		{
			// The marker is matched without regard to case, and substring(10) drops its ten
			// characters, e.g. "&Cognitive Memory" shows " Memory".
			setScreenText(screen.title.substring(10, screen.title.length()));
			startButton.setText("Start Puzzles");
			statusText.setText("Please press Next to continue.");
		}

		AnswerRecord result = this.getOrCreateAnswerRecord(true);
		if (result == null)
		{
			// A missing record is treated as a load error rather than an empty answer.
			throw new SurveyException("Error in screen load. Screen has no result.", 10);
		}

		Attachment[] items = WorkSpecDao.queryUnsentResults(getContext(), result);

		if (items.length > 0)
		{
			// Only the first unsent result is read, and only when it is enabled does its title
			// become the stored answer.
			Attachment match = items[0];
			if (match.enabled == true)
			{
				storedAnswer = match.title;
			}
		}

		if (storedAnswer != null && storedAnswer.length() > 0)
		{
			startButton.setEnabled(false);
			startButton.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
		}
		else
		{
			startButton.setEnabled(true);
			startButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onResume()
	{;}

	@Override
	public final void onPause()
	{;}

	@Override
	public final void onValidate() throws SurveyException
	{
		// With no stored answer nothing is written and no error is raised.
		if (storedAnswer == null || storedAnswer.length() == 0)
			return;

		AnswerRecord result = this.getOrCreateAnswerRecord(true);
		if (result == null)
		{
			throw new SurveyException("Error in screen save. Screen has no result.", 9);
		}

		Attachment[] items = WorkSpecDao.queryUnsentResults(getContext(), result);
		if (items.length == 0)
		{
			// A first-time insert always counts as a change.
			this.setResultChanged(true);
			WorkSpecDao.insertAnswer(getContext(), result, null, null, true, storedAnswer);
		}
		else
		{
			// The existing answer is updated even when it matches; only a mismatch marks the
			// result as changed.
			boolean match = WorkSpecDao.matches(items[0], null, null, true, storedAnswer);
			if (match == false)
				this.setResultChanged(true);
			WorkSpecDao.updateAnswer(getContext(), items[0], null, null, true, storedAnswer);

		}
	}

	@Override
	public final boolean isAnswerValid()
	{
		return (storedAnswer != null && storedAnswer.length() > 0);
	}

	@Override
	public final void onAttach() {}

	@Override
	public final void onDetach() {}

	@Override
	public final void onFocusGained() {}
}
