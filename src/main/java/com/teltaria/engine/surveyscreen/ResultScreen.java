/*
 * Shows the introduction or finish screen of a survey, or a plain text screen in between,
 * depending on where the survey controller is. onPrepare reads the screen's properties, turns a
 * {URL|target|caption} token in the title into a link button, picks an optional image, and then
 * configures the primary button, header, email button and score text for the first, last or middle
 * position. onAttach and onDetach manage what depends on visibility: the auto-finish dialog and
 * its timer, and the score dialog. The click listeners, touch handler and result callbacks are
 * fields built from this screen and an int, and finishScreen, prepareEmail, createPdf and
 * showResult are the actions they call back into.
 */
package com.teltaria.engine.surveyscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.admin.ScreenTouchHandler;
import app.dialog.AppUtils;
import app.dispatch.ActionDispatcher;
import app.dispatch.SurveyTimerTask;
import app.diagnostics.DiagnosticsLogger;
import app.font.FileBitmapLoader;
import app.http.TaggedHolder;
import app.survey.SurveyUtils;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.layout.BaseSurveyView;
import app.survey.model.MediaAttachment;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import app.support.DefaultCallbacks;
import app.support.PdfReportTask;
import app.view.SurveyHelper;
import work.runtime.WorkSpecDao;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.ThemedAnswerTextView;

import java.util.ArrayList;
import java.util.Timer;

public final class ResultScreen extends BaseSurveyScreen
{
	/**
	 * Milliseconds an auto-finishing last screen waits before its timer task runs.
	 */
	public static final int DEFAULT_RESULT_DELAY = 2000;

	public PdfReportTask screenListener;

	public SurveyEngineButton primaryButton;
	public SurveyEngineButton emailButton;
	public LinearLayout imageContainer;
	public ImageView screenImage;
	public LinearLayout buttonContainer;
	public LinearLayout emailContainer;
	public ThemedAnswerTextView emailStatusText;

	public QuestionProperty staticImageElement;
	public QuestionProperty imageUrlElement;
	public QuestionProperty imageAboveTextElement;

	public String featureUrl;

	public boolean emailResultAllowed = false;
	public boolean deviceEmailAllowed = false;

	public boolean scoreDisplayed = false;
	public String totalScoreTitle;
	public String totalScoreMessage;
	public AlertDialog scoreDialog = null;

	public boolean resultPending = false;
	public Timer resultTimer = null;

	public final int resultDelayMillis = DEFAULT_RESULT_DELAY;

	public ResultScreen(SurveyActivity activity, Question2 question, SurveyScreenListener listener)
	{
		super(activity, question, listener);

		// The layout must be set before the findViewById calls below, which all look up views in
		// it.
		setContentView(R.layout.feature_screen);

		featureUrl = null;

		buttonContainer = (LinearLayout) findViewById(R.id.bottombarContainer);
		primaryButton = (SurveyEngineButton) findViewById(R.id.beginButton);

		imageContainer = (LinearLayout) findViewById(R.id.surveyImageContainer);
		screenImage = (ImageView) findViewById(R.id.surveyImage);
		emailContainer = (LinearLayout) findViewById(R.id.widenButtonContainer);
		emailButton = (SurveyEngineButton) findViewById(R.id.widenButton);
		// The email button and its status text start hidden and are only shown by the link token
		// or the email setting in onPrepare.
		emailButton.setVisibility(View.GONE);
		emailStatusText = (ThemedAnswerTextView) findViewById(R.id.widenButtonText);
		emailStatusText.setVisibility(View.GONE);
	}

	@Override
	public final void onResume()
	{;}

	@Override
	public final void onPause()
	{;}

	@Override
	public final void onPrepare() throws SurveyException
	{
		Question survey = this.getSurvey();
		Question2 screen = this.getScreen();
		boolean show_screen_layout = true;

		QuestionProperty[] QuestionProps = null;
		try
		{
			QuestionProps = SurveyUtils.loadQuestions(getContext(), this.getScreen());
		}
		catch (SurveyException e1)
		{
			// If the properties cannot be loaded the screen is left without text, image or button
			// setup.
			return;
		}

		// When a setting occurs more than once, the last property with it wins.
		for (QuestionProperty prop : QuestionProps)
		{
			switch (prop.getSetting())
			{
				case ShowStaticImage:
				{
					staticImageElement = prop;
				} break;

				case DisplayImageAboveText:
				{
					imageAboveTextElement = prop;
				} break;

				case ImageURL:
				{
					imageUrlElement = prop;
				} break;
				default:
				{
				} break;
			}
		}


		String display_text = screen.title;

		// A {URL|target|caption} token in the screen text becomes a link button
		try
		{
			String link_target;
			int bracket_start = display_text.indexOf('{');
			while (bracket_start >= 0)
			{
				int bracket_end = display_text.indexOf('}', bracket_start);
				// The search resumes one past the opening brace, so an unclosed '{' is skipped
				// rather than matched again.
				++bracket_start;
				if (bracket_end > 0)
				{
					link_target = display_text.substring(bracket_start, bracket_end);
					String[] items = link_target.split("\\|");
					// For "{URL|a|Go}" the items are "URL", "a" and "Go": featureUrl becomes "a",
					// the button reads "Go" and the token is removed from the text; with only two
					// items the caption is empty, and tokens not starting with URL stay in the
					// text.
					if (items.length > 1 && items[0].compareTo("URL") == 0)
					{
						emailContainer.removeView(emailButton);
						// Moving the button to index 1 needs at least one other child in
						// emailContainer; any exception in parsing is logged below and the text
						// built so far is still shown.
						emailContainer.addView(emailButton, 1);
						emailButton.setVisibility(View.VISIBLE);
						float feature_text_size = getResources().getDimension(R.dimen.font_adjusted_size_small);
						emailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, feature_text_size);
						featureUrl = items[1];
						String link_text = "";
						if (items.length >= 3)
							link_text = items[2];
						emailButton.setText(link_text);
						emailButton.setOnClickListener(urlClickListener);
						display_text = display_text.replace("{" + link_target + "}", "");
					}
				}
				bracket_start = display_text.indexOf('{', bracket_start);
			}
		}
		catch (Exception e)
		{
			DiagnosticsLogger.logErrorWithCause(ResultScreen.class,
					"Failed to parse feature string", e);
		}
		setScreenText(display_text);

		// An image is shown only when the static image setting is true; the image URL property
		// takes priority over the screen hint as the file name.
		if (staticImageElement != null && staticImageElement.getBooleanValue() == true)
		{
			if (imageUrlElement != null)
			{
				String filename = imageUrlElement.value;
				FileBitmapLoader source = null;

				Context context = getContext();
				MediaAttachment match = ScreenFactory.findResource(context, filename, survey);
				source = (match == null)? null : match.getFile(context);

				if (source == null)
				{
					// A missing file or a failed decode both show the broken image placeholder
					// instead of failing the screen.
					screenImage.setImageResource(R.drawable.ic_broken_image);
				}
				else
				{
					try
					{
						Drawable image = source.decodeDrawable(getScreenDensityDpi());
						screenImage.setImageDrawable(image);
					}
					catch (SurveyException e)
					{
						screenImage.setImageResource(R.drawable.ic_broken_image);
					}
				}

				if (isLinkedBorder() == true)
					screenImage.setAdjustViewBounds(true);
				imageContainer.setVisibility(View.VISIBLE);
				show_screen_layout = true;
			}
			else if (screen.hasHint() == true)
			{
				String filename = screen.hint;
				FileBitmapLoader source = null;

				Context context = getContext();
				MediaAttachment match = ScreenFactory.findResource(context, filename, survey);
				source = (match == null)? null : match.getFile(context);

				if (source == null)
				{
					screenImage.setImageResource(R.drawable.ic_broken_image);
				}
				else
				{
					try
					{
						Drawable image = source.decodeDrawable(getScreenDensityDpi());
						screenImage.setImageDrawable(image);
					}
					catch (SurveyException e)
					{
						screenImage.setImageResource(R.drawable.ic_broken_image);
					}
				}

				if (isLinkedBorder() == true)
					screenImage.setAdjustViewBounds(true);
				imageContainer.setVisibility(View.VISIBLE);
				show_screen_layout = true;
			}
			else
			{
				// With the static image setting on but no file name, the frame may still be hidden
				// in the middle-screen case below.
				show_screen_layout = false;
			}

			if (imageAboveTextElement != null && imageAboveTextElement.getBooleanValue() == true)
				this.setScreenTextMode(VerticalAlignment.AlignBottom);

			// Without a linked border the text is limited to half the height, leaving room for the
			// image.
			if (isLinkedBorder() == false)
				setTextMaxHeightPercentage(50);
		}

		else
		{
			imageContainer.setVisibility(View.GONE);
			show_screen_layout = false;
		}

		// The start layout applies only at the first screen when the start screen is not set to be
		// hidden; otherwise the last-screen or middle branch runs.
		if ((((BaseSurveyView)screenHost).getSurveyController().atFirstScreen == true && SurveyHelper.isHideSurveyStartScreen() == false) == true)
		{
			buttonContainer.setVisibility(View.VISIBLE);
			primaryButton.setText(AppHelper.getString(getContext(), R.string.text_label_begin_survey));
			primaryButton.setOnClickListener(primaryClickListener);
			primaryButton.setLongClickable(true);
			primaryButton.setOnTouchListener(touchListener);

			// The header depends on the survey: visible gives the first-screen text, otherwise not
			// read-only gives the performance text, and read-only gives none.
			if (this.getSurvey().visible == true)
			{
				this.setHeaderText(AppHelper.getString(getContext(), R.string.text_description_first_screen));
			}
			else if (this.getSurvey().readOnly == false)
			{
				this.setHeaderText(AppHelper.getString(getContext(), R.string.text_description_performance));
			}
			else
			{
				this.setHeaderText("");
			}

			this.setAnchorView(primaryButton);

			if ((isLandscape() && screen.hasHint() == true) == true)
			{
				Context context = getContext();
				MediaAttachment match = ScreenFactory.findResource(context, screen.hint, getSurvey());
				FileBitmapLoader source = (match == null)? null : match.getFile(context);
				if (source != null)
				{
					// This decode is not caught here, so a failure leaves onPrepare as a
					// SurveyException.
					Drawable image = source.decodeDrawable(getScreenDensityDpi());
					screenImage.setImageDrawable(image);
					imageContainer.setVisibility(View.VISIBLE);
					int padding = getResources().getDimensionPixelSize(R.dimen.image_padding_width_landscape);
					getContentFrame().setPadding(padding, getContentFrame().getPaddingTop(), padding, getContentFrame().getPaddingBottom());
				}
			}
		}
		else if (((BaseSurveyView)screenHost).getSurveyController().atLastScreen == true)
		{
			boolean autoFinish = false;
			try
			{
				// An error while reading the setting is treated as no auto-finish.
				autoFinish = SurveyHelper.isAutoSurveyFinishScreen();
			}
			catch (SurveyException e)
			{
				autoFinish = false;
			}
			primaryButton.setText(AppHelper.getString(getContext(), R.string.text_button_finish));
			primaryButton.setOnClickListener(retryClickListener);
			primaryButton.setSingleLine(false);

			if (autoFinish == true)
			{
				resultPending  = true;
				// INVISIBLE hides the button bar but keeps its space; the dialog and timer are
				// started from onAttach.
				buttonContainer.setVisibility(View.INVISIBLE);
			}
			else
			{
				buttonContainer.setVisibility(View.VISIBLE);

				SurveyProperty setting;
				// Emailing is offered only when both the email-on-complete setting and the device
				// email setting are true.
				boolean email_result = false;
				setting = ((BaseSurveyView)screenHost).getSurveyController().getSetting(SurveySetting.AllowEmailResultOnSurveyComplete);
				if (setting != null && setting.getBooleanValue() == true)
					email_result = true;
				emailResultAllowed = email_result;
				if (email_result == true)
				{
					email_result = false;
					setting = ((BaseSurveyView)screenHost).getSurveyController().getSetting(SurveySetting.AllowDeviceEmailResult);
					if ((setting != null) && (setting.getBooleanValue() == true))
						email_result = true;
					deviceEmailAllowed = email_result;
					if (deviceEmailAllowed == false)
						emailResultAllowed = false;
				}

				setting = ((BaseSurveyView)screenHost).getSurveyController().getSetting(SurveySetting.DisplaySurveyScore);
				if (setting != null && setting.getBooleanValue() == true)
				{
					scoreDisplayed = true;
					float total_score;
					try
					{
						// A failed score sum is logged and shown as 0.
						total_score = WorkSpecDao.sumProgress(getContext(), this.getSurveyResult());
					}
					catch (SurveyException e)
					{
						DiagnosticsLogger.logAppException(ResultScreen.class, e);
						total_score = 0;
					}

					String score;
					// Whole scores drop the fraction, e.g. 12.0 shows as "12" while 12.5 shows as
					// "12.5".
					if ((double)total_score == Math.floor((double)total_score))
						score = String.valueOf((int)total_score);
					else
						score = String.valueOf(total_score);
					setting = ((BaseSurveyView)screenHost).getSurveyController().getSetting(SurveySetting.DisplaySurveyScoreTitle);
					totalScoreTitle = (setting == null)? "Total Score" : setting.value;
					setting = ((BaseSurveyView)screenHost).getSurveyController().getSetting(SurveySetting.DisplaySurveyScoreMessage);
					// Without a message setting the text is "Total Score: " plus the score;
					// otherwise every {score} in the message is replaced.
					totalScoreMessage = (setting == null)? ("Total Score: " + score) :
						setting.value.replace("{score}", score);
				}

    			if (emailResultAllowed == true)
				{
    				emailContainer.setBackgroundResource(R.drawable.bg_help);
    				emailButton.setVisibility(View.VISIBLE);
    				emailButton.setText(getResources().getString(R.string.email_link_text));
    				emailButton.setOnClickListener(emailClickListener);
    				emailStatusText.setVisibility(View.VISIBLE);

    				NetworkInfo info = null;
    				try
    				{
    					ConnectivityManager MyConnectionManager = (ConnectivityManager)getContext().
    							getSystemService(Context.CONNECTIVITY_SERVICE);
    					info = MyConnectionManager.getActiveNetworkInfo();
    				}
    				catch (Exception e)
    				{
    					info = null;
    				}

    				// The finish button stays enabled either way; only the email button depends on
    				// an active connected network.
    				if (info == null || info.isConnected() == false)
    				{
    					primaryButton.setEnabled(true);
    					emailButton.setEnabled(false);
    					emailStatusText.setText(getResources().getString(R.string.email_status_offline));
    				}
    				else
    				{
    					primaryButton.setEnabled(true);
    					emailButton.setEnabled(true);
    					emailStatusText.setText(getResources().getString(R.string.email_status_available));
    				}
				}
			}
			this.setHeaderText("");
			this.setAnchorView(primaryButton);
			if (isLandscape() == true && screen.hasHint() == true)
			{
				Context context = getContext();
				MediaAttachment match = ScreenFactory.findResource(context, screen.hint, getSurvey());
				FileBitmapLoader source = (match == null)? null : match.getFile(context);
				if (source != null)
				{
					Drawable image = source.decodeDrawable(getScreenDensityDpi());
					screenImage.setImageDrawable(image);
					imageContainer.setVisibility(View.VISIBLE);
					int padding = getResources().getDimensionPixelSize(R.dimen.image_padding_width_landscape);
					getContentFrame().setPadding(padding, getContentFrame().getPaddingTop(), padding, getContentFrame().getPaddingBottom());
				}
			}
		}
		else
		{
			buttonContainer.setVisibility(View.GONE);
			this.setHeaderText(screen.description);

			// Only screens without start or finish buttons hide the frame when no image is shown
			if (show_screen_layout == false)
				contentFrame.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onDetach()
	{
		// Leaving the screen while auto-finish is pending clears the dialog and cancels the timer,
		// so the delayed task never fires off screen.
		if (resultPending == true)
		{
			showDialogInfo(null);
			if (resultTimer != null)
			{
				resultTimer.cancel();
				resultTimer = null;
			}
		}

		if (scoreDialog != null)
		{
			// scoreDialog is only dismissed here, not set to null, and onAttach replaces it with a
			// new dialog.
			scoreDialog.dismiss();
		}
	}

	/**
	 * Receives the PDF report outcome from createPdf.
	 */
	public final TaggedHolder screenUpdater = new TaggedHolder(20, this);
	public boolean finished;
	public Timer refreshTimer = new Timer();

	public final ScreenTouchHandler touchListener = new ScreenTouchHandler(4, this);

	/**
	 * The click listeners share one class and differ by their int: primaryClickListener is set on
	 * the first screen's button, retryClickListener on the last screen's finish button,
	 * urlClickListener on the link button, and emailClickListener on the email button.
	 */
	public final ActionClickListener retryClickListener = new ActionClickListener(this, 1);

	public final ActionDispatcher delayedAction = new ActionDispatcher(16, this);

	public final ActionClickListener urlClickListener = new ActionClickListener(this, 2);

	public final ActionClickListener primaryClickListener = new ActionClickListener(this, 0);

	public ActionClickListener emailClickListener = new ActionClickListener(this, 3);

	@Override
	public final void onRelease()
	{
		screenImage = null;
		imageContainer = null;
		primaryButton = null;
		buttonContainer = null;

		// The listener is detached before emailButton is nulled; calling onRelease again would
		// fail on the null button.
		emailButton.setOnClickListener(null);
		emailClickListener = null;
		emailButton = null;
		emailStatusText = null;
		emailContainer = null;

		screenListener = null;
	}

	@Override
	public final void onAttach()
	{
		// Any earlier timer is cancelled before a new one is scheduled, so repeated attaches leave
		// only one pending task, which runs after resultDelayMillis (2000 ms).
		if (resultPending == true)
		{
			showDialogInfo(new DefaultCallbacks(12));
			if (resultTimer != null)
			{
				resultTimer.cancel();
				resultTimer = null;
			}
			resultTimer = new Timer();
			resultTimer.schedule(new SurveyTimerTask(5, this), resultDelayMillis);
		}
		else if (scoreDisplayed == true)
		{
			// The score dialog appears on every attach while no auto-finish is pending.
			scoreDialog = AppUtils.showDialog(getContext(), totalScoreTitle, totalScoreMessage);
		}
	}

	/**
	 * Ends the survey from the finish screen: any pending auto-finish timer is cancelled and the
	 * host moves on past the last screen.
	 */
	public final void finishScreen()
	{
		// The timer is cancelled first so a pending auto-finish task cannot run after the survey
		// has completed.
		if (resultTimer != null)
		{
			resultTimer.cancel();
			resultTimer = null;
		}
		((BaseSurveyView) screenHost).activity.completeSurvey();
	}

	/**
	 * Called before a result email or report is requested; the finish button stays disabled until
	 * the request reports back.
	 */
	public final void prepareEmail()
	{
		primaryButton.setEnabled(false);
	}

	/**
	 * Builds the PDF report of the result; screenUpdater receives the outcome and shares the file.
	 */
	public final void createPdf()
	{
		PdfReportTask task = new PdfReportTask(getContext(), getSurveyResult());
		// The task is kept in screenListener, and its callback is set before execute so
		// screenUpdater receives the outcome.
		screenListener = task;
		task.callback = screenUpdater;
		task.execute();
	}

	/**
	 * The result was emailed by the server: tells the user and enables the buttons again.
	 */
	public final void showResult()
	{
		AppUtils.showDialog(getContext(), AppHelper.getString(getContext(), R.string.email_result_dialog_title),
				"The result was sent by email.");
		// Both buttons are enabled again, undoing prepareEmail.
		primaryButton.setEnabled(true);
		emailButton.setEnabled(true);
	}

	@Override
	public final void onFocusGained() {}

	@Override
	public final boolean isAnswerValid()
	{
		// The result screen collects no answer, so it always passes validation and onValidate
		// stores nothing.
		return true;
	}

	@Override
	public final void onValidate() {}
}
