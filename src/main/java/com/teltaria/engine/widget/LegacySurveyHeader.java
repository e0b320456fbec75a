/*
 * Builds a top navigation header for a survey screen by inflating a bar layout into this frame and
 * wiring its back button, next button and title text to listener objects built with this header.
 * Callers then drive the header through setters that change the text, enabled state and visibility
 * of those child views, and can store a host object in surveyHeaderListener.
 */
package com.teltaria.engine.widget;

import com.teltaria.engine.R;

import app.admin.ScreenTouchHandler;

import app.http.TaggedHolder;

import app.survey.widget.HeaderClickListener;
import app.survey.widget.SurveyHeaderHost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;

public class LegacySurveyHeader extends FrameLayout
{
	public final ThemedNavigationBar navigationBar;
	public final SurveyEngineButton backButton;
	public final AdvancedButton nextButton;
	public final AutoResizeTextView headerText;
	public final AutoResizeTextView testMessageView;

	public SurveyHeaderHost surveyHeaderListener = null;

	public boolean flashing = false;
	public Timer timer = new Timer();
	public int counter = 0;

	public LegacySurveyHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		HeaderClickListener backListener = new HeaderClickListener(this, 0);
		HeaderClickListener nextListener = new HeaderClickListener(this, 1);
		TaggedHolder disabledListener = new TaggedHolder(14, this);
		ScreenTouchHandler headerTouchListener = new ScreenTouchHandler(3, this);

		// Inflating with a null parent drops the layout root's own layout parameters, so addView
		// gives the bar the frame's defaults.
		navigationBar = (ThemedNavigationBar) LayoutInflater.from(context).inflate(R.layout.content_top_navigation_bar, null, false);
		addView(navigationBar);

		backButton = (SurveyEngineButton) navigationBar.findViewById(R.id.back_button);
		backButton.setOnClickListener(backListener);

		// Looking the next button up from this frame instead of the bar works only because the bar
		// was added as a child just above.
		nextButton = (AdvancedButton) findViewById(R.id.next_button);
		nextButton.setOnClickListener(nextListener);
		nextButton.setOnDisabledClickListener(disabledListener);

		headerText = (AutoResizeTextView) findViewById(R.id.header_text);
		headerText.setText("");
		headerText.setOnTouchListener(headerTouchListener);

		testMessageView = (AutoResizeTextView) findViewById(R.id.test_message);
		testMessageView.setVisibility(View.GONE);
	}

	/**
	 * Returns zero until the bar has been laid out.
	 */
	public int getHeaderHeight()
	{
		return navigationBar.getHeight();
	}

	public void setBackEnabled(boolean enabled)
	{
		backButton.setEnabled(enabled);
	}

	public void setBackText(String txt)
	{
		backButton.setText(txt);
	}

	public void setBackVisible(boolean v)
	{
		// INVISIBLE keeps the button's space, so the other header views do not shift when it is
		// hidden.
		if (v) backButton.setVisibility(View.VISIBLE);
		else backButton.setVisibility(View.INVISIBLE);
	}

	public void setHeaderText(String txt)
	{
		headerText.setText(txt);
		// refit the text size to the new content
		headerText.resizeText();
	}

	public void setNextEnabled(boolean enabled)
	{
		nextButton.setEnabled(enabled);
	}

	public void setNextFlashing(boolean enabled)
	{
		if (enabled)
		{
			nextButton.setBackgroundResource(R.drawable.btn_blue);
		}
	}

	public void setNextText(String txt)
	{
		nextButton.setText(txt);
	}

	public void setNextVisible(boolean v)
	{
		if (v) nextButton.setVisibility(View.VISIBLE);
		else nextButton.setVisibility(View.INVISIBLE);
	}

	public void setSurveyHeaderListener(SurveyHeaderHost host)
	{
		surveyHeaderListener = host;
	}

	public void setTestMessageVisible(boolean v)
	{
		// GONE, unlike the buttons' INVISIBLE, frees the message's space in the layout.
		if (v) testMessageView.setVisibility(View.VISIBLE);
		else testMessageView.setVisibility(View.GONE);
	}
}
